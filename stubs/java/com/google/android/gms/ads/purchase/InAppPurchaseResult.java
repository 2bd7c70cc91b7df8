/*
 * Stand-in for Google Mobile Ads' in-app purchase result: how the Play purchase of the ad's product
 * ended (the purchase screen's result code and data); finishing it consumes the purchase at the
 * Play billing service.
 */
package com.google.android.gms.ads.purchase;

import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

public class InAppPurchaseResult {
	private final IInAppBillingService mService;
	private final String mPackageName;
	private final int mResultCode;
	private final String mProductId;
	private final Intent mPurchaseData;

	public InAppPurchaseResult(IInAppBillingService service, String packageName, int resultCode, String productId, Intent purchaseData) {
		mService = service;
		mPackageName = packageName;
		mResultCode = resultCode;
		mProductId = productId;
		mPurchaseData = purchaseData;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public String getProductId() {
		return mProductId;
	}

	public Intent getPurchaseData() {
		return mPurchaseData;
	}

	public void finishPurchase() {
		try {
			String token = new JSONObject(mPurchaseData.getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
			mService.consumePurchase(3, mPackageName, token);
		} catch (Exception e) {
			Log.e("Ads", "finishing the purchase failed", e);
		}
	}
}
