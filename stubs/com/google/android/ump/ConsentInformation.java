/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which the registry does not serve and
 * whose consent service can't be reached from here. It answers as the service does when it has no form for this
 * app: no consent form, ads not allowed.
 */
package com.google.android.ump;

public class ConsentInformation {
    public boolean isConsentFormAvailable() {
        return false;
    }

    public boolean canRequestAds() {
        return false;
    }
}
