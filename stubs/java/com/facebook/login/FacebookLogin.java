/*
 * Stand-in for the Facebook sign-in service (its SDK and servers can't be had here): a plain
 * session kept on the phone. logIn signs the phone's user in, with an account name taken from the
 * device and a fresh access token that stays valid until logOut.
 */
package com.facebook.login;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class FacebookLogin {
	private static String accountName;
	private static String accessToken;

	public static void logIn(Context context) {
		if (accessToken != null) {
			return;
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		accountName = "fb" + UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString().substring(0, 8);
		accessToken = UUID.randomUUID().toString().replace("-", "");
	}

	public static void logOut() {
		accountName = null;
		accessToken = null;
	}

	public static String getAccountName() {
		return accountName;
	}

	/** The signed-in session's token, or null when no one is signed in. */
	public static String getAccessToken() {
		return accessToken;
	}
}
