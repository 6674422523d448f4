package unnamed;

import android.app.Notification;

public final class MessagingStyleUtils {

  /**
   * Sets whether or not the conversation is a group conversation.
   */
  public static Notification.MessagingStyle setGroupConversation(
      Notification.MessagingStyle instance,
      boolean isGroupConversation
  ) {
    // Returns the same style object so calls can be chained.
    return instance.setGroupConversation(isGroupConversation);
  }
}
