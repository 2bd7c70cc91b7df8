package net.calleto.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.calleto.handgame.myacts.guagua;
import net.calleto.handgame.myacts.mainActivity;

/**
 * Receives the push service's broadcasts (declared in the manifest). A received message or
 * notification, with its guagua.KEY_TITLE and guagua.KEY_MESSAGE extras, is shown with
 * guagua.AddNotification; an opened notification opens the app.
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e(TAG, "onReceive " + action);
		if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)
				|| "cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
			guagua.AddNotification(context, intent.getStringExtra(guagua.KEY_TITLE), intent.getStringExtra(guagua.KEY_MESSAGE), true);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
			Intent i = new Intent(context, mainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
