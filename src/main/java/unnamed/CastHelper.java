/*
 * Wraps the shared Cast context so the rest of the app can ask about the current session without
 * handling the framework's absence. The constructor tries once to get the cast context; if that
 * fails, it stays null, each query returns null, false or an empty name, and the route button is
 * hidden. A caller-given session listener is added and removed around its screen's lifetime.
 * setStateListener bridges status updates of the connected session's remote player to a plain
 * Runnable and keeps at most one registration at a time.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The app's link to Google Cast: the current session, its device and remote player, the route
 * button, and listeners for session and player changes.
 */
public class CastHelper {
    private static CastHelper instance;
    /**
     * Only the application context is held, so a helper kept in the static instance does not hold
     * on to an Activity.
     */
    private final Context context;
    private final SessionManagerListener<CastSession> sessionListener;
    private CastContext castContext;
    private Runnable stateListener;
    /**
     * The client the callback is registered on is kept, so it can later be unregistered from that
     * same client.
     */
    private RemoteMediaClient stateClient;
    private final RemoteMediaClient.Callback stateCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            if (stateListener != null) {
                stateListener.run();
            }
        }
    };

    public CastHelper(@NonNull Context context, SessionManagerListener<CastSession> sessionListener) {
        this.context = context.getApplicationContext();
        this.sessionListener = sessionListener;
        try {
            castContext = CastContext.getSharedInstance(this.context);
        } catch (Exception e) {
            // Without Google Play services there is no cast framework; the app plays locally.
            RacaLogger.error("RACA_PLAYER", "=====>cast unavailable: " + e);
        }
    }

    /**
     * The helper of the process, without a session listener of its own.
     */
    public static synchronized CastHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            // The shared helper has no session listener, so addSessionListener and
            // removeSessionListener do nothing on it.
            instance = new CastHelper(context, null);
        }
        return instance;
    }

    private SessionManager getSessionManager() {
        // Null when the cast framework could not be loaded, which every caller below checks.
        return castContext != null ? castContext.getSessionManager() : null;
    }

    public void addSessionListener() {
        SessionManager manager = getSessionManager();
        if (manager != null && sessionListener != null) {
            manager.addSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    public void removeSessionListener() {
        SessionManager manager = getSessionManager();
        if (manager != null && sessionListener != null) {
            manager.removeSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    public void release() {
        // Only drops the state listener; a session listener has to be removed separately through
        // removeSessionListener.
        setStateListener(null);
    }

    public CastSession getActiveSession() {
        SessionManager manager = getSessionManager();
        return manager != null ? manager.getCurrentCastSession() : null;
    }

    public boolean isConnected() {
        CastSession session = getActiveSession();
        // A session object that exists but is not connected gives false.
        return session != null && session.isConnected();
    }

    public boolean isCasting() {
        return isConnected();
    }

    public String getDeviceName() {
        CastSession session = getActiveSession();
        CastDevice device = session != null ? session.getCastDevice() : null;
        // Returns an empty string, not null, when there is no session or no device.
        return device != null ? device.getFriendlyName() : "";
    }

    public RemoteMediaClient getRemoteMediaClient() {
        CastSession session = getActiveSession();
        // Only a connected session's client is returned; otherwise null.
        return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
    }

    /**
     * Calls the listener whenever the remote player's state changes; null stops that.
     */
    public void setStateListener(Runnable listener) {
        // Unregisters from the previous client first, so the callback is never registered twice or
        // left on an old client.
        if (stateClient != null) {
            stateClient.unregisterCallback(stateCallback);
            stateClient = null;
        }
        stateListener = listener;
        if (listener != null) {
            // The client comes from the session current at this call; a session that starts later
            // is not picked up until this is called again.
            stateClient = getRemoteMediaClient();
            if (stateClient != null) {
                stateClient.registerCallback(stateCallback);
            }
        }
    }

    /**
     * Turns the menu item into the cast route button; hides it when casting is not available.
     */
    public void addMediaRouteMenuItem(Menu menu, int menuItemId) {
        MenuItem item = menu.findItem(menuItemId);
        if (item == null) {
            return;
        }
        if (castContext == null) {
            item.setVisible(false);
            return;
        }
        try {
            // Any failure while setting up the button hides the item instead of leaving it shown.
            CastButtonFactory.setUpMediaRouteButton(context, menu, menuItemId);
        } catch (Exception e) {
            e.printStackTrace();
            item.setVisible(false);
        }
    }
}
