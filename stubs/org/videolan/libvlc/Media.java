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

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
     * The media's length in ms: a local file's from its MP4 movie header, a stream's from its
     * metadata; -1 when the media can't be opened or is no video.
     */
    long readLength() {
        if (fileDescriptor != null) {
            if (!fileDescriptor.valid()) {
                return -1;
            }
            try (InputStream in = new FileInputStream(fileDescriptor)) {
                return readMp4Duration(new DataInputStream(new BufferedInputStream(in)), Long.MAX_VALUE);
            } catch (IOException e) {
                return -1;
            }
        }
        if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) {
            try (InputStream in = libVLC.context.getContentResolver().openInputStream(uri)) {
                return in == null ? -1 : readMp4Duration(new DataInputStream(new BufferedInputStream(in)), Long.MAX_VALUE);
            } catch (IOException e) {
                return -1;
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.toString(), new java.util.HashMap<>());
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

    /**
     * Walks the MP4 boxes to moov/mvhd and returns duration / timescale in ms; -1 without one.
     */
    private static long readMp4Duration(DataInputStream in, long limit) throws IOException {
        long read = 0;
        while (read + 8 <= limit) {
            long size;
            int type;
            try {
                size = in.readInt() & 0xffffffffL;
                type = in.readInt();
            } catch (EOFException e) {
                return -1;
            }
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (type == 0x6d6f6f76) { // moov: look inside
                return readMp4Duration(in, size - header);
            }
            if (type == 0x6d766864) { // mvhd
                int version = in.readInt() >>> 24;
                if (version == 1) {
                    in.readLong();
                    in.readLong();
                    long timescale = in.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : in.readLong() * 1000 / timescale;
                }
                in.readInt();
                in.readInt();
                long timescale = in.readInt() & 0xffffffffL;
                long duration = in.readInt() & 0xffffffffL;
                return timescale == 0 ? 0 : duration * 1000 / timescale;
            }
            if (size < header) {
                return -1;
            }
            in.skipNBytes(size - header);
            read += size;
        }
        return -1;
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
