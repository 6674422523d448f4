/*
 * Stand-in for the VLC engine (org.videolan.android:libvlc-all). The published library carries only Android-native
 * libraries; on the JVM, constructing LibVLC calls System.exit(1) when they fail to load, which ends the test JVM.
 * This plain stand-in plays no picture or sound: it takes the media, reports opening, playing, the length read from
 * the media's metadata, a position that advances with the main clock, the end and errors through the events the
 * app listens to, and has the (empty) track lists the app reads. Only the members the app calls.
 */
package org.videolan.libvlc;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

import java.io.FileDescriptor;

public class Media implements IMedia {
    public static class Slave {
        public static class Type {
            public static final int Subtitle = 0;
            public static final int Audio = 1;
        }
    }

    final LibVLC libVLC;
    final Uri uri;
    final FileDescriptor fileDescriptor;
    private boolean released;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
        this.fileDescriptor = null;
    }

    public Media(LibVLC libVLC, FileDescriptor fd) {
        this.libVLC = libVLC;
        this.uri = null;
        this.fileDescriptor = fd;
    }

    public Media(LibVLC libVLC, AssetFileDescriptor afd) {
        this(libVLC, afd.getFileDescriptor());
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /**
     * The media's length in ms from its metadata; -1 when it can't be opened.
     */
    long readLength() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (fileDescriptor != null) {
                if (!fileDescriptor.valid()) {
                    return -1;
                }
                retriever.setDataSource(fileDescriptor);
            } else if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) {
                retriever.setDataSource(libVLC.context, uri);
            } else {
                retriever.setDataSource(uri.toString(), new java.util.HashMap<>());
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public void release() {
        released = true;
    }
}
