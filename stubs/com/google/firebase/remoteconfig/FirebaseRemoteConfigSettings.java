/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config); see FirebaseRemoteConfig, whose fetches
 * are not throttled, so the settings carry nothing it reads.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
