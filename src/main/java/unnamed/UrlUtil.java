package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Checks and reads the links of network streams.
 */
public class UrlUtil {
    private static final List<String> SCHEMES = Arrays.asList("http", "https", "rtmp", "rtsp");

    /**
     * A link to a stream: an http(s), rtmp or rtsp scheme, a host and no spaces.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url) || url.trim().contains(" ")) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return scheme != null && SCHEMES.contains(scheme.toLowerCase()) && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * The last path segment of the link, or the link itself when it has none.
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty link is returned as given.
            return url;
        }
        String segment = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(segment) ? url : segment;
    }

    /**
     * Follows one redirect of a redirector link and returns where it points; the link itself when
     * it does not redirect or can't be reached.
     */
    public static String resolveRedirect(String url, String userAgent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // With redirects off, the Location header can be read instead of being followed.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // Reading a header sends the request, so this call does network I/O and blocks for up
            // to the timeouts above.
            String location = connection.getHeaderField("Location");
            return TextUtils.isEmpty(location) ? url : location;
        } catch (Exception e) {
            e.printStackTrace();
            // A timeout, an unreachable host or a scheme that URL can't open, such as rtmp, all
            // return the link unchanged.
            return url;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
