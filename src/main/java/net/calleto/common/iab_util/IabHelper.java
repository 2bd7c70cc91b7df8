/*
 * Drives every billing call through the bound service in mService, so startSetup must have
 * reported success before any query, purchase or consume is made. Queries and consumes run on a
 * thread of their own and post their results through mHandler. A purchase is started by
 * launchPurchaseFlow and ends when the host activity passes its result to handleActivityResult,
 * which matches the stored request code and listener. A purchase, owned or new, is accepted only
 * after verifyPurchase checks it against mSignatureBase64, and dispose unbinds and drops the
 * service, the connection and the pending listener.
 */
package net.calleto.common.iab_util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing (v3) over the Play billing service: binds it, queries what is owned, runs a
 * purchase through the store's buy screen, checks the purchase's signature with the app's public
 * key (X.509, Base64; SHA1withRSA over the purchase JSON) and consumes purchases. Listeners are
 * called on the main thread.
 */
public class IabHelper {
	/**
	 * The service's success code. IabResult.isSuccess compares against it, and a purchase result
	 * with no RESPONSE_CODE extra counts as this value.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * The helper's own failure codes, each negative, travel in IabResult just as the service's
	 * codes do; isSuccess is false for all of them.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_BILLING_UNAVAILABLE = -1006;

	/**
	 * The billing API version passed on every service call; startSetup asks the service whether
	 * this version supports in-app items.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String TAG = "IabHelper";

	/**
	 * The application context, which binds and unbinds the service and supplies the package name
	 * for each call.
	 */
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Set when the service connects and cleared on disconnect or dispose; it stays null until
	 * startSetup's connection arrives.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * The request code and listener of the one purchase in flight. handleActivityResult ignores a
	 * result whose code differs, and also any result that arrives when no listener is pending.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Posts the results of the worker threads to the main thread, where the listeners run.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Keeps the application context rather than ctx itself, so the service binding does not depend
	 * on the caller's activity.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Reports through the listener in one of two ways. When binding fails, it reports
	 * IABHELPER_BILLING_UNAVAILABLE at once. Otherwise it reports from onServiceConnected, with
	 * the service's isBillingSupported answer or with IABHELPER_REMOTE_EXCEPTION.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing supported: " + response);
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing not supported."));
			}

			// The connection stays bound, so when the service reconnects onServiceConnected runs
			// again and reports to the listener again.
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limits the bind to the store package, so the intent cannot resolve to another app's
		// service.
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that was never made.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * The listener always receives inv, even on failure. When an exception stops queryInventory
	 * part way, inv holds whatever purchases were added before it.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryInventory(inv, querySkuDetails, moreSkus);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the calling thread and blocks on the service. It fills inv in two steps: owned
	 * purchases first, then, when querySkuDetails is set, the details of moreSkus. An error code
	 * from either step returns at once and keeps what was already added.
	 */
	IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException {
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Error refreshing inventory (querying owned items).");
		}
		// The two lists run in parallel: the signature at index i belongs to the purchase data at
		// index i.
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		for (int i = 0; i < data.size(); i++) {
			// A purchase whose signature fails is left out of inv and only logged, so the caller
			// sees that item as not owned.
			if (verifyPurchase(data.get(i), signatures.get(i))) {
				Purchase purchase = new Purchase(data.get(i), signatures.get(i));
				// Keyed by product id, so of two owned purchases of one sku only the later one in
				// list order is kept.
				inv.mPurchaseMap.put(purchase.getSku(), purchase);
			} else {
				logDebug("Owned purchase with a bad signature: " + data.get(i));
			}
		}
		if (querySkuDetails) {
			Bundle query = new Bundle();
			// moreSkus must not be null when querySkuDetails is set; it is copied into the
			// ArrayList that the bundle needs.
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
			Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
			response = details.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying prices of items).");
			}
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				// Details are stored as their raw JSON, keyed by the productId inside it. A
				// malformed entry throws JSONException, which queryInventoryAsync turns into
				// IABHELPER_BAD_RESPONSE.
				inv.mSkuDetailsMap.put(new JSONObject(json).getString("productId"), json);
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * The service call runs on the caller's thread, and act must be the activity whose
	 * onActivityResult forwards to handleActivityResult. A failure before the buy screen opens
	 * goes straight to the listener, which is then not stored.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// Stored before the buy screen starts, so the result that comes back can be matched in
			// handleActivityResult. A second launch before that result replaces the first
			// listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The buy screen's result comes back to act under requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Returns false when the result is not for the pending purchase, so the caller can handle it
	 * elsewhere. The checks run in order: cancelled screen, service error, signature, then parsing
	 * the purchase JSON. For example, resultCode RESULT_OK with RESPONSE_CODE 1 reports response 1
	 * and no purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any listener call, so the same result passed in twice is handled only
		// once.
		mPurchaseListener = null;
		// A null intent gives IABHELPER_BAD_RESPONSE, while an intent without RESPONSE_CODE counts
		// as success.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// Any result code other than RESULT_OK is reported as a user cancel, whatever the response
		// code says.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			logDebug("Purchase data: " + purchaseData + ", signature: " + dataSignature);
			if (!verifyPurchase(purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			} else {
				try {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, dataSignature));
				} catch (JSONException e) {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				}
			}
		}
		return true;
	}

	/**
	 * purchase.mToken identifies the purchase to the service. The listener gets the same purchase
	 * back on the main thread, together with the result.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/**
	 * Can be called again: a second call finds mServiceConn null and only clears the fields.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Builds the public key from mSignatureBase64 on every call. Any exception, such as a null
	 * signature or bad Base64, is logged and counts as an invalid signature.
	 */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature check failed: " + e);
			return false;
		}
	}

	/**
	 * Logs only after enableDebugLogging(true).
	 */
	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
