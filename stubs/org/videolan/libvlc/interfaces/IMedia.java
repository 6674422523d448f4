/*
 * Stand-in for the VLC engine (org.videolan.android:libvlc-all). The published library carries only Android-native
 * libraries; on the JVM, constructing LibVLC calls System.exit(1) when they fail to load, which ends the test JVM.
 * This plain stand-in plays no picture or sound: it takes the media, reports opening, playing, the length read from
 * the media (a local file or a link), a position that advances with the main clock, the end and errors through the
 * events the app listens to, and has the track lists the app reads (an MP4's video, audio and subtitle tracks, added
 * subtitle files).
 * Only the members the app calls.
 */
package org.videolan.libvlc.interfaces;

public interface IMedia {
    boolean isReleased();

    void release();
}
