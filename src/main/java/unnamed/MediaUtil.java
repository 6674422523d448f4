/*
 * Turns playback positions and dates into display text, takes a file name from a link, tells
 * network links from local paths, and maps a link's extension to a MIME type. getMimeType looks in
 * a fixed table of video and streaming types first and asks the platform's MimeTypeMap only for
 * extensions missing from it, so playlist formats such as m3u8 and mpd get the types listed here.
 * The table is filled once in the static block and only read after that.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Times, dates, file names and types of videos.
 */
public class MediaUtil {
    public static final String MIME_HLS = "application/x-mpegURL";
    /**
     * Keys are lowercase extensions without the dot; getMimeType lowercases before it looks up.
     */
    private static final Map<String, String> VIDEO_TYPES = new HashMap<>();

    static {
        VIDEO_TYPES.put("m3u8", MIME_HLS);
        VIDEO_TYPES.put("mpd", "application/dash+xml");
        VIDEO_TYPES.put("mp4", "video/mp4");
        VIDEO_TYPES.put("m4v", "video/mp4");
        VIDEO_TYPES.put("mkv", "video/x-matroska");
        VIDEO_TYPES.put("webm", "video/webm");
        VIDEO_TYPES.put("3gp", "video/3gpp");
        VIDEO_TYPES.put("ts", "video/mp2t");
        VIDEO_TYPES.put("mov", "video/quicktime");
        VIDEO_TYPES.put("avi", "video/x-msvideo");
        VIDEO_TYPES.put("flv", "video/x-flv");
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatTime(long millis) {
        // Negative positions clamp to zero, and integer division drops the milliseconds: 3725999
        // ms gives 3725 s, which is 1 h, 2 min, 5 s, so "1:02:05".
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language; hours are not padded.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Below an hour minutes are padded too, so 65000 ms gives "01:05".
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A new formatter is built on each call, using the device's default locale and time zone; an
     * invalid pattern makes its constructor throw IllegalArgumentException.
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getFileName(String url) {
        return UrlUtil.getFileName(url);
    }

    public static boolean isOnlineUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        String scheme = Uri.parse(uri).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("rtmp") || scheme.equalsIgnoreCase("rtsp"));
    }

    /**
     * The type of a video from its link's extension; "" when it can't be told.
     */
    public static String getMimeType(String url, boolean isOnline) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = isOnline ? Uri.parse(url).getPath() : url;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path != null ? path : url);
        // When the platform finds no extension, the text after the last dot is used instead; a
        // path with no dot keeps the empty result.
        if (TextUtils.isEmpty(extension) && path != null && path.lastIndexOf('.') >= 0) {
            extension = path.substring(path.lastIndexOf('.') + 1);
        }
        if (TextUtils.isEmpty(extension)) {
            return "";
        }
        // Lowercasing lets "MP4" match the table key "mp4".
        extension = extension.toLowerCase(Locale.US);
        String type = VIDEO_TYPES.get(extension);
        if (type == null) {
            // The platform map may also have no entry, and then the method returns "".
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type != null ? type : "";
    }
}
