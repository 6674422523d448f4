/*
 * Stand-in for the Google Cast framework's session side (play-services-cast-framework 21.2.0). The real CastContext
 * loads its implementation from Google Play services (a dynamite module), which Robolectric does not have. This plain
 * stand-in replaces only the classes that need it (CastContext, SessionManager, Session, CastSession, CastDevice,
 * RemoteMediaClient, CastButtonFactory), under their real names, with the members the app calls: it reads the
 * options of the app's OptionsProvider, connects a device when a session is started (SessionManager.startSession with
 * the device's name), receives the media the app loads, reports its player state and ends its session. The media
 * classes (MediaInfo, MediaLoadRequestData, MediaStatus...) are the real ones.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.CastMediaControlIntent;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;
    private final SessionManager sessionManager;

    private CastContext(Context context, CastOptions castOptions) {
        this.sessionManager = new SessionManager(context,
                CastMediaControlIntent.categoryForCast(castOptions.getReceiverApplicationId()));
    }

    /**
     * The context of the app, set up from the options of the OptionsProvider its manifest names.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            try {
                Context appContext = context.getApplicationContext();
                ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                String providerName = info.metaData != null ? info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY) : null;
                if (providerName == null) {
                    throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
                }
                OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
                // Only the receiver application ID is read from the options; the real context
                // applies the rest too, such as media options.
                instance = new CastContext(appContext, provider.getCastOptions(appContext));
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
