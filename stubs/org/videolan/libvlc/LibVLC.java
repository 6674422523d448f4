/*
 * Stand-in for the VLC engine (org.videolan.android:libvlc-all). The published library carries only Android-native
 * libraries; on the JVM, constructing LibVLC calls System.exit(1) when they fail to load, which ends the test JVM.
 * This plain stand-in plays no picture or sound: it takes the media, reports opening, playing, the length read from
 * the media (a local file or a link), a position that advances with the main clock, the end and errors through the
 * events the app listens to, and has the track lists the app reads (an MP4's video, audio and subtitle tracks, added
 * subtitle files).
 * Only the members the app calls.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final Context context;
    final List<String> options;
    String userAgent;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context.getApplicationContext();
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }

    public void setUserAgent(String name, String http) {
        // The name is dropped; only the HTTP user agent is kept, for link requests.
        userAgent = http;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
