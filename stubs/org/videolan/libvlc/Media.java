/*
 * Stand-in for the VLC engine (org.videolan.android:libvlc-all). The published library carries only Android-native
 * libraries; on the JVM, constructing LibVLC calls System.exit(1) when they fail to load, which ends the test JVM.
 * This plain stand-in plays no picture or sound: it takes the media, reports opening, playing, the length read from
 * the media (a local file or a link), a position that advances with the main clock, the end and errors through the
 * events the app listens to, and has the track lists the app reads (an MP4's video, audio and subtitle tracks, added
 * subtitle files).
 * Only the members the app calls.
 */
package org.videolan.libvlc;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
    private long length = -1;
    final List<String> trackTypes = new ArrayList<>();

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

    /**
     * Ignored, as nothing is decoded; the real call picks hardware or software decoding.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /**
     * The media's length in ms, from its MP4 movie header: a local file's, or a link's opened with
     * the user agent given; -1 when the media can't be opened or is no video. Its track types
     * ("vide", "soun", ...) are read on the way.
     */
    long readLength() {
        try (InputStream in = open()) {
            if (in == null) {
                return -1;
            }
            length = -1;
            trackTypes.clear();
            parseBoxes(new DataInputStream(new BufferedInputStream(in)), Long.MAX_VALUE);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    private InputStream open() throws IOException {
        if (fileDescriptor != null) {
            return fileDescriptor.valid() ? new FileInputStream(fileDescriptor) : null;
        }
        if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) {
            return libVLC.context.getContentResolver().openInputStream(uri);
        }
        URLConnection connection = new URL(uri.toString()).openConnection();
        if (libVLC.userAgent != null) {
            connection.setRequestProperty("User-Agent", libVLC.userAgent);
        }
        return connection.getInputStream();
    }

    /**
     * Walks the MP4 boxes: moov/mvhd gives the length (duration / timescale), each
     * moov/trak/mdia/hdlr a track's handler type.
     */
    private void parseBoxes(DataInputStream in, long limit) throws IOException {
        long read = 0;
        while (read + 8 <= limit) {
            long size;
            int type;
            try {
                size = in.readInt() & 0xffffffffL;
                type = in.readInt();
            } catch (EOFException e) {
                return;
            }
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size < header) {
                return;
            }
            long body = size - header;
            if (type == 0x6d6f6f76 || type == 0x7472616b || type == 0x6d646961) { // moov, trak, mdia
                parseBoxes(in, body);
                if (type == 0x6d6f6f76) {
                    return; // the movie header and the tracks are all read
                }
            } else if (type == 0x6d766864) { // mvhd
                boolean version1 = (in.readInt() >>> 24) == 1;
                in.skipNBytes(version1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version1 ? in.readLong() : in.readInt() & 0xffffffffL;
                length = timescale == 0 ? 0 : duration * 1000 / timescale;
                in.skipNBytes(body - (version1 ? 32 : 20));
            } else if (type == 0x68646c72) { // hdlr
                in.readInt();
                in.readInt();
                byte[] handler = new byte[4];
                in.readFully(handler);
                trackTypes.add(new String(handler, StandardCharsets.US_ASCII));
                in.skipNBytes(body - 12);
            } else {
                in.skipNBytes(body);
            }
            read += size;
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
