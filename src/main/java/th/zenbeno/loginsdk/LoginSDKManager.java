package th.zenbeno.loginsdk;

import android.content.Context;

import com.facebook.login.FacebookLogin;

// Lets the game end the saved login.
public class LoginSDKManager {

	private AppPreferences appPrefs;

	public LoginSDKManager(Context context) {
		appPrefs = new AppPreferences(context);
	}

	public void logout() {
		appPrefs.saveLoginStatus(false);
		appPrefs.saveUserID("");
		appPrefs.saveUserPassword("");
	}

	// Also ends the Facebook sign-in, so the next Facebook login signs in afresh.
	public void logoutFacebook() {
		logout();
		FacebookLogin.logOut();
	}
}
