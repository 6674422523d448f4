/*
 * Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk). The served versions are years
 * behind the API the app uses, and the ad service can't be reached from here. Only the members the app calls, under
 * their real names; it answers as the network does when it has no ad: every load fails with "no fill".
 */
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No Fill");
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
