/*
 * Builds one request for the system download manager from a video's download link, its headers and
 * a target file, and queues it. The request shows a notification while it runs and after it
 * finishes, and saves the file in a public external directory.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renravex.videoplayer.model.VideoModel;

import java.util.Map;

/**
 * Hands a video's download to the system's download manager.
 */
public class DownloadHelper {

    /**
     * Returns the download's id, or -1 when nothing was enqueued.
     */
    public static long enqueue(Context context, VideoModel video, String userAgent, String directory,
                               String fileName, String title) {
        try {
            // getSystemService can return null, so the method checks for it and returns -1 rather
            // than throwing.
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager == null) {
                return -1;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(video.getUriDownload()));
            // The User-Agent header is added only when one is given. Otherwise the download
            // manager's own default is used.
            if (!TextUtils.isEmpty(userAgent)) {
                request.addRequestHeader("User-Agent", userAgent);
            }
            // Each entry of the video's referer map is sent as a request header as it stands; a
            // null map adds none.
            Map<String, String> headers = video.getRefererMap();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.addRequestHeader(header.getKey(), header.getValue());
                }
            }
            request.setTitle(title);
            request.setDescription(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // directory is a public external directory type, such as the standard Downloads one.
            // fileName names the saved file and is also shown as the description.
            request.setDestinationInExternalPublicDir(directory, fileName);
            return manager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
