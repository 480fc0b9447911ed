package unnamed;

/**
 * What a {@link WordNotificationTask} works for: Notifications, which holds the context, the
 * preferences and the notification stats that the task reads and writes back.
 */
public interface NotificationHost {
}
