/*
 * Reports whether the device has a connected active network.
 */
package th.zenbeno.loginsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ChkInternet {

	private Context mContext;

	public ChkInternet(Context context) {
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and that counts as offline.
		return netInfo != null && netInfo.isConnected();
	}
}
