package cn.jpush.android.api;

/**
 * Stand-in for the push SDK's notification message: carries the extras of an opened notification.
 */
public class NotificationMessage {
	public String notificationExtras;
}
