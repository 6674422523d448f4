/*
 * Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk). The served versions are years
 * behind the API the app uses, and the ad service can't be reached from here. Only the members the app calls, under
 * their real names; it answers as the network does when it has no ad: every load fails with "no fill".
 */
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new LinkedHashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
