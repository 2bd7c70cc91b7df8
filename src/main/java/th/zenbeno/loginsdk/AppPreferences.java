/*
 * Each setter writes one key of the private preferences file and commits it at once, so the value
 * is on disk when the call returns. Nothing here reads the values back.
 */
package th.zenbeno.loginsdk;

import android.content.Context;
import android.content.SharedPreferences;

// The login SDK's saved state: the current login, the remembered account and the permission flags.
public class AppPreferences {

	/**
	 * The preferences file name; a different name would start from empty saved state.
	 */
	static final String PREFS_NAME = "th.zenbeno.loginsdk";
	private SharedPreferences appSharedPrefs;

	public AppPreferences(Context context) {
		appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void saveLoginStatus(boolean bLogin) {
		appSharedPrefs.edit().putBoolean("login_status", bLogin).commit();
	}

	public void saveUserID(String strUserId) {
		appSharedPrefs.edit().putString("user_id", strUserId).commit();
	}

	public void saveUserPassword(String strPassword) {
		appSharedPrefs.edit().putString("user_password", strPassword).commit();
	}

	// The login type that the user id signed in with.
	public void saveUserType(String strUserType, String strUserId) {
		// One key per user id: saveUserType("guest", "42") writes under user_type_42, so each
		// account keeps its own type.
		appSharedPrefs.edit().putString("user_type_" + strUserId, strUserType).commit();
	}

	public void saveGuestID(String strGuestId) {
		appSharedPrefs.edit().putString("guest_id", strGuestId).commit();
	}

	/**
	 * The remember status is kept as a string, not as a boolean.
	 */
	public void saveRememberPasswordStatus(String strStatus) {
		appSharedPrefs.edit().putString("remember_status", strStatus).commit();
	}

	public void saveRememberID(String strUserId) {
		appSharedPrefs.edit().putString("remember_id", strUserId).commit();
	}

	public void saveRememberPassword(String strPassword) {
		appSharedPrefs.edit().putString("remember_password", strPassword).commit();
	}

	/**
	 * The permission flags are stored booleans, kept apart from what the system itself grants.
	 */
	public void savePermissionReadPhoneState(boolean bGranted) {
		appSharedPrefs.edit().putBoolean("permission_read_phone_state", bGranted).commit();
	}

	public void savePermissionWriteStorage(boolean bGranted) {
		appSharedPrefs.edit().putBoolean("permission_write_storage", bGranted).commit();
	}
}
