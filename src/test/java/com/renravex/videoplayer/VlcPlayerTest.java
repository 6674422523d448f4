/*
 * Robolectric tests that start RacaVLCPlayerActivity with a list of VideoModel entries and an
 * index, then check playback, repeat modes, seeking, scale icons, track dialogs, error dialogs,
 * audio focus, swipe gestures and resuming from the main screen. setUp registers three 60-second
 * videos in FakeMediaStore, using minimal MP4 bytes built by mp4(). play() launches the activity
 * and drains the main looper. playFor() moves the paused clock forward so that timed playback work
 * runs. JUnit makes a new instance for each test, so the store and the videos list start fresh
 * each time.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renravex.videoplayer.model.VideoModel;
import com.renravex.videoplayer.views.gesture.GestureControlView;

import org.junit.Before;
import org.videolan.libvlc.MediaPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class VlcPlayerTest {
    /**
     * The Robolectric application context, used for intents, preferences, resources and system
     * services in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeMediaStore store;
    /**
     * Holds "one", "two" and "three" in that order, so the index handed to play() picks a title by
     * its position here. Some tests point entry 0 at a different file before playing.
     */
    private final ArrayList<VideoModel> videos = new ArrayList<>();

    /**
     * The smallest MP4 a player reads a length from: ftyp, then moov with its movie header.
     */
    static byte[] mp4(long durationMs, String... trackTypes) throws IOException {
        // DataOutputStream writes big-endian, which is the byte order MP4 boxes use. Each box
        // starts with its total size as 4 bytes and then a 4-letter type. The 16-byte ftyp holds
        // size, "ftyp", the brand "isom" and a minor version of 0.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(0);
        // The moov size is its own 8-byte header plus the 108-byte mvhd plus 44 bytes per track.
        // With four track types that is 8 + 108 + 176 = 292.
        out.writeInt(8 + 108 + trackTypes.length * 44);
        out.writeBytes("moov");
        // The mvhd size is 8 header bytes plus five 4-byte fields (version/flags, creation,
        // modification, timescale, duration) plus 80 zero bytes: 8 + 20 + 80 = 108.
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        // With a timescale of 1000 the duration field counts milliseconds, so 60000 reads as 60 s.
        // Only the low 32 bits of durationMs are written.
        out.writeInt(1000);
        out.writeInt((int) durationMs);
        out.write(new byte[80]);
        for (String type : trackTypes) {
            // The sizes nest: the 28-byte hdlr is 8 header bytes, version/flags, a zero field, the
            // 4-letter handler type and 8 zero bytes. mdia adds 8 to make 36, and trak adds 8 to
            // make 44. writeBytes keeps one byte per char, so each type must be exactly four ASCII
            // letters or every size above is off.
            out.writeInt(44);
            out.writeBytes("trak");
            out.writeInt(36);
            out.writeBytes("mdia");
            out.writeInt(28);
            out.writeBytes("hdlr");
            out.writeInt(0);
            out.writeInt(0);
            out.writeBytes(type);
            out.write(new byte[8]);
        }
        return bytes.toByteArray();
    }

    @Before
    public void setUp() throws IOException {
        store = FakeMediaStore.install();
        for (String name : new String[]{"one", "two", "three"}) {
            // The store length of 60000 matches the mvhd duration. Album 1 "Movies" is the same
            // album that leftVideoResumesFromMainScreenButton opens.
            long id = store.addVideo(name, 1, "Movies", 60000, mp4(60000));
            VideoModel model = new VideoModel(id, name);
            // The URI is built from the id the store returned, so the activity reads these bytes
            // back through the fake store.
            model.setUri("content://media/external/video/media/" + id);
            videos.add(model);
        }
    }

    private RacaVLCPlayerActivity play(int index) {
        // The player receives the whole list plus a position in it, rather than a single video.
        Intent intent = new Intent(app, RacaVLCPlayerActivity.class)
                .putParcelableArrayListExtra("list_model", videos)
                .putExtra("index_model", index);
        // setup() runs create, start and resume. The idle() after it runs work the activity
        // posted, so playback has begun before any assertion.
        RacaVLCPlayerActivity activity = Robolectric.buildActivity(RacaVLCPlayerActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Time advances in 250 ms slices instead of one jump, so tasks posted on the way run at their
     * own times. For example, 61000 ms takes 244 slices.
     */
    private static void playFor(long millis) {
        for (long t = 0; t < millis; t += 250) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static String title(RacaVLCPlayerActivity activity) {
        // String.valueOf turns a null title into the text "null" instead of throwing.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void opensPlaysAndPauses() {
        RacaVLCPlayerActivity activity = play(1);
        assertEquals("two", title(activity));
        assertTrue(activity.isPlaying());
        // The 60000 ms length is the duration written into the file and the store.
        assertEquals(60000, activity.getDuration());
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(activity.isPlaying());
    }

    @Test
    public void repeatOffAdvancesThenClosesPastTheEnd() {
        RacaVLCPlayerActivity activity = play(1);
        // 61 s passes the 60 s end of "two". With repeat off the player moves to "three"; a
        // further 61 s passes the last video's end, and the activity finishes.
        playFor(61000);
        assertEquals("three", title(activity));
        playFor(61000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void repeatOneReplaysTheSameVideo() {
        // The value 1 is the one this test uses for repeat-one.
        PrefsHelper.putInt(app, "repeat_type", 1);
        RacaVLCPlayerActivity activity = play(1);
        playFor(61000);
        assertEquals("two", title(activity));
        assertFalse(activity.isFinishing());
        // The clock ran 61 s against a 60 s video, so a replay from the start sits at about 1 s. A
        // position under 2000 shows a restart, not a stop at the end.
        assertTrue(activity.getPosition() < 2000);
    }

    @Test
    public void repeatAllWrapsAround() {
        PrefsHelper.putInt(app, "repeat_type", 2);
        // Index 2 is the last video. The end wraps forward to index 0, and "previous" from index 0
        // wraps back to "three".
        RacaVLCPlayerActivity activity = play(2);
        playFor(61000);
        assertEquals("one", title(activity));
        activity.findViewById(R.id.btn_prev).performClick();
        assertEquals("three", title(activity));
    }

    private static void seekBarTo(RacaVLCPlayerActivity activity, int percent) {
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // setProgress does not end a drag, so the listener the activity registered is fetched from
        // the shadow and its onStopTrackingTouch is called directly.
        seekBar.setProgress(percent);
        Shadows.shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void seekBarMapsPercentToPosition() {
        RacaVLCPlayerActivity activity = play(0);
        seekBarTo(activity, 50);
        // 50 % of 60000 ms is 30000 ms.
        assertEquals(30000, activity.getPosition());
    }

    @Test
    public void eachScaleTypeShowsItsOwnIcon() {
        java.util.Map<MediaPlayer.ScaleType, Integer> icons = new java.util.HashMap<>();
        icons.put(MediaPlayer.ScaleType.SURFACE_FILL, R.drawable.ic_scale_fill);
        icons.put(MediaPlayer.ScaleType.SURFACE_BEST_FIT, R.drawable.ic_scale_fit);
        icons.put(MediaPlayer.ScaleType.SURFACE_FIT_SCREEN, R.drawable.ic_scale_zoom);
        icons.put(MediaPlayer.ScaleType.SURFACE_ORIGINAL, R.drawable.ic_scale_original);
        RacaVLCPlayerActivity activity = play(0);
        android.widget.ImageView button = activity.findViewById(R.id.btn_scale);
        // Four taps go through the four scale types. After each tap the index saved under
        // "vlc_cale_type" is read, mapped through scaleTypes, and its expected icon is compared
        // with the resource the button's drawable came from.
        for (int tap = 0; tap < 4; tap++) {
            button.performClick();
            MediaPlayer.ScaleType type = RacaVLCPlayerActivity.scaleTypes[PrefsHelper.getInt(app, "vlc_cale_type")];
            assertEquals(icons.get(type).intValue(), Shadows.shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void audioTrackDialogListsAndSwitchesTracks() throws IOException {
        // The file has one video track, two sound tracks and one subtitle track.
        long id = store.addVideo("dubbed", 1, "Movies", 60000, mp4(60000, "vide", "soun", "soun", "sbtl"));
        videos.get(0).setUri("content://media/external/video/media/" + id);
        RacaVLCPlayerActivity activity = play(0);
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_audio_track);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // One list entry is expected for each of the two "soun" tracks.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // This taps row 1 with a null view. The video wrapper, the first child of layout_video,
        // should then report audio track 1.
        dialog.getListView().performItemClick(null, 1, 1);
        android.view.ViewGroup container = activity.findViewById(R.id.layout_video);
        assertEquals(1, ((com.obralix.vlcwrapper.VLCVideoView) container.getChildAt(0)).getAudioTrack());
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_subtitle);
        // One entry is expected for the single "sbtl" track.
        assertEquals(1, ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void brokenFileOrUnreachableLinkOffersRetry() throws IOException {
        // Three bytes with no boxes and a stored length of 0 stand for an unreadable file.
        long id = store.addVideo("broken", 1, "Movies", 0, new byte[]{1, 2, 3});
        // Both cases should show the same error dialog: a content URI that points to bad bytes,
        // and an http link to a local port. The URI is used as the assertion message, so a failure
        // shows which case broke.
        for (String uri : new String[]{"content://media/external/video/media/" + id, "http://127.0.0.1:9/a.mp4"}) {
            videos.get(0).setUri(uri);
            play(0);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(uri, dialog.isShowing());
            // allText gathers the text of the dialog's views so the error string can be found in
            // it.
            assertTrue(PlayFromListTest.allText(dialog.getWindow().getDecorView()).contains(app.getString(R.string.info_play_video_error)));
        }
    }

    @Test
    public void pausedAtStartPlaysOnAgain() {
        RacaVLCPlayerActivity activity = play(0);
        activity.findViewById(R.id.btn_play).performClick();
        // The video is paused at position 0 before playing again. Playback should go on without
        // any dialog appearing.
        seekBarTo(activity, 0);
        activity.findViewById(R.id.btn_play).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isPlaying());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void otherAppsFocusPausesAndResumesAndUserPlayAsksAgain() {
        RacaVLCPlayerActivity activity = play(0);
        activity.findViewById(R.id.btn_play).performClick();
        // A pause followed by a user play makes the focus request taken below as "first".
        activity.findViewById(R.id.btn_play).performClick();
        ShadowAudioManager audio = Shadows.shadowOf(app.getSystemService(AudioManager.class));
        AudioFocusRequest first = audio.getLastAudioFocusRequest().audioFocusRequest;
        // The test calls the listener directly, as the system would on a transient loss.
        first.getOnAudioFocusChangeListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(activity.isPlaying());
        first.getOnAudioFocusChangeListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(activity.isPlaying());
        activity.findViewById(R.id.btn_play).performClick();
        activity.findViewById(R.id.btn_play).performClick();
        assertTrue(activity.isPlaying());
        // Comparing references proves that the second user play made a new AudioFocusRequest
        // instead of reusing the first one.
        assertTrue(first != audio.getLastAudioFocusRequest().audioFocusRequest);
    }

    /**
     * The first y is sent as DOWN, the last as UP and any between as MOVE, all at the same x and
     * time 0. With a single y only a DOWN is sent.
     */
    private static void drag(View view, float x, float... ys) {
        int last = ys.length - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, ys[i], 0));
        }
    }

    @Test
    public void swipeStartsFromTheCurrentVolumeAndADragIsNoTap() {
        RacaVLCPlayerActivity activity = play(0);
        playFor(6000);
        GestureControlView gestures = activity.findViewById(R.id.gesture_control);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The volume starts at 3. The 40-pixel drag up on the right side should then give 4,
        // counted from the current volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        drag(gestures, width * 3 / 4f, 400, 360, 360);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A drag must not act as a tap, so the player controls stay hidden after it.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_total_player).getVisibility());
        // With brightness control off, a 100-pixel drag on the left side changes nothing. It still
        // must not count as a tap.
        gestures.setCanControlBrightness(false);
        drag(gestures, width / 4f, 400, 300, 300);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_total_player).getVisibility());
    }

    @Test
    public void leftVideoResumesFromMainScreenButton() {
        // Without this permission the main screen would not list the store's videos.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO);
        RacaPlayerMainActivity main = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        MainListsTest.idle();
        main.openAlbum(new com.renravex.videoplayer.model.AlbumModel(1, "Movies"));
        MainListsTest.idle();
        // Tapping row 1 of the album detail list only records an intent. The shadow's next started
        // activity is then built by hand as the player.
        PlayFromListTest.row(MainListsTest.list(main.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_BUCKET")), 1).performClick();
        MainListsTest.idle();
        ActivityController<RacaVLCPlayerActivity> player =
                Robolectric.buildActivity(RacaVLCPlayerActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
        String watched = title(player.get());
        // After 20 s of play, back is pressed and the player goes through pause, stop and destroy,
        // so it leaves a position to resume from.
        playFor(20000);
        player.get().onBackPressed();
        player.pause().stop().destroy();

        main.findViewById(R.id.fab_play).performClick();
        MainListsTest.idle();
        // The fab is expected to reopen the same video. AppLauncher launches the intent the fab
        // started.
        RacaVLCPlayerActivity resumed = (RacaVLCPlayerActivity) AppLauncher.startActivity(Shadows.shadowOf(app).getNextStartedActivity());
        MainListsTest.idle();
        assertEquals(watched, title(resumed));
        // The resumed position must be between 20000 and 23000, which allows a few seconds of play
        // after resuming. The message shows the actual value.
        assertTrue(String.valueOf(resumed.getPosition()), resumed.getPosition() >= 20000 && resumed.getPosition() < 23000);
    }

    @Test
    public void invalidListClosesWithMessage() {
        // The intent has no list and index -1. Only create() and destroy() run, without start or
        // resume.
        RacaVLCPlayerActivity activity = Robolectric.buildActivity(RacaVLCPlayerActivity.class,
                new Intent(app, RacaVLCPlayerActivity.class).putExtra("index_model", -1)).create().destroy().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.info_play_video_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
