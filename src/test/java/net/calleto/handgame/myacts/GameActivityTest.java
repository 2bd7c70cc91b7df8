/*
 * Robolectric tests of the Java side of the game activity guagua: start-up registration,
 * ValuePotion and push calls, shake and GPS reports, the embedded WebView, toasts and order ids,
 * Play Store and settings intents, permissions, and Hardware's brightness, Wi-Fi and vibrate
 * helpers. startGame clears the recorded Lua calls and the three static SDK listeners, runs
 * Start.phoneUp(false), then builds a fresh guagua. Results for Lua are read from
 * Cocos2dxLuaJavaBridge.calls and the SDKs' calls from their recorded event lists, idling the main
 * looper first because the game posts work there. find walks the content view tree.
 */
package net.calleto.handgame.myacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.tencent.android.tpush.XGPushManager;
import com.valuepotion.sdk.VPAdView;
import com.valuepotion.sdk.ValuePotion;

import java.util.Arrays;

import net.calleto.common.MyReceiver;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import phone.Start;

import th.zenbeno.loginsdk.LoginSDKListener;
import th.zenbeno.loginsdk.VerifiedAccountListener;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private guagua game;

	@Before
	public void startGame() throws Exception {
		Cocos2dxLuaJavaBridge.calls.clear();
		// Nulled before the game is built, so the first test's listener checks can only pass if
		// this guagua sets them again.
		LoginSDKListener.mLoginListener = null;
		LoginSDKListener.mRegisListener = null;
		VerifiedAccountListener.mVerifiedListener = null;
		Start.phoneUp(false);
		game = Robolectric.buildActivity(guagua.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so posted calls are recorded; with no call at all, get(-1) throws.
	 */
	private static String lastLua() {
		idle();
		return Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1);
	}

	private <T extends View> T find(Class<T> type) {
		return find((ViewGroup) game.findViewById(android.R.id.content), type);
	}

	/**
	 * Depth-first in child order: a child is tested before its descendants, which are searched
	 * before the next sibling; null when nothing matches.
	 */
	private static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			T inner = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	@Test
	public void startSetsUpTheServicesTheReceiverTheShakeDetectorAndTheLoginListeners() {
		// Each SDK records its calls as strings; the test looks for the init entries among them.
		assertTrue(ValuePotion.events.contains("initGCM YOUR_GCM_SENDER_ID"));
		assertTrue(JPushInterface.events.contains("init " + JPushInterface.getRegistrationID(game)));
		// The last JPush event is the resume for guagua, so it comes after init.
		assertEquals("onResume guagua", JPushInterface.events.get(JPushInterface.events.size() - 1));
		boolean registered = false;
		// |= keeps the flag true once any registered receiver is a MyReceiver.
		for (ShadowApplication.Wrapper wrapper : shadowOf(game.getApplication()).getRegisteredReceivers()) {
			registered |= wrapper.getBroadcastReceiver() instanceof MyReceiver;
		}
		assertTrue(registered);
		assertTrue(guagua.m_shakeDetector != null);
		// An enclosing class of guagua means each listener is a nested or anonymous class declared
		// inside the game activity.
		assertSame(guagua.class, LoginSDKListener.mLoginListener.getClass().getEnclosingClass());
		assertSame(guagua.class, LoginSDKListener.mRegisListener.getClass().getEnclosingClass());
		assertSame(guagua.class, VerifiedAccountListener.mVerifiedListener.getClass().getEnclosingClass());
	}

	@Test
	public void valuePotionCallsReachTheServiceAndTheBannerShowsAPlaceholderAd() {
		// Only events recorded after this index are compared, leaving out those from start-up.
		int from = ValuePotion.events.size();
		game.addVpPurchase("order1", "coin_100", "4.99", "USD");
		game.addVpEvent("open_shop");
		game.addVpEvent("win", "3");
		game.addVpEvent("win", "3", "battle", "boss");
		game.enterVpGame("role7", 12, "s2", "1990-01-01", "guest", "m", 5);
		game.vpLvChange(13);
		game.vpDisplayingCampaign("ending");
		game.vpPreCachingAds();
		game.vpBannerAds("lobby");
		idle();
		// Values are recorded as floats, so 3 becomes 3.0; the four-argument event records its
		// third, first and fourth arguments, then the value; enterVpGame fans out to seven setters
		// in an order that differs from its argument order; the ending placement also caches an
		// interstitial, and the banner request adds a _320x100 size.
		assertEquals(Arrays.asList("trackPurchaseEvent purchase_coin 4.99 USD order1 coin_100", "trackEvent open_shop",
				"trackEvent win 3.0", "trackEvent battle win boss 3.0", "setUserId role7", "setUserServerId s2",
				"setUserBirth 1990-01-01", "setUserGender m", "setUserLevel 12", "setUserFriends 5",
				"setUserAccountType guest", "setUserLevel 13", "setInterstitialPlacement ending",
				"cacheEndingInterstitial", "requestAd lobby _320x100"), ValuePotion.events.subList(from, ValuePotion.events.size()));
		// The VPAdView found in the layout shows AD followed by the placement.
		assertEquals("AD lobby", find(VPAdView.class).getText().toString());
	}

	@Test
	public void localPushesAndTagsReachBothPushServices() {
		assertFalse(game.getJPushRegId().isEmpty());
		assertEquals(JPushInterface.getRegistrationID(game), game.getJPushRegId());
		// xg sends to XGPushManager and jg to JPushInterface; the date and time arrive as separate
		// strings.
		game.addLocalPush("xg", "Fleet", "Come back", "2025", "01", "02", "08", "30");
		game.addLocalPush("jg", "Fleet", "Come back", "2025", "01", "02", "08", "30");
		// XG records them as yyyyMMdd HH:mm, JPush as a full timestamp with seconds set to 00.
		assertEquals("20250102 08:30 Fleet: Come back", XGPushManager.localNotifications.get(XGPushManager.localNotifications.size() - 1).toString());
		assertEquals("12345679 builder 0 at 2025-01-02 08:30:00 Fleet: Come back",
				JPushInterface.localNotifications.get(JPushInterface.localNotifications.size() - 1).toString());
		// One call clears the local notifications of both services.
		game.clearLocalPushes();
		assertTrue(XGPushManager.localNotifications.isEmpty() && JPushInterface.localNotifications.isEmpty());
		// Tags are checked on XGPushManager only.
		game.setPushTag("vip");
		assertTrue(XGPushManager.tags.contains("vip"));
		game.delPushTag("vip");
		assertFalse(XGPushManager.tags.contains("vip"));
	}

	/** Robolectric hands broadcasts only to receivers registered in code; the phone also hands them to the manifest's. */
	private void broadcastAsThePhone(Intent intent) throws Exception {
		// Each receiver is created by its class name, which needs a public no-argument
		// constructor, and gets onReceive with the application context on this thread.
		for (ResolveInfo receiver : game.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(game.getApplicationContext(), intent);
		}
	}

	@Test
	public void pushMessageIsShownAsANotificationThatOpensTheApp() throws Exception {
		Robolectric.buildActivity(mainActivity.class).setup();
		// Title and message travel as extras under guagua's keys.
		broadcastAsThePhone(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(game.getPackageName())
				.putExtra(guagua.KEY_TITLE, "Fleet").putExtra(guagua.KEY_MESSAGE, "Come back"));
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message is posted under notification id 1234, with the extras as title and text.
		Notification notification = shadowOf(manager).getNotification(1234);
		assertEquals("Fleet", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent wraps one that starts mainActivity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(mainActivity.class.getName(), open.getComponent().getClassName());
		// The opened broadcast itself starts mainActivity.
		broadcastAsThePhone(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(game.getPackageName()));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(mainActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void startGetsTheXgTokenAndTheJPushIdOnceTheGameIsUp() {
		Robolectric.buildActivity(mainActivity.class).setup();
		String registered = "";
		for (String event : XGPushManager.events) {
			// Keeps the token of the last registerPush event, or empty when there is none, which
			// must equal what mainActivity reports.
			registered = event.startsWith("registerPush ") ? event.substring("registerPush ".length()) : registered;
		}
		assertEquals(registered, mainActivity.getXgPushRegisterationID());
		assertEquals(JPushInterface.getRegistrationID(game), mainActivity.getJPushRegisterationID());
	}

	@Test
	public void aShakeIsReportedToLuaOnceWithinTheGivenTime() {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 1000 is the time window within which repeated shaking counts once.
		game.startSensor(1000);
		assertTrue(shadowOf(sensors).hasListener(guagua.m_shakeDetector, accelerometer));
		// A reading at rest, then two hard swings along x in opposite directions.
		for (float[] values : new float[][] { { 0, 0, 9.8f }, { 30, 5, 9.8f }, { -30, 5, 9.8f } }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
		}
		idle();
		// Exactly one report, with no arguments, for both swings.
		assertEquals(Arrays.asList("shake_result([])"), Cocos2dxLuaJavaBridge.calls);
		game.endSensor();
		// endSensor unregisters the detector from every sensor.
		assertFalse(shadowOf(sensors).hasListener(guagua.m_shakeDetector));
	}

	@Test
	public void gpsPermissionStatusGoesToLua() {
		game.checkGpsPermission();
		// 1002 is the request code onRequestPermissionsResult is called back with.
		assertEquals(1002, shadowOf(game).getLastRequestedPermission().requestCode);
		String[] coarse = { Manifest.permission.ACCESS_COARSE_LOCATION };
		// Each result goes straight to Lua, denied as false and granted as true.
		game.onRequestPermissionsResult(1002, coarse, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("sendGpsPermissionStatus([false])", lastLua());
		game.onRequestPermissionsResult(1002, coarse, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("sendGpsPermissionStatus([true])", lastLua());
		// Once the permission is held, checkGpsPermission reports true at once, as a single call.
		shadowOf(game.getApplication()).grantPermissions(coarse);
		Cocos2dxLuaJavaBridge.calls.clear();
		game.checkGpsPermission();
		assertEquals(Arrays.asList("sendGpsPermissionStatus([true])"), Cocos2dxLuaJavaBridge.calls);
	}

	@Test
	public void gpsPositionGoesToLuaAndZeroWhenThereIsNone() {
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		game.getGpsPosition();
		// With no last known location the position reads 0.0,0.0.
		assertEquals("sendGpsPosition([\"0.0,0.0\"])", lastLua());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(13.75);
		location.setLongitude(100.5);
		LocationManager locations = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		game.getGpsPosition();
		// Latitude then longitude, joined by a comma in Java's double formatting.
		assertEquals("sendGpsPosition([\"13.75,100.5\"])", lastLua());
	}

	@Test
	public void webViewIsPlacedLoadsItsUrlAndIsRemoved() {
		// Left, top, width and height become the margins and size of LinearLayout params.
		game.displayWebView(10, 20, 300, 200);
		idle();
		WebView web = find(WebView.class);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		// The address is loaded into that same view.
		game.updateURL("http://localhost:18080/notice");
		idle();
		assertEquals("http://localhost:18080/notice", shadowOf(web).getLastLoadedUrl());
		game.removeWebView();
		idle();
		assertNull(find(WebView.class));
	}

	@Test
	public void messagesAreToastedAndOrderIdsAreFresh() {
		game.ToastMsg("Saved");
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// showSysMsgBox also ends in a toast.
		game.showSysMsgBox("Bag full");
		idle();
		assertEquals("Bag full", ShadowToast.getTextOfLatestToast());
		String orderId = guagua.getRandomOrderId();
		// An 8-4-4-4-12 lower-case hex id in UUID layout; two calls must differ.
		assertTrue(orderId.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertNotEquals(orderId, guagua.getRandomOrderId());
	}

	@Test
	public void ratingOpensThePlayStoreAppOrElseItsWebPage() {
		// With no app answering the market: link, rating falls back to the store's web page.
		game.OpenGooglePlayRating();
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.evtator.warship"), web.getData());
		Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evtator.warship"));
		// Once a store app resolves the market intent, the same call targets that app's package
		// with the market uri.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(rate, resolveInfo("com.android.vending", "Store"));
		game.OpenGooglePlayRating();
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals("com.android.vending", store.getComponent().getPackageName());
		assertEquals(rate.getData(), store.getData());
	}

	/**
	 * Only the fields the package manager needs to resolve an intent to a named component in a
	 * package.
	 */
	private static ResolveInfo resolveInfo(String packageName, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		return info;
	}

	@Test
	public void settingsPageOpensOnlyWhenThePhoneHasOne() {
		// Nothing resolves the details intent yet, so no activity is started.
		guagua.jumpSettingActivity();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:com.evtator.warship"));
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(settings, resolveInfo("com.android.settings", "Details"));
		guagua.jumpSettingActivity();
		// After it resolves, the page is started for a result with the app's package uri.
		assertEquals(settings.getData(), shadowOf(game).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void phoneStatePermissionIsCheckedAndAskedFor() {
		assertFalse(game.hasPermissionGetPhoneState());
		game.beginGetPermissionAtRuntimeForAndroidM();
		assertEquals(1234, shadowOf(game).getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Granting outside the activity is enough for the check to turn true.
		assertTrue(game.hasPermissionGetPhoneState());
	}

	@Test
	public void brightnessIsReadSwitchedSetForTheWindowAndSaved() {
		ContentResolver resolver = game.getContentResolver();
		// A system brightness of 100 reads back unchanged as a float.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
		assertEquals(100f, Hardware.getScreenBrightness(), 0f);
		Hardware.startAutoBrightness();
		assertTrue(Hardware.isAutoBrightness());
		Hardware.stopAutoBrightness();
		assertFalse(Hardware.isAutoBrightness());
		Hardware.setBrightness(51);
		// 51 on the 0 to 255 scale becomes a window brightness of 51 / 255 = 0.2.
		assertEquals(0.2f, game.getWindow().getAttributes().screenBrightness, 0.001f);
		Hardware.saveBrightness(200);
		// saveBrightness writes the system setting, so 200 is what getScreenBrightness reads next.
		assertEquals(200f, Hardware.getScreenBrightness(), 0f);
	}

	@Test
	public void wifiStateAndScanListAndDisabledWhenOff() {
		Context app = game.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi counts as active only once this NetworkInfo is connected.
		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		assertFalse(Hardware.isWiFiActive());
		shadowOf(wifiInfo).setConnectionStatus(NetworkInfo.State.CONNECTED);
		assertTrue(Hardware.isWiFiActive());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ScanResult harbour = ShadowScanResult.newInstance("Harbour", "00:11:22:33:44:55", "[WPA2]", -50, 2412);
		shadowOf(wifi).setScanResults(Arrays.asList(harbour));
		wifi.setWifiEnabled(true);
		// Each scan result is its toString plus a newline; with Wi-Fi off the text wifi disabled
		// replaces the list.
		assertEquals(harbour + "\n", Hardware.getWiFiScanList());
		wifi.setWifiEnabled(false);
		assertEquals("wifi disabled", Hardware.getWiFiScanList());
	}

	@Test
	public void vibrateRunsTheVibratorForTheGivenTime() {
		// The vibrator runs for the given 300 ms.
		Hardware.vibrate(300);
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}
}
