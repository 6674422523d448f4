package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * AdMob's consent and start-up: asks for consent, then starts the ads, and shows the privacy
 * options on request.
 */
public class AdsHelper {
    private static AdsHelper instance;
    private final List<String> testDevices = new ArrayList<>();
    private Handler handler;

    /**
     * Created lazily under the class lock, so every caller shares one instance.
     */
    public static synchronized AdsHelper getInstance() {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    public void addTestDevice(String deviceId) {
        // Duplicates are skipped, so a device is registered once however many providers add it.
        if (!testDevices.contains(deviceId)) {
            testDevices.add(deviceId);
        }
    }

    /**
     * Gathers the consent (showing the form where one is required), then starts the ads where they
     * are allowed, and the flow goes on through the fallback on the given handler.
     */
    public void initialize(Activity activity, Handler handler, Runnable fallback) {
        // The handler is kept so destroy can cancel a fallback still pending.
        this.handler = handler;
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // A successful update, a failed update, and a dismissed or failed form all lead to
        // startAds. The fallback therefore runs whatever the consent outcome.
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> startAds(activity, consentInformation, fallback)),
                formError -> startAds(activity, consentInformation, fallback));
    }

    private void startAds(Activity activity, ConsentInformation consentInformation, Runnable fallback) {
        // Ads start only when consent allows them, but the fallback below still runs either way.
        if (consentInformation.canRequestAds()) {
            // Test ids are set before initialize, so every request made after start-up uses them.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build());
            MobileAds.initialize(activity, status -> RacaLogger.log("APP_ADS", "======>admob initialized"));
        }
        // No handler once destroyed: the screen that asked is gone.
        if (fallback != null && handler != null) {
            handler.post(fallback);
        }
    }

    public void showPrivacyOptions(Activity activity, Runnable onDismissed) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            if (onDismissed != null) {
                onDismissed.run();
            }
        });
    }

    /**
     * After this, a late consent callback finds no handler and posts nothing.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
