/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which the registry does not serve, and for
 * its backend, which can't be reached from here. Only the members the app calls. Its fetch reads the published
 * parameter values from the local JSON file ({"key": "value", ...}) that the system property "remote.config.file"
 * names, and activates them; with no such file it fails, as an unreachable backend does, and the defaults answer.
 * getInstance gives an instance with nothing activated yet (activated values are not kept between instances), and
 * there is no backend to spare, so fetches are not throttled by the minimum fetch interval.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Fetches the published values and activates them; the task fails when they can't be read.
     */
    public Task<Boolean> fetchAndActivate() {
        // The task is complete when returned; the real one completes once the backend answers.
        try {
            File file = new File(System.getProperty("remote.config.file", ""));
            JSONObject values = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            activated.clear();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                activated.put(key, values.getString(key));
            }
            // Always true, even when nothing changed; the real task gives false when no new values
            // were activated.
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private String getValue(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    public String getString(String key) {
        return getValue(key);
    }

    public boolean getBoolean(String key) {
        return getValue(key).matches("(?i)1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getValue(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
