/*
 * Serves local videos over HTTP by treating the last segment of a request path as a media store
 * video id and streaming the matching content. Only GET requests are handled: other methods get a
 * 503, and a missing, empty or non-numeric id, an unopenable video or any exception gets a
 * plain-text 404. The response type comes from the shared "mime" preference and falls back to
 * video/mp4 when that is empty.
 */
package com.renravex.videoplayer.httpserver;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;

import unnamed.PrefsHelper;

public class VideoStreamServer extends NanoHTTPD {

    private final Context context;

    VideoStreamServer(@NonNull Context context, int port) {
        super(port);
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Error 404: File not found!");
        }

        try {
            // Non-GET methods are answered with 503, not 405, so clients see a refusal rather than
            // a missing file.
            if (!session.getMethod().equals(Method.GET)) {
                return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "Service Unavailable");
            }

            String uri = session.getUri();
            if (!TextUtils.isEmpty(uri)) {
                // The last path segment is the video's media store id
                int index = uri.lastIndexOf('/');
                // For "/video/123" the last '/' is at index 6, so id is "123"; a path ending in
                // '/' gives an empty id and falls through to the 404.
                String id = uri.substring(index + 1);
                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                    Uri videoExternalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    // The numeric id is appended to the external video collection URI; if the
                    // resolver throws, the catch below turns it into a 404.
                    InputStream inputStream = context.getContentResolver()
                            .openInputStream(Uri.parse(videoExternalUri + "/" + id));

                    if (inputStream != null) {
                        // The type is read from a preference on every request, so all videos are
                        // sent with whatever type was last stored there.
                        String mimeType = PrefsHelper.getString(context,
                                "mime", "");
                        if (TextUtils.isEmpty(mimeType)) {
                            mimeType = "video/mp4";
                        }
                        // A chunked response is used because the stream's length is not known
                        // here.
                        return newChunkedResponse(Response.Status.OK, mimeType, inputStream);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and control falls through to the same 404 as a missing
            // file.
            e.printStackTrace();
        }

        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Error 404: File not found!");
    }
}
