/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which the registry does not serve and
 * whose consent service can't be reached from here. It answers as the service does when it has no form for this
 * app: the consent update succeeds with no consent required, so ads may be requested, and no consent form is
 * available. The status is kept in the app's preferences, as the SDK keeps it.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    /**
     * Asks the consent service for the app's message; with none, consent is not required.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // onFailure is never called; the real SDK calls it when the update fails.
        prefs.edit().putBoolean("not_required", true).apply();
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public boolean canRequestAds() {
        return prefs.getBoolean("not_required", false);
    }
}
