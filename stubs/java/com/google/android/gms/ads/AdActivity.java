/*
 * Stand-in for Google Mobile Ads' ad screen: shows the interstitial that InterstitialAd.show()
 * opened as a plain placeholder (a tap closes it). For an in-app purchase ad it offers the ad's
 * product: when the app's PlayStorePurchaseListener calls it valid, it buys it through the phone's
 * Play billing service and hands the result to the listener, then closes. Closing the screen tells
 * the ad's listener.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;

public class AdActivity extends Activity {
	static InterstitialAd showing;
	private static final int REQUEST_BUY = 1001;
	private InterstitialAd mAd;
	private IInAppBillingService mService;
	private ServiceConnection mConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAd = showing;
		TextView placeholder = new TextView(this);
		placeholder.setText(mAd.mRequest.placeholderText() + (mAd.mPurchaseListener == null ? "" : ": " + mAd.productId()));
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.rgb(0, 0, 139));
		placeholder.setTextColor(Color.WHITE);
		placeholder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(placeholder);
		if (mAd.mPurchaseListener != null && mAd.mPurchaseListener.isValidPurchase(mAd.productId())) {
			buy();
		}
	}

	private void buy() {
		mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				try {
					Bundle buyIntent = mService.getBuyIntent(3, getPackageName(), mAd.productId(), "inapp", "");
					PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
					startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
				} catch (Exception e) {
					Log.e("Ads", "in-app purchase failed", e);
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_BUY) {
			mAd.mPurchaseListener.onInAppPurchaseFinished(new InAppPurchaseResult(mService, getPackageName(), resultCode, mAd.productId(), data));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mConnection != null) {
			unbindService(mConnection);
		}
		mAd.closed();
	}
}
