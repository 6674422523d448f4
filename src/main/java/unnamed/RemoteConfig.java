package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's remote settings: values fetched from the Firebase Remote Config backend, else the
 * defaults of an xml resource ({@code <defaultsMap><entry><key/><value/></entry>}). The backend
 * is not part of this build (no Firebase project is set up), so every fetch fails and the
 * defaults answer.
 */
public class RemoteConfig {
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final long minimumFetchIntervalSeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RemoteConfig(Context context, long minimumFetchIntervalSeconds, int defaultsXmlRes) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
        readDefaults(context, defaultsXmlRes);
    }

    private void readDefaults(Context context, int xmlRes) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                    } else if ("value".equals(tag) && key != null) {
                        defaults.put(key, "");
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag) && key != null) {
                        defaults.put(key, parser.getText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getValue(String key) {
        String value = fetched.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    public String getString(String key) {
        return getValue(key);
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getValue(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Fetches and activates the remote values, then runs onSuccess; onFailure when the backend
     * can't be reached. Either runs on the main thread, after this call returns.
     */
    public void fetch(Runnable onSuccess, Runnable onFailure) {
        RacaLogger.log("RACA_PLAYER", "=====>remote config fetch, interval=" + minimumFetchIntervalSeconds);
        if (onFailure != null) {
            handler.post(onFailure);
        }
    }
}
