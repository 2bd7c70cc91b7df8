/*
 * Robolectric tests of the game activity's AdMob interstitial, banner and in-app-purchase ads,
 * Google Play billing and face-picture upload, judged by the strings recorded in
 * Cocos2dxLuaJavaBridge.calls plus toasts, dialogs and started intents. startGame clears those
 * calls and the paid signing key, installs BillingService on the application and builds a fresh
 * guagua. A purchase answered while paidSigningKey is null comes back as cancelled; signed with
 * STORE_KEYS' private half it passes the check against PUBLIC_KEY, while another pair's key fails
 * it.
 */
package net.calleto.handgame.myacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evtator.warship.R;
import com.google.android.gms.ads.AdActivity;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.BillingService;
import phone.FaceServer;
import phone.Servers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * One RSA pair for the whole class; its public half, Base64 on a single line, is the key
	 * GoogleIAB_Init checks signatures against.
	 */
	private static final KeyPair STORE_KEYS = keys();
	private static final String PUBLIC_KEY = Base64.encodeToString(STORE_KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
	/**
	 * Products GoogleIAB_Init is told to consume, so a verified coin50 purchase is followed by a
	 * consume report.
	 */
	private static final String[] CONSUMABLES = { "coin50", "coin100" };
	private Application app;
	private guagua game;

	@Before
	public void startGame() {
		Cocos2dxLuaJavaBridge.calls.clear();
		BillingService.paidSigningKey = null;
		app = RuntimeEnvironment.getApplication();
		BillingService.install(app);
		game = newGame();
	}

	@Test
	public void interstitialLoadsShowsAndLoadsAgainWhenClosed() {
		guagua.GoogleAdmob_InitInterstitial("ca-app-pub-0/interstitial");
		// Loading completes in posted work, so the looper is idled before isLoaded is read.
		idle();
		assertTrue(guagua.mInterstitialAd.isLoaded());
		guagua.GoogleAdmob_ShowInterstitial();
		idle();
		// Showing uses up the loaded ad; a new load is expected once the ad activity closes,
		// played here by pausing, stopping and destroying it.
		assertFalse(guagua.mInterstitialAd.isLoaded());
		ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, next(AdActivity.class)).setup();
		ad.pause().stop().destroy();
		idle();
		assertTrue(guagua.mInterstitialAd.isLoaded());
	}

	@Test
	public void bannerShowsAtEachPosition() {
		// Position code with the window gravity expected for it; code 0 is expected to fall back
		// to BOTTOM like code 2.
		int[][] positionsAndGravities = { { 1, Gravity.TOP }, { 2, Gravity.BOTTOM }, { 3, Gravity.LEFT }, { 4, Gravity.RIGHT }, { 0, Gravity.BOTTOM } };
		for (int[] position : positionsAndGravities) {
			// A new game each round, so the latest popup belongs to this round's banner.
			newGame();
			guagua.GoogleAdmob_ShowBanner("ca-app-pub-0/banner", 320, 50, position[0], 4);
			idle();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			assertEquals(position[1], ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).gravity);
			ViewGroup adView = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
			// The banner view inside the popup holds exactly one child.
			assertEquals(1, adView.getChildCount());
		}
	}

	@Test
	public void iapAdSellsItsProductAndHandsThePurchaseToLua() throws Exception {
		BillingService.paidSigningKey = STORE_KEYS.getPrivate();
		guagua.GoogleAdmob_InitIAP("ca-app-pub-0/coin100");
		// Products and order ids are comma lists matched by position, so the ad's coin100 goes
		// with order-2.
		guagua.GoogleAdmob_LoadIAP("coin50,coin100", "order-1,order-2");
		idle();
		// Loading reports to Lua first, as the first recorded call.
		assertEquals("admob_iap_result([\"onAdLoaded\"])", Cocos2dxLuaJavaBridge.calls.get(0));
		assertTrue(guagua.GoogleAdmob_IsIAPLoaded());
		guagua.GoogleAdmob_ShowIAP();
		idle();
		ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, next(AdActivity.class)).setup();
		idle();
		// Signed with STORE_KEYS, the answered purchase passes verification and is handed on.
		BillingService.answerPurchase(ad.get());
		// Lua gets the product, its order id, then the purchase JSON.
		assertTrue(lua("google_iab_verify_purchase").startsWith("google_iab_verify_purchase([\"coin100\",\"order-2\",\"{"));
		assertTrue(game.isValidPurchase("coin100"));
		ad.pause().stop().destroy();
		assertEquals("admob_iap_result([\"onAdClosed\"])", lua("admob_iap_result([\"onAdClosed"));
	}

	@Test
	public void paidPurchaseIsVerifiedByLuaAndConsumed() throws Exception {
		BillingService.paidSigningKey = STORE_KEYS.getPrivate();
		game.GoogleIAB_Init(PUBLIC_KEY, CONSUMABLES);
		idle();
		// 10001 is the request code and payload-7 the payload, which comes back to Lua as the
		// second argument.
		game.GoogleIAB_BuyItem("coin50", 10001, "payload-7");
		BillingService.answerPurchase(game);
		assertTrue(lua("google_iab_verify_purchase").startsWith("google_iab_verify_purchase([\"coin50\",\"payload-7\",\"{"));
		// coin50 is listed in CONSUMABLES, so after verification it is consumed and Lua is told.
		assertEquals("google_iab_consume_suc([\"coin50\"])", lua("google_iab_consume_suc"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void faceUploadKeepsThePictureAndTellsLua() throws Exception {
		Servers.start();
		FaceUtil face = openFaceDialog();
		Intent pick = shadowOf(face).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Five bytes served by the content resolver for the picked uri; the same bytes must reach
		// FaceServer.
		byte[] picture = { (byte) 0xff, (byte) 0xd8, 1, 2, 3 };
		Uri uri = Uri.parse("content://phone.gallery/pictures/7");
		shadowOf(face.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		shadowOf(face).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Status 0, the stored file name and its address, with slashes escaped as in JSON.
		assertEquals("face_dialog_result([0,\"tom.jpeg\",\"http:\\/\\/localhost:18080\\/face\\/files\\/tom.jpeg\"])", lua("face_dialog_result"));
		assertArrayEquals(picture, FaceServer.pictures.get("tom.jpeg"));
		assertTrue(face.isFinishing());
	}

	// error paths

	@Test
	public void withoutBillingSetupBuyingShowsTheTip() {
		// With the billing service unbindable, IAB setup cannot connect.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		game.GoogleIAB_Init(PUBLIC_KEY, CONSUMABLES);
		idle();
		game.GoogleIAB_BuyItem("coin50", 10001, "payload-7");
		idle();
		assertEquals(game.getString(R.string.soft_iab_fail_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getLastIntentSenderRequest());
	}

	@Test
	public void unpaidOrBadlySignedPurchaseIsComplainedAboutAndNotHandedToLua() throws Exception {
		game.GoogleIAB_Init(PUBLIC_KEY, CONSUMABLES);
		idle();
		game.GoogleIAB_BuyItem("coin50", 10001, "payload-7");
		BillingService.answerPurchase(game);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing: IabResult: User canceled."));
		// A key from another pair signs this purchase, so the check against PUBLIC_KEY fails.
		BillingService.paidSigningKey = keys().getPrivate();
		game.GoogleIAB_BuyItem("coin50", 10001, "payload-7");
		BillingService.answerPurchase(game);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing: IabResult: Signature verification failed."));
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}

	@Test
	public void unpaidIapAdPurchaseIsNotHandedToLua() throws Exception {
		guagua.GoogleAdmob_InitIAP("ca-app-pub-0/coin100");
		guagua.GoogleAdmob_LoadIAP("coin100", "order-2");
		idle();
		guagua.GoogleAdmob_ShowIAP();
		idle();
		AdActivity ad = Robolectric.buildActivity(AdActivity.class, next(AdActivity.class)).setup().get();
		idle();
		BillingService.answerPurchase(ad);
		assertTrue(ad.isFinishing());
		// The one recorded call comes from loading; the unpaid purchase adds none and the ad
		// activity finishes.
		assertEquals(1, Cocos2dxLuaJavaBridge.calls.size());
	}

	@Test
	public void cancelledFacePickHandsBackAFailure() throws Exception {
		FaceUtil face = openFaceDialog();
		shadowOf(face).receiveResult(shadowOf(face).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		idle();
		// A cancelled pick reports -1 with empty name and address.
		assertEquals("face_dialog_result([-1,\"\",\"\"])", lua("face_dialog_result"));
		assertTrue(face.isFinishing());
	}

	private FaceUtil openFaceDialog() {
		guagua.showFaceDialog("http://localhost:18080/face/upload", "tom");
		idle();
		Intent open = next(FaceUtil.class);
		assertEquals("http://localhost:18080/face/upload", open.getStringExtra("url"));
		assertEquals("tom", open.getStringExtra("username"));
		return Robolectric.buildActivity(FaceUtil.class, open).setup().get();
	}

	private static guagua newGame() {
		// actInstance is cleared before building so no earlier game is left in the static.
		guagua.actInstance = null;
		return Robolectric.buildActivity(guagua.class).setup().get();
	}

	private Intent next(Class<? extends Activity> activity) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first call of a Lua function starting with prefix, waiting for background work. */
	private static String lua(String prefix) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about five seconds; on giving up it returns none: plus the
		// prefix, so a failed equals or startsWith shows what was sought.
		for (int i = 0; i < 250; i++) {
			idle();
			for (String call : Cocos2dxLuaJavaBridge.calls) {
				if (call.startsWith(prefix)) {
					return call;
				}
			}
			Thread.sleep(20);
		}
		return "none: " + prefix;
	}

	private static KeyPair keys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			// Wraps the checked exception so the static field initializer can call this.
			throw new IllegalStateException(e);
		}
	}
}
