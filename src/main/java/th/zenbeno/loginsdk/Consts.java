/*
 * Mixes fixed strings with mutable static settings that classes read directly. Those settings
 * start empty, LANGUAGE as EN, until setURLAllSystem fills them, and CATCH_DIR stays empty until
 * setUpSystem runs. The methods are stateless device queries: screen size and rotation, a device
 * id, name, API level and phone number.
 */
package th.zenbeno.loginsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.UUID;

// Constants of the login SDK and the settings that LoginSDK.setURLAllSystem reads from res/raw/setupurl.
public class Consts {

	public static final String SDK_VERSION = "LoginSDK 1.0";
	private static final String TAG = "LoginSDK";

	/**
	 * Result values kept as text; TRUE and FALSE are the capitalised strings "True" and "False",
	 * not booleans.
	 */
	public static final String TRUE = "True";
	public static final String FALSE = "False";
	public static final String CANCEL = "Cancel";
	public static final String FAILED = "Failed";
	/**
	 * A result code kept as text, not as a number.
	 */
	public static final String RETURN_SECRET_KEY_ERROR = "1901";

	public static final String ACCOUNT_TYPE_FACEBOOK = "facebook";
	public static final String ACCOUNT_TYPE_GUEST = "guest";

	// Languages
	public static final String TH = "th";
	public static final String EN = "en";
	public static final String ID = "id";
	public static final String TC = "tc";
	public static final String SC = "sc";

	// Banner animations, as the banner server names them
	public static final String BANNER_ANIM_NONE = "none";
	public static final String BANNER_ANIM_FADE_IN = "fadein";
	public static final String BANNER_ANIM_UP = "up";
	public static final String BANNER_ANIM_DOWN = "down";
	public static final String BANNER_ANIM_LEFT = "left";
	public static final String BANNER_ANIM_RIGHT = "right";

	/**
	 * In milliseconds: 15000 to connect and 30000 to read.
	 */
	public static final int CONNECTION_TIME_OUT = 15 * 1000;
	public static final int READ_TIME_OUT = 30 * 1000;

	// Base64 of the AES key of the remember file and the saved password
	public static final String MASTER_KEY_SDK = "S1C7WYC9S1ZEYNpKKYfDKBuhANfolPQTs8YbGSvWycZ=";
	// Marks a remember file written by this SDK
	public static final String FILE_KEY = "12cf930e8978afd6";
	// Sent with each registration
	public static final String KEY_REGIS = "3e6b81733492d0e7";

	/**
	 * The lower-case "true", unlike TRUE, which is "True"; an exact text comparison with one will
	 * not match the other.
	 */
	public static final String SHARE_USER_ACCOUNT_ENABLE = "true";

	// Intent extras
	public static final String KEY_SERVER_ID = "server_id";
	/**
	 * The intent extra that carries the forgot-password url.
	 */
	public static final String KEY_FORGOT_PASSWORD_FOR_ACTIVITY = "forgot_password_url";

	// Keys of the setup file
	public static final String KEY_JSON_LOGIN_SELECT_ON = "login_select_on";
	/**
	 * Each key names a field of the setup file, and the matching static setting below holds that
	 * field's value.
	 */
	public static final String KEY_GET_INFO_URL = "info_url";
	public static final String KEY_GET_MORE_URL = "more_url";
	public static final String KEY_GET_TOPUP_URL = "topup_url";
	public static final String KEY_GET_VERIFIED_URL = "verified_url";
	public static final String KEY_GET_NOTICES_URL = "notices_url";
	public static final String KEY_GET_BANNER_URL = "get_banner_url";
	public static final String KEY_CLICK_BANNER_URL = "click_banner_url";
	public static final String KEY_BANNER_AUTHEN = "banner_authen_key";
	public static final String KEY_GAME_ID = "game_id";
	public static final String KEY_GAME_NAME = "game_name";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_GAME_SERVER = "game_server";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_SHARE_USER_ACCOUNT_STATUS = "share_user_account_status";
	public static final String KEY_SECRET_KEY = "secret_key";
	public static final String KEY_NOTICES_STATUS = "notices_status";
	public static final String KEY_GET_OTP = "get_otp_url";
	public static final String KEY_WEB_OTP = "web_otp_url";
	public static final String KEY_PUSH_ID = "push_id";
	public static final String KEY_REGIS_PUSH_URL = "regis_push_url";
	public static final String KEY_STARVISION_APP_ID = "push_app_id";
	public static final String KEY_SETTING_PUSH_URL = "setting_push_url";
	public static final String KEY_LOCAL_PUSH_URL = "local_push_url";
	public static final String KEY_SECRET_KEY_PUSH = "secret_key_push";
	public static final String KEY_INVITE_MESSAGE = "invite_message";
	public static final String KEY_URL_INVITE_SENDING = "invite_sending_url";
	public static final String KEY_URL_INVITE_GET_FRIEND_AMOUNT = "invite_friend_amount_url";
	public static final String KEY_URL_GET_GIFT_REWARD = "gift_reward_url";
	public static final String KEY_URL_GET_REWARD = "reward_url";
	public static final String KEY_URL_FACEBOOK_FANPAGE = "facebook_fanpage_url";
	public static final String KEY_ENABLE_FACEBOOK_AUTO_DELETE_SESSION = "facebook_auto_delete_session";
	public static final String KEY_BANNER_STATUS = "banner_status";

