/*
 * Wraps Firebase Remote Config's shared instance. The constructor first reads an xml resource into
 * a map of string defaults, then sets the minimum fetch interval and hands the map to Firebase;
 * both calls return tasks that are not waited on. The getters read whatever values are active at
 * the time, and fetch activates new ones before it runs its callback.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's remote settings: Firebase Remote Config, with the defaults of an xml resource
 * ({@code <defaultsMap><entry><key/><value/></entry>}) until fetched values are activated.
 */
public class RemoteConfig {
    /**
     * Every default is stored as a string; Firebase converts it when getBoolean or getLong reads
     * it.
     */
    private final Map<String, Object> defaults = new HashMap<>();
    /**
     * getInstance returns one shared instance, so every RemoteConfig object reads the same values,
     * and the settings of the most recently built one apply.
     */
    private final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

    public RemoteConfig(Context context, long minimumFetchIntervalSeconds, int defaultsXmlRes) {
        readDefaults(context, defaultsXmlRes);
        config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(minimumFetchIntervalSeconds).build());
        config.setDefaultsAsync(defaults);
    }

    private void readDefaults(Context context, int xmlRes) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            // tag is the element currently open and key the text of the last key seen in the
            // current entry; both carry over from one parser event to the next.
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        // Resetting on each entry keeps a value with no key of its own from being
                        // filed under the previous entry's key.
                        key = null;
                    } else if ("value".equals(tag) && key != null) {
                        // A value with no text still gets a default of "", and a later text event
                        // replaces it.
                        defaults.put(key, "");
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        // Whitespace is trimmed, so "<key> ad_types </key>" gives the key
                        // "ad_types".
                        key = parser.getText().trim();
                    } else if ("value".equals(tag) && key != null) {
                        defaults.put(key, parser.getText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing the tag on every end tag keeps whitespace between elements from
                    // being read as a key or a value.
                    tag = null;
                }
            }
        } catch (Exception e) {
            // If parsing fails, the defaults read so far stay in the map and are still set.
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        return config.getString(key);
    }

    public boolean getBoolean(String key) {
        return config.getBoolean(key);
    }

    public long getLong(String key) {
        return config.getLong(key);
    }

    /**
     * Fetches and activates the remote values, then runs onSuccess; onFailure when the backend
     * can't be reached. Either runs on the main thread, after this call returns.
     */
    public void fetch(Runnable onSuccess, Runnable onFailure) {
        config.fetchAndActivate().addOnCompleteListener(task -> {
            // Either callback may be null, and then nothing runs.
            Runnable next = task.isSuccessful() ? onSuccess : onFailure;
            if (next != null) {
                next.run();
            }
        });
    }
}
