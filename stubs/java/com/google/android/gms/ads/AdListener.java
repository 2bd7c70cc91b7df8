/*
 * Stand-in for Google Mobile Ads' ad listener: the callbacks an ad makes; each does nothing unless
 * the app overrides it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
