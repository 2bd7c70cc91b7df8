/*
 * Robolectric tests that drive the login SDK screens from the game activity against the account
 * server at AccountServer.BASE. Each test opens the login activity through the game's sdkLogin,
 * switches the view pager to a page, fills the PageFragment fields and clicks. It then polls until
 * the expected Lua bridge call, toast or server state appears. Calls that reach Lua are recorded
 * as strings in Cocos2dxLuaJavaBridge.calls, which setUp clears along with the static language and
 * page flags. Accounts get unique names and are made by posting straight to the server, which then
 * also checks what the screens sent.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.FacebookLogin;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.calleto.handgame.myacts.guagua;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.AccountServer;
import phone.Start;

@RunWith(RobolectricTestRunner.class)
public class LoginSDKTest {
	private Application app;
	private guagua game;

	@Before
	public void setUp() throws Exception {
		Start.phoneUp(true);
		app = RuntimeEnvironment.getApplication();
		// Lua calls recorded by an earlier test would otherwise satisfy waitForLua at once.
		Cocos2dxLuaJavaBridge.calls.clear();
		// These flags are static, so clearing them stops an earlier setLanguage or setPage from
		// carrying into this test's first login screen.
		Consts.bSetLanguage = false;
		Consts.bSetPage = false;
		game = Robolectric.buildActivity(guagua.class).setup().get();
	}

	@Test
	public void loginScreenShowsTheSetupEntriesAndCloseCancels() {
		LoginSDK sdk = openLogin();
		assertEquals("Warship", ((TextView) sdk.findViewById(R.id.mTvHeader)).getText().toString());
		assertEquals(3, ((LinearLayout) sdk.findViewById(R.id.mHScLoginItem)).getChildCount());
		assertEquals(0, LoginSDK.mViewPager.getCurrentItem());
		page(sdk, 0);
		assertEquals(app.getString(R.string.text_login), PageFragment.mBtLogin.getText().toString());
		int toasts = ShadowToast.shownToastCount();
		sdk.findViewById(R.id.mBtClose).performClick();
		assertTrue(sdk.isFinishing());
		// Counting from before the click keeps toasts shown during setup out of the check; closing
		// must add two, the last being the cancel text.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(Consts.CANCEL, ShadowToast.getTextOfLatestToast());

		// Language and page are set statically before the next open, so the new screen starts on
		// page 2 with the Thai button text.
		LoginSDK.setLanguage(Consts.TH);
		LoginSDK.setPage(2);
		sdk = openLogin();
		assertEquals(2, LoginSDK.mViewPager.getCurrentItem());
		assertEquals(app.getString(R.string.text_login_th), page(sdk, 2).mBtLoginFacebook.getText().toString());
	}

	@Test
	public void loginReachesLuaAndOpensNotices() throws Exception {
		String name = newAccount();
		LoginSDK sdk = openLogin();
		login(sdk, name, "pass1234");
		assertSigned(waitForLua("plat_login_result"));
		assertTrue(sdk.isFinishing());
		Intent notices = shadowOf(sdk).getNextStartedActivity();
		assertEquals(NoticesActivity.class.getName(), notices.getComponent().getClassName());
		assertEquals(Consts.URL_NOTICES, notices.getStringExtra("url"));
	}

	@Test
	public void rememberWritesTheSharedFileAndFillsTheNextLogin() throws Exception {
		String name = newAccount();
		PageFragment page = page(openLogin(), 0);
		// With remember on, the login writes the credentials file under Consts.CATCH_DIR; the
		// second login below, with remember turned off, must delete it.
		page.mTgRemember.performClick();
		assertTrue(page.mTgRemember.isChecked());
		page.mEtUserIdLogin.setText(name);
		page.mEtPasswordLogin.setText("pass1234");
		PageFragment.mBtLogin.performClick();
		waitForLua("plat_login_result");
		File remember = new File(Consts.CATCH_DIR + PageFragment.strFileNameATP);
		assertTrue(remember.exists());

		page = page(openLogin(), 0);
		assertEquals(name, page.mEtUserIdLogin.getText().toString());
		assertEquals("pass1234", page.mEtPasswordLogin.getText().toString());
		assertTrue(page.mTgRemember.isChecked());
		page.mTgRemember.performClick();
		// Cleared so waitForLua finds the second login's call and not the first.
		Cocos2dxLuaJavaBridge.calls.clear();
		PageFragment.mBtLogin.performClick();
		waitForLua("plat_login_result");
		assertFalse(remember.exists());
	}

	@Test
	public void rememberWithoutStoragePermissionOffersTheSettings() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoginSDK sdk = openLogin();
		PageFragment page = page(sdk, 0);
		page.mTgRemember.performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_read_write_storage_permission).replace("XXXX", "Warship"),
				shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog button handling is drained from the main looper before the toggle state is read.
		idle();
		assertFalse(page.mTgRemember.isChecked());

		page.mTgRemember.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(sdk).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The user grants storage there and comes back.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Whatever the result code, the screen must recheck the now granted permission on return,
		// record it in its preferences and turn remember on.
		shadowOf(sdk).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertTrue(app.getSharedPreferences(AppPreferences.PREFS_NAME, 0).getBoolean("permission_write_storage", false));
		assertTrue(page.mTgRemember.isChecked());
	}

	@Test
	public void registerReachesLua() throws Exception {
		PageFragment page = page(openLogin(), 0);
		page.mTgRegis.performClick();
		assertEquals(View.VISIBLE, page.mSvRegis.getVisibility());
		String name = newName();
		page.mEtUserIdRegis.setText(name);
		page.mEtPasswordRegis.setText("pass1234");
		page.mEtConfirmPasswordRegis.setText("pass1234");
		page.mEtEmailRegis.setText(name + "@example.com");
		page.mBtRegis.performClick();
		assertSigned(waitForLua("plat_login_result"));
		// A direct server login with the form's name and password must give the same code that
		// newAccount expects from registration.
		assertEquals("1101", post("/account/login", loginBody(name, "pass1234")).getString("code"));
	}

	@Test
	public void guestLogsInWithTheDeviceId() throws Exception {
		// Page 1 holds the guest button; two guest logins must hand Lua the same user id.
		page(openLogin(), 1).mBtGuest.performClick();
		JSONArray first = waitForLua("plat_login_result");
		assertSigned(first);
		Cocos2dxLuaJavaBridge.calls.clear();
		page(openLogin(), 1).mBtGuest.performClick();
		assertEquals(first.getString(0), waitForLua("plat_login_result").getString(0));
	}

	@Test
	public void cancellingTheLoadingDialogDropsTheAnswer() throws Exception {
		LoginSDK sdk = openLogin();
		login(sdk, newAccount(), "pass1234");
		// The task keeps running after the cancel, yet the screen must finish with the cancel
		// toast and login_status must stay unset.
		cancelLoading(PageFragment.callWebServerLogin);
		assertTrue(sdk.isFinishing());
		assertEquals(Consts.CANCEL, ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences(AppPreferences.PREFS_NAME, 0).getBoolean("login_status", false));

		// A fresh start on the last page makes no id login page, as a setup without one would.
		PageFragment.mBtLogin = null;
		LoginSDK.setPage(2);
		// Reads page 1 without moving the pager, so the screen stays as it opened on page 2.
		fragment(openLogin(), 1).mBtGuest.performClick();
		cancelLoading(PageFragment.callWebServerGuest);
		// The cancelled guest answer must never reach Lua.
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}

	@Test
	public void facebookSignsInAndItsLogoutEndsTheSignIn() throws Exception {
		LoginSDK sdk = openLogin();
		page(sdk, 2).mBtLoginFacebook.performClick();
		Intent facebook = shadowOf(sdk).getNextStartedActivity();
		// Robolectric does not launch activities from startActivity, so the Facebook login
		// activity is built by hand from the recorded intent.
		Robolectric.buildActivity(LoginFacebookActivity.class, facebook).setup();
		assertSigned(waitForLua("plat_login_result"));
		assertNotNull(FacebookLogin.getAccessToken());
		game.sdkLogout();
		idle();
		assertNull(FacebookLogin.getAccessToken());
		// plat_login_off is recorded with an empty argument array.
		assertEquals("[]", waitForLua("plat_login_off").toString());
	}

	@Test
	public void logoutEndsTheSavedLogin() throws Exception {
		login(openLogin(), newAccount(), "pass1234");
		waitForLua("plat_login_result");
		SharedPreferences prefs = app.getSharedPreferences(AppPreferences.PREFS_NAME, 0);
		assertTrue(prefs.getBoolean("login_status", false));
		game.sdkLogout();
		idle();
		assertFalse(prefs.getBoolean("login_status", true));
		assertEquals("", prefs.getString("user_id", null));
		assertEquals("[]", waitForLua("plat_login_off").toString());
	}

	@Test
	public void forgotPasswordShowsTheEntrysPage() {
		LoginSDK sdk = openLogin();
		page(sdk, 0).mTvForgotPassword.performClick();
		Activity forgot = open(shadowOf(sdk).getNextStartedActivity(), ForgotPasswordActivity.class);
		assertEquals("Warship", forgot.getTitle().toString());
		// The forgot page must load the first setup entry's forgot URL in its WebView.
		assertEquals(Consts.listLogin.get(0).strForgotUrl, loadedUrl(forgot));
	}

	@Test
	public void moreShowsTheServersPage() {
		openLogin().finish();
		game.showMoreActivity("3");
		Activity more = open(shadowOf(game).getNextStartedActivity(), MoreActivity.class);
		// The server id passed in is appended as the server_id query.
		assertEquals(Consts.URL_MORE + "?server_id=3", loadedUrl(more));
	}

	@Test
	public void bannersShowSlideAndReportTaps() throws Exception {
		final LoginSDK sdk = openLogin();
		// Banners load in the background; the test waits until the list is set and the first view
		// has its image.
		waitFor(() -> sdk.listBanner != null && ((ImageView) sdk.mFlBanner.getChildAt(0)).getDrawable() != null);
		assertEquals(3, sdk.mFlBanner.getChildCount());
		tapBanners(sdk, 0, 1, 2);
		View first = sdk.mFlBanner.getChildAt(0);
		// Advancing the main looper clock five seconds runs the slide, after which the top index
		// is 2 and the front view has been replaced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, sdk.intImageViewSelectTop);
		assertEquals(3, sdk.mFlBanner.getChildCount());
		assertTrue(first != sdk.mFlBanner.getChildAt(0));
		// The slide dropped banner 0's view and added one more view of banner 2 in front.
		tapBanners(sdk, 1, 2, 2);
	}

	@Test
	public void verifyReportsToTheGamesListener() throws Exception {
		openLogin().finish();
		// A guest account is made straight at the server with a unique imei, so the verify screen
		// gets a fresh user id.
		String userId = post("/account/guest", "{\"imei\":\"verify-" + newName() + "\"}").getString("userid");
		game.showVerifiedAccountActivity(userId);
		Activity verify = open(shadowOf(game).getNextStartedActivity(), VerifiedAccountActivity.class);
		View submit = verify.findViewById(R.id.mBtSubmit);
		submit.performClick();
		assertEquals(app.getString(R.string.please_enter_id), ShadowToast.getTextOfLatestToast());
		String name = newName();
		((TextView) verify.findViewById(R.id.mEtUsername)).setText(name);
		((TextView) verify.findViewById(R.id.mEtPassword)).setText("pass1234");
		((TextView) verify.findViewById(R.id.mEtConfirmPassword)).setText("pass1235");
		submit.performClick();
		assertEquals(app.getString(R.string.password_exite_confirm_password), ShadowToast.getTextOfLatestToast());
		((TextView) verify.findViewById(R.id.mEtConfirmPassword)).setText("pass1234");
		submit.performClick();
		// The verify request runs off the main thread, so the success toast is polled for.
		waitForToast("Verify success");
		assertTrue(verify.isFinishing());
		// The guest's user id must now log in with the chosen name and password.
		assertEquals(userId, post("/account/login", loginBody(name, "pass1234")).getString("userid"));

		// An e-mail account's username takes up to 50 characters.
		Intent email = new Intent(app, VerifiedAccountActivity.class).putExtra("user_id", userId)
				.putExtra("account_type", AccountType.ACCOUNT_TYPE_H1);
		TextView username = (TextView) open(email, VerifiedAccountActivity.class).findViewById(R.id.mEtUsername);
		username.setText("admiral.nelson@example.com");
		assertEquals("admiral.nelson@example.com", username.getText().toString());
	}

	@Test
	public void formChecksToastAndSendNothing() {
		PageFragment page = page(openLogin(), 0);
		// Each click shows the toast of the first check that fails; the fields are filled one step
		// at a time to walk through the checks in order.
		expectToast(PageFragment.mBtLogin, app.getString(R.string.please_enter_id));
		page.mEtUserIdLogin.setText("abc");
		expectToast(PageFragment.mBtLogin, app.getString(R.string.id_length).replace("XXX", "12"));
		page.mEtUserIdLogin.setText("abcdef");
		expectToast(PageFragment.mBtLogin, app.getString(R.string.please_enter_pass));
		page.mEtPasswordLogin.setText("123");
		expectToast(PageFragment.mBtLogin, app.getString(R.string.pass_length));

		page.mEtUserIdRegis.setText("abcdef");
		page.mEtPasswordRegis.setText("abcdef");
		expectToast(page.mBtRegis, app.getString(R.string.userid_different_password));
		page.mEtPasswordRegis.setText("abc123");
		page.mEtConfirmPasswordRegis.setText("abc124");
		expectToast(page.mBtRegis, app.getString(R.string.password_exite_confirm_password));
		page.mEtConfirmPasswordRegis.setText("abc123");
		expectToast(page.mBtRegis, app.getString(R.string.please_enter_email));
		// Failed checks send nothing and leave both buttons enabled.
		assertTrue(PageFragment.mBtLogin.isEnabled() && page.mBtRegis.isEnabled());
	}

	@Test
	public void wrongPasswordWrongSKeyAndServerErrorReachTheFailureListener() throws Exception {
		String name = newAccount();
		login(openLogin(), name, "pass9999");
		waitForToast("Wrong password");

		LoginSDK sdk = openLogin();
		// With a secret key the server does not share, the same login must end in the FAILED
		// toast.
		Consts.SECRET_KEY = "not-the-servers-secret";
		login(sdk, name, "pass1234");
		waitForToast(Consts.FAILED);

		sdk = openLogin();
		// A path the server does not serve must give the generic alert toast; none of these three
		// failures may call Lua.
		Consts.listLogin.get(0).strLoginUrl = AccountServer.BASE + "/account/none";
		login(sdk, name, "pass1234");
		waitForToast(app.getString(R.string.text_alert_en));
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}

	@Test
	public void noPhonePermissionShowsTheAlert() {
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		// With phone state denied, the guest button must show the alert with the app name and
		// never reach Lua.
		page(openLogin(), 1).mBtGuest.performClick();
		assertEquals(app.getString(R.string.alert_read_phone_state_permission).replace("XXXX", "Warship"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}

	// The game opens the login screen as Lua's sdkLogin does.
	private LoginSDK openLogin() {
		game.sdkLogin();
		// open checks that the intent targets LoginSDK and builds the activity; idle then lets the
		// pager create its pages.
		LoginSDK sdk = open(shadowOf(game).getNextStartedActivity(), LoginSDK.class);
		idle();
		return sdk;
	}

	private <T extends Activity> T open(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private PageFragment page(LoginSDK sdk, int position) {
		// Without smooth scrolling, the page is current as soon as the looper is drained.
		LoginSDK.mViewPager.setCurrentItem(position, false);
		idle();
		return fragment(sdk, position);
	}

	/**
	 * Fragments are matched by their position argument, since the fragment manager's list order
	 * need not follow the pager.
	 */
	private static PageFragment fragment(LoginSDK sdk, int position) {
		for (Fragment fragment : sdk.getSupportFragmentManager().getFragments()) {
			if (fragment.getArguments().getInt("position") == position) {
				return (PageFragment) fragment;
			}
		}
		throw new AssertionError("no page " + position);
	}

	private void login(LoginSDK sdk, String name, String password) {
		PageFragment page = page(sdk, 0);
		page.mEtUserIdLogin.setText(name);
		page.mEtPasswordLogin.setText(password);
		PageFragment.mBtLogin.performClick();
	}

	// The user cancels the loading dialog while the request is out; then the request ends.
	private static void cancelLoading(final AsyncTask<?, ?, ?> task) throws Exception {
		// cancel, not dismiss, so the dialog's cancel listener runs.
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	private void expectToast(View button, String text) {
		button.performClick();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	// Taps each banner view in turn: each opens the page of the banner it shows and reports that banner's id.
	private static void tapBanners(LoginSDK sdk, int... shown) throws Exception {
		// Frame child number child is expected to show banner shown[child].
		for (int child = 0; child < shown.length; child++) {
			BannerInfo banner = sdk.listBanner.get(shown[child]);
			// Cleared so only this tap's report can match.
			AccountServer.bannerClicks.clear();
			sdk.mFlBanner.getChildAt(child).performClick();
			Intent opened = shadowOf(sdk).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			// Action type "1" opens the banner's own URL; any other type opens the store page of
			// its package name.
			assertEquals(banner.strActionType.equals("1") ? banner.strPackageUrl : "market://details?id=" + banner.strPackageName,
					opened.getDataString());
			waitFor(() -> {
				// The click report arrives on the server's thread, so the list is read under its
				// lock.
				synchronized (AccountServer.bannerClicks) {
					return AccountServer.bannerClicks.equals(Arrays.asList(banner.strBannerId));
				}
			});
		}
	}

	private static String loadedUrl(Activity activity) {
		// The WebView is expected as the first child of the content view.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 400 tries 25 ms apart, about 10 seconds, draining the main looper each time so
		// posted results get to run.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue("timed out", done.call());
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	// The arguments of the Lua call, once it is made.
	private static JSONArray waitForLua(final String function) throws Exception {
		// A one-element array, so the anonymous Callable can write the result.
		final String[] found = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String call : Cocos2dxLuaJavaBridge.calls) {
					// Calls are recorded as name(args) with args a JSON array, so
					// "plat_login_off([])" yields "[]"; when several match, the last one wins.
					if (call.startsWith(function + "(")) {
						found[0] = call.substring(function.length() + 1, call.length() - 1);
					}
				}
				return found[0] != null;
			}
		});
		return new JSONArray(found[0]);
	}

	private static void assertSigned(JSONArray userIdAndSKey) throws Exception {
		String userId = userIdAndSKey.getString(0);
		// The key passed to Lua must be the MD5 of the MD5 of the secret key, "|" and the user id.
		assertEquals(MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + userId)), userIdAndSKey.getString(1));
	}

	private static String newName() {
		// "u" and the last eight digits of nanoTime, zero padded: 123456789012 gives u56789012.
		return String.format("u%08d", System.nanoTime() % 100000000L);
	}

	// An account of the setup file's id type, registered at the server, password "pass1234".
	private static String newAccount() throws Exception {
		String name = newName();
		// Built from loginBody so the password is already MD5 hashed and the type is t1, with
		// confirmpassword added for registration.
		JSONObject body = new JSONObject(loginBody(name, "pass1234"));
		body.put("confirmpassword", body.getString("password"));
		assertEquals("1101", post("/account/register", body.toString()).getString("code"));
		return name;
	}

	private static String loginBody(String name, String password) throws Exception {
		return new JSONObject().put("acc_name", name).put("password", MD5.CMD5(password)).put("account_type", "t1").toString();
	}

	private static JSONObject post(String path, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(AccountServer.BASE + path).openConnection();
		con.setDoOutput(true);
		con.getOutputStream().write(body.getBytes("UTF-8"));
		// The \A delimiter makes next() return the whole reply, which is parsed as one JSON
		// object.
		Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(in.next());
	}
}
