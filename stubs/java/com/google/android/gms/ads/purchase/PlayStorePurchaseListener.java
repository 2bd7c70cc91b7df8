/*
 * Stand-in for Google Mobile Ads' in-app purchase listener: asked whether the ad's product may be
 * bought, and told how the purchase ended.
 */
package com.google.android.gms.ads.purchase;

public interface PlayStorePurchaseListener {

	boolean isValidPurchase(String sku);

	void onInAppPurchaseFinished(InAppPurchaseResult result);
}
