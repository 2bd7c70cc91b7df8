/*
 * Stand-in for the JPush push service's local notification: it keeps what it is given, and its
 * text shows it.
 */
package cn.jpush.android.data;

public class JPushLocalNotification {
	private int builderId;
	private long notificationId;
	private String title = "";
	private String content = "";
	private String broadcastTime = "";

	public void setBuilderId(int builderId) {
		this.builderId = builderId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBroadcastTime(int year, int month, int day, int hour, int minute, int second) {
		broadcastTime = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}

	@Override
	public String toString() {
		return notificationId + " builder " + builderId + " at " + broadcastTime + " " + title + ": " + content;
	}
}
