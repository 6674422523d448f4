/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads). The served versions need
 * androidx.core 1.7 or later (which Debian's aapt can't compile) or Google Play services at run time, and the ad
 * service can't be reached from here. Only the members the app calls, under their real names; it answers as the
 * network does when it has no ad: every load fails with "no fill".
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private final List<String> testDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds.clear();
            if (ids != null) testDeviceIds.addAll(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
