/*
 * Stand-in for the JPush push service's client API (the service can't be had here): init makes
 * a registration id and keeps it; every call is kept as a line in `events`, and the local
 * notifications added and not cleared in `localNotifications`, for a run to show.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JPushInterface {
	public static final List<String> events = new ArrayList<String>();
	public static final List<JPushLocalNotification> localNotifications = new ArrayList<JPushLocalNotification>();
	private static String registrationId = "";

	public static void setDebugMode(boolean debug) {
		note("setDebugMode " + debug);
	}

	public static void init(Context context) {
		if (registrationId.equals("")) {
			registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
		}
		note("init " + registrationId);
	}

	public static void onResume(Context context) {
		note("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		note("onPause " + context.getClass().getSimpleName());
	}

	public static String getRegistrationID(Context context) {
		return registrationId;
	}

	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		localNotifications.add(notification);
		note("addLocalNotification " + notification);
	}

	public static void clearLocalNotifications(Context context) {
		localNotifications.clear();
		note("clearLocalNotifications");
	}

	private static void note(String event) {
		events.add(event);
		Log.i("JPush", event);
		System.out.println("jpush: " + event);
	}
}
