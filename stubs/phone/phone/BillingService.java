/*
 * Stand-in for the phone's Play billing service (the store app's in-app billing v3, bound with
 * "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"). It keeps
 * the purchases it sold, answers owned items, product details, buy intents and consumes. It answers
 * unpaid: its buy screen (answerPurchase) ends a purchase cancelled unless a test has set
 * paidSigningKey, and then the purchase is paid and signed with that key (SHA1withRSA over the
 * purchase JSON), which the test holds the public half of.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

public class BillingService extends Service {
	public static final String ACTION_BUY = "phone.BillingService.BUY";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** Set by tests alone: purchases are then paid and signed with this key. */
	public static PrivateKey paidSigningKey = null;

	/** The purchases sold and not consumed: token to purchase JSON, and to its signature. */
	static final Map<String, String> owned = new LinkedHashMap<String, String>();
	static final Map<String, String> signatures = new LinkedHashMap<String, String>();

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add(json("productId", sku, "type", type, "title", sku, "price", "$0.99"));
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle answer = new Bundle();
			if (ownedSkus().contains(sku)) {
				answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
				return answer;
			}
			Intent buy = new Intent(ACTION_BUY);
			buy.putExtra("packageName", packageName);
			buy.putExtra("productId", sku);
			buy.putExtra("developerPayload", developerPayload);
			answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ownedSkus());
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures.values()));
			return answer;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			signatures.remove(purchaseToken);
			return owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Makes this service what a bind of the Play billing intent reaches, with nothing sold yet. */
	public static void install(Application app) {
		owned.clear();
		signatures.clear();
		IBinder service = Robolectric.setupService(BillingService.class).onBind(null);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", BillingService.class.getName()), service);
	}

	/**
	 * The store's buy screen for the buy intent that buyer last started for a result: it hands
	 * buyer the result as the phone would, cancelled (unpaid) unless paidSigningKey is set.
	 */
	public static void answerPurchase(Activity buyer) throws Exception {
		ShadowActivity.IntentSenderRequest request = shadowOf(buyer).getLastIntentSenderRequest();
		Intent data = new Intent();
		if (paidSigningKey == null) {
			data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
			shadowOf(buyer).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, data);
			return;
		}
		Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		String token = UUID.randomUUID().toString();
		String purchase = json("orderId", "GPA." + token.substring(0, 8), "packageName", buy.getStringExtra("packageName"),
				"productId", buy.getStringExtra("productId"), "purchaseTime", System.currentTimeMillis(),
				"developerPayload", buy.getStringExtra("developerPayload"), "purchaseToken", token);
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(paidSigningKey);
		signer.update(purchase.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(token, purchase);
		signatures.put(token, signature);
		data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", purchase);
		data.putExtra("INAPP_DATA_SIGNATURE", signature);
		shadowOf(buyer).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
	}

	static ArrayList<String> ownedSkus() {
		ArrayList<String> skus = new ArrayList<String>();
		for (String purchase : owned.values()) {
			try {
				skus.add(new JSONObject(purchase).getString("productId"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return skus;
	}

	static String json(Object... namesAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				o.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}
}
