package com.renravex.videoplayer.libs.googlecast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The full-screen controller of the video playing on the cast device, opened from the cast
 * notification.
 */
public class BaseCastExpandActivity extends ExpandedControllerActivity {
}
