/*
 * Stand-in for the XG push service's client API (the service can't be had here): registerPush
 * makes a device token and answers the callback with it on the main looper, as the service
 * answers from its own thread; every call is kept as a line in `events`, the local notifications
 * added and not cleared in `localNotifications` and the tags set and not deleted in `tags`, for a
 * run to show.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
	public static final List<String> events = new ArrayList<String>();
	public static final List<XGLocalMessage> localNotifications = new ArrayList<XGLocalMessage>();
	public static final Set<String> tags = new LinkedHashSet<String>();

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final String token = UUID.randomUUID().toString().replace("-", "");
		note("registerPush " + token);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	public static void onActivityStarted(Activity activity) {
		note("onActivityStarted " + activity.getClass().getSimpleName());
	}

	public static void onActivityStoped(Activity activity) {
		note("onActivityStoped " + activity.getClass().getSimpleName());
	}

	public static void addLocalNotification(Context context, XGLocalMessage message) {
		localNotifications.add(message);
		note("addLocalNotification " + message);
	}

	public static void clearLocalNotifications(Context context) {
		localNotifications.clear();
		note("clearLocalNotifications");
	}

	public static void setTag(Context context, String tag) {
		tags.add(tag);
		note("setTag " + tag);
	}

	public static void deleteTag(Context context, String tag) {
		tags.remove(tag);
		note("deleteTag " + tag);
	}

	private static void note(String event) {
		events.add(event);
		Log.i("TPush", event);
		System.out.println("xg: " + event);
	}
}