	// Settings filled by LoginSDK.setURLAllSystem
	public static ArrayList<LoginInfo> listLogin = new ArrayList<LoginInfo>();
	/**
	 * Each setting stays "" until setURLAllSystem stores the setup file's value, so a read before
	 * then sees an empty string.
	 */
	public static String LOGIN_SELECT_ON = "";
	public static String URL_INFO = "";
	public static String URL_MORE = "";
	public static String URL_TOPUP = "";
	public static String URL_VERIFIED = "";
	public static String URL_NOTICES = "";
	public static String URL_GET_BANNER = "";
	public static String URL_CLICK_BANNER = "";
	public static String BANNER_AUTHEN_KEY = "";
	public static String GAME_ID = "";
	public static String GAME_NAME = "";
	/**
	 * The one setting that does not start empty: it is EN until the setup file gives another
	 * language.
	 */
	public static String LANGUAGE = EN;
	public static String GAME_SERVER = "";
	public static String COUNTRY = "";
	public static String SHARE_USER_ACCOUNT_STATUS = "";
	public static String SECRET_KEY = "";
	public static String NOTICES_STATUS = "";
	public static String URL_GET_OTP = "";
	public static String URL_WEB_OTP = "";
	public static String PUSH_NOTIFICATION_ID = "";
	public static String URL_REGIS_PUSH_NOTIFICATION = "";
	public static String STARVISION_APP_ID = "";
	public static String URL_SETTING_PUSH_NOTIFICATION = "";
	public static String URL_LOCAL_PUSH_NOTIFICATION = "";
	public static String SECRET_KEY_PUSH = "";
	public static String INVITE_MESSAGE = "";
	public static String URL_INVITE_SENDING = "";
	public static String URL_INVITE_GET_FRIEND_AMOUNT = "";
	public static String URL_GET_GIFT_REWARD = "";
	public static String URL_GET_REWARD = "";
	public static String URL_FACEBOOK_FANPAGE = "";
	/**
	 * The banner switch; it stays false until it is set.
	 */
	public static boolean bEnableBanner = false;

	// Set by the host through LoginSDK.setLanguage and LoginSDK.setPage
	public static boolean bSetLanguage = false;
	/**
	 * SET_LANGUAGE and SET_PAGE carry the host's values. The flags beside them tell whether a
	 * value was set at all, because "" and 0 are also the starting values.
	 */
	public static String SET_LANGUAGE = "";
	public static boolean bSetPage = false;
	public static int SET_PAGE = 0;

	// 99 opens the login screen on the default login (LOGIN_SELECT_ON)
	public static int intPageSelect = 99;
	public static boolean bThaiPlay = false;
	public static boolean bReturnUsernamePassword = false;

	// The shared directory of the remember file, set by setUpSystem
	public static String CATCH_DIR = "";

	/**
	 * Only builds the path of a dot-named directory under external storage and does not create it.
	 */
	public static void setUpSystem(Context context) {
		CATCH_DIR = Environment.getExternalStorageDirectory().getPath() + "/.loginsdk";
	}

	public static void Log(String strMessage) {
		android.util.Log.d(TAG, strMessage);
	}

	/**
	 * Decodes with the platform's default charset; input that is not valid Base64 throws
	 * IllegalArgumentException.
	 */
	public static String deB64(String strText) {
		return new String(Base64.decode(strText, Base64.DEFAULT));
	}

	/**
	 * True for the large and xlarge size classes, because the masked size value is compared as a
	 * number and xlarge is above large.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Pixels in the current orientation, so width and height swap when the display rotates.
	 */
	public static int getDisplayWidth(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	public static int getDisplayHeight(Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	// The display's rotation: 0 is the device's natural orientation.
	public static int getDisplayOrientation(Activity activity) {
		// One of Surface.ROTATION_0 to ROTATION_270, that is 0 to 3, each step a quarter turn.
		return activity.getWindowManager().getDefaultDisplay().getRotation();
	}

	// The device's id, built from the Android id and the phone's device id; empty without the
	// phone permission.
	@SuppressWarnings("deprecation")
	public static String getUUID(Context context) {
		// Without READ_PHONE_STATE the id is empty; it is never built from the Android id alone.
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		String strAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String strDeviceId = "";
		try {
			strDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// later Android versions keep the device id from ordinary apps
		}
		// A name-based UUID (MD5, version 3) of "androidId|deviceId", so the same two ids always
		// give the same UUID. A withheld device id leaves the text ending in "|", and a null
		// device id becomes the text "null".
		return UUID.nameUUIDFromBytes((strAndroidId + "|" + strDeviceId).getBytes()).toString();
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * The API level as text, for example "23" on Android 6.
	 */
	public static String getAPIVerison() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	@SuppressWarnings("deprecation")
	public static String getPhoneNumber(Context context) {
		try {
			// Needs the phone permission; a SecurityException and a null number both give "".
			String strNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return strNumber == null ? "" : strNumber;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The setup file's value, or "" before setURLAllSystem runs.
	 */
	public static String getShareUserAccountStatus() {
		return SHARE_USER_ACCOUNT_STATUS;
	}
}
