package th.zenbeno.loginsdk;

import android.os.Build;

public class CheckPermission {

	// Android 6 and later grant dangerous permissions at run time.
	public static boolean isAndroidM() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
