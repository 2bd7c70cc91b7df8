/*
 * Stand-in for the ValuePotion ad and analytics service (it can't be had here): it keeps every
 * call with its values as a line in `events` for a run to show, and answers an ad request with a
 * plain placeholder ad, handed to the request's listener on the main thread.
 */
package com.valuepotion.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valuepotion.sdk.ad.Ad;
import com.valuepotion.sdk.ad.AdRequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ValuePotion {
	public static final List<String> events = new ArrayList<String>();
	private static ValuePotion instance;

	public interface ValuePotionListener {
		void onRequestedReward(ValuePotion vp, String placement, ArrayList<VPReward> rewards);

		void onRequestedPurchase(ValuePotion vp, String placement, VPPurchase purchase);

		void onRequestedOpen(ValuePotion vp, String placement, String url);

		void onReadyToOpenInterstitial(ValuePotion vp, String placement);

		void onFailedToOpenInterstitial(ValuePotion vp, String placement, String err);

		void onFailedToCacheInterstitial(ValuePotion vp, String placement, String err);

		void onCompleteConversion(ValuePotion vp, String placement);

		void onClosedInterstitial(ValuePotion vp, String placement);

		void onCachedInterstitial(ValuePotion vp, String placement);
	}

	public static void init(Context context, String clientId, String secretKey) {
		instance = new ValuePotion();
		note("init " + clientId);
	}

	/**
	 * Only notes the sender id; no GCM registration is made and no push token comes of it.
	 */
	public static void initGCM(Context context, String senderId) {
		note("initGCM " + senderId);
	}

	public static ValuePotion getInstance() {
		return instance;
	}

	public void trackPurchaseEvent(String eventName, double revenueAmount, String currency, String orderId, String productId) {
		note("trackPurchaseEvent " + eventName + " " + revenueAmount + " " + currency + " " + orderId + " " + productId);
	}

	public void trackEvent(String eventName) {
		note("trackEvent " + eventName);
	}

	public void trackEvent(String eventName, double value) {
		note("trackEvent " + eventName + " " + value);
	}

	public void trackEvent(String category, String eventName, String label, double value) {
		note("trackEvent " + category + " " + eventName + " " + label + " " + value);
	}

	public static void setUserId(String userId) {
		note("setUserId " + userId);
	}

	public static void setUserServerId(String serverId) {
		note("setUserServerId " + serverId);
	}

	public static void setUserBirth(String birth) {
		note("setUserBirth " + birth);
	}

	public static void setUserGender(String gender) {
		note("setUserGender " + gender);
	}

	public static void setUserLevel(int level) {
		note("setUserLevel " + level);
	}

	public static void setUserFriends(int friends) {
		note("setUserFriends " + friends);
	}

	public static void setUserAccountType(String accountType) {
		note("setUserAccountType " + accountType);
	}

	public void setInterstitialPlacement(Activity activity, String placement) {
		note("setInterstitialPlacement " + placement);
	}

	public void cacheEndingInterstitial(Activity activity) {
		note("cacheEndingInterstitial");
	}

	/**
	 * Always answers with one placeholder ad through adPrepared, so adNotFound is never called and
	 * the app's no-ad path never runs here.
	 */
	public void requestAd(final AdRequestOptions options) {
		note("requestAd " + options.getPlacement() + " " + options.getDimension());
		final AdContainer container = new AdContainer();
		container.add(new Ad(options.getPlacement(), options.getDimension()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				options.getListener().adPrepared(container);
			}
		});
	}

	private static void note(String event) {
		events.add(event);
		Log.i("ValuePotion", event);
		System.out.println("valuepotion: " + event);
	}
}
