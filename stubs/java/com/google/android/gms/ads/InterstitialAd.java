/*
 * Stand-in for Google Mobile Ads' interstitial ad: loading always gets a plain placeholder ad
 * (there is no ad network here), told to the listener on the main thread; showing it opens
 * AdActivity, and closing that tells the listener. With purchase params set it is an in-app
 * purchase ad: it offers the product its ad unit names after the last '/' (the console ties the
 * product to the unit), bought through the phone's Play billing service (see AdActivity).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

public class InterstitialAd {
	private final Context mContext;
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded = false;
	AdRequest mRequest;
	PlayStorePurchaseListener mPurchaseListener;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void setPlayStorePurchaseParams(PlayStorePurchaseListener listener, String publicKey) {
		mPurchaseListener = listener;
	}

	public void loadAd(final AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mRequest = request;
				mLoaded = true;
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		AdActivity.showing = this;
		mContext.startActivity(new Intent(mContext, AdActivity.class));
	}

	String productId() {
		return mAdUnitId.substring(mAdUnitId.lastIndexOf('/') + 1);
	}

	void closed() {
		if (mAdListener != null) {
			mAdListener.onAdClosed();
		}
	}
}
