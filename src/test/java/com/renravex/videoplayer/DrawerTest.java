/*
 * Checks the main screen's navigation drawer: the header's version text, the hidden ad-privacy
 * item, the stream-link dialog's checks and buttons, and the intents started by the link, rate,
 * share and contact items. Each item is fired through the drawer's menu. The result is read from
 * Robolectric's record of started activities, which every read consumes in order.
 */
package com.renravex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.renravex.videoplayer.model.VideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RacaPlayerMainActivity activity;
    private NavigationView drawer;

    @Before
    public void setUp() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        activity = Robolectric.setupActivity(RacaPlayerMainActivity.class);
        drawer = activity.findViewById(R.id.navigation_view);
    }

    /**
     * Fires the item as if it were tapped and returns the next recorded started intent, or null if
     * nothing was started. Each call uses up one recorded intent.
     */
    private Intent select(int itemId) {
        drawer.getMenu().performIdentifierAction(itemId, 0);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void headerShowsVersionAndAdPrivacyIsHidden() {
        TextView version = drawer.getHeaderView(0).findViewById(R.id.tv_version);
        assertEquals("Version 1.0", version.getText().toString());
        assertFalse(drawer.getMenu().findItem(R.id.action_setting_ads).isVisible());
    }

    @Test
    public void streamDialogChecksLinkThenPlaysIt() {
        select(R.id.action_open_url);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.ed_url_video);

        // With the field empty, the positive button only shows the enter-network toast and keeps
        // the dialog open.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getString(R.string.info_enter_network), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Text that does not parse as a link gives the link-error toast, and the dialog still
        // stays open.
        url.setText("not a link");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(app.getString(R.string.info_link_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A valid http link closes the dialog and is saved under "last_link". After idling, the
        // Exo player starts with a one-item list named after the link's last path segment, here
        // "trailer.mp4".
        url.setText("http://127.0.0.1:8000/movies/trailer.mp4");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://127.0.0.1:8000/movies/trailer.mp4", PrefsHelper.getString(app, "last_link"));
        // The player is started from work queued on the main looper, so the queue is run before
        // reading the started activity.
        MainListsTest.idle();
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(RacaEXOPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<VideoModel> list = intent.getParcelableArrayListExtra("list_model");
        assertEquals("trailer.mp4", list.get(0).getName());
    }

    @Test
    public void streamDialogResetAndCancel() {
        // A saved link must pre-fill the field when the dialog opens.
        PrefsHelper.putString(app, "last_link", "http://127.0.0.1:8000/a.mp4");
        select(R.id.action_open_url);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.ed_url_video);
        assertEquals("http://127.0.0.1:8000/a.mp4", url.getText().toString());
        // The negative button clears the field without closing the dialog. The neutral button
        // closes it without starting any activity.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("", url.getText().toString());
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(dialog.isShowing());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void linkItemsStartTheirIntents() {
        // Each select reads the next started intent, so the items are fired one at a time and
        // checked right away.
        assertEquals("https://sites.example/privacy-policy/", select(R.id.action_privacy_policy).getDataString());
        assertEquals("https://sites.example/terms-of-use/", select(R.id.action_term_of_conditional).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.renravex.videoplayer",
                select(R.id.action_rate_me).getDataString());
        // Share wraps its send intent in a chooser. The inner intent's text must end with the
        // app's package id.
        Intent share = select(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("id=com.renravex.videoplayer"));
        // Contact uses ACTION_SENDTO with one address in EXTRA_EMAIL and a fixed subject.
        Intent mail = select(R.id.action_contact_us);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Contact us - Raca Player", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
