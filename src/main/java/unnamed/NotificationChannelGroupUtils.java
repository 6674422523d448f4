/*
 * Static helper that sets the user-visible description of a NotificationChannelGroup by calling
 * its own setter.
 */
package unnamed;

import android.app.NotificationChannelGroup;

public final class NotificationChannelGroupUtils {

  /**
   * Users visible description of this NotificationChannelGroup.
   */
  public static void setGroupDescription(NotificationChannelGroup instance, String description) {
    instance.setDescription(description);
  }
}
