/*
 * Returns a new list of VLC command-line options on each call; the context is not used.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The options the VLC engine starts with.
 */
public class VlcOptions {

    public static ArrayList<String> getOptions(Context context) {
        ArrayList<String> options = new ArrayList<>();
        // Network caching of 1500 ms.
        options.add("--network-caching=1500");
        options.add("--http-reconnect");
        options.add("--audio-time-stretch");
        // Verbose logging.
        options.add("-v");
        return options;
    }
}
