/*
 * Static helpers that let the game read and change screen brightness, check Wi-Fi state, list
 * Wi-Fi scan results and vibrate the device. Each one reaches Android services through an activity
 * or context held by guagua, so guagua's activity must exist before any call. The methods that
 * change window or system brightness post their work to that activity's UI thread and return
 * before it runs. The read methods run on the caller's thread.
 */
package net.calleto.handgame.myacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.List;

public class Hardware {
	public Hardware() {
		
	}
	
	// 是否开启自动屏幕亮度
	public static boolean isAutoBrightness() { 
		boolean automicBrightness = false; 
		ContentResolver aContentResolver = ((Activity)guagua.getJavaActivity()).getContentResolver(); 
		try { 
			// Compares the stored brightness mode with the automatic constant. If the setting is
			// missing, the exception is logged and false is returned.
			automicBrightness = Settings.System.getInt(aContentResolver,Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC; 
		} catch (Settings.SettingNotFoundException e) { 
		
			e.printStackTrace(); 
		} 
		return automicBrightness; 
	}

	
	// 获取手机屏幕亮度
	public static float getScreenBrightness() {  
		Activity activity = (Activity)guagua.getJavaActivity();
        int nowBrightnessValue = 0;  
        ContentResolver resolver = activity.getContentResolver();  
        try {  
            // Reads the system-wide brightness, which Android stores as an integer, and returns it
            // widened to float. Any failure leaves 0.
            nowBrightnessValue = android.provider.Settings.System.getInt(  
                    resolver, Settings.System.SCREEN_BRIGHTNESS);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return nowBrightnessValue;  
    }
	
	// 设置手机亮度
	public static void setBrightness(final int brightness) {
		Activity activity = (Activity)guagua.getJavaActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Activity activity = (Activity)guagua.getJavaActivity();
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();  
				// Scales the 0–255 input to the window's 0.0–1.0 range, so 128 gives 128/255 ≈
				// 0.502. Only this window changes and the system setting is untouched;
				// saveBrightness writes that.
				float d = (float)1 / 255;
		        lp.screenBrightness = Float.valueOf(brightness) * d; 
		        activity.getWindow().setAttributes(lp);  
			}
		});
    }
	
	// 停止自动亮度调节
	public static void stopAutoBrightness()   
	{
		Activity activity = (Activity)guagua.getJavaActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Activity activity = (Activity)guagua.getJavaActivity();
				// Puts the system brightness mode into manual, the mode in which the stored
				// brightness value is used as is.
				Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);   
			}
		});
	}
	
	// 开始自动亮度调节
	public static void startAutoBrightness()   
    {
		Activity activity = (Activity)guagua.getJavaActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Activity activity = (Activity)guagua.getJavaActivity();
				Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);   
			}
		});
    }
	
	// 保存手机亮度，使改变亮度值在程序外也生效
	public static void saveBrightness(final int brightness) {
		Activity activity = (Activity)guagua.getJavaActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ContentResolver resolver = ((Activity)guagua.getJavaActivity()).getContentResolver(); 
				Uri uri = android.provider.Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);  
		        android.provider.Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);  
		        // Notifies observers registered on the brightness URI, so anything watching the
		        // setting sees the new value.
		        resolver.notifyChange(uri, null);  
			}
		});
    }
	
	public static boolean isWiFiActive() {
		Context context = guagua.actInstance.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Matches on the type name text and also requires the connected state, so a
					// Wi-Fi network that is only available or still connecting counts as inactive.
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static String getWiFiScanList() {
		Context context = guagua.actInstance.getApplicationContext();
		String strResult = "";
		
		WifiManager mWifiAdmin = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!mWifiAdmin.isWifiEnabled()) {
			// Returns a fixed sentinel text when Wi-Fi is off and an empty string when there are
			// no results. Callers must tell both apart from a real list.
			return "wifi disabled";
		}
		List<ScanResult> wifiResults = mWifiAdmin.getScanResults();
		if (wifiResults == null || wifiResults.size() == 0) {
			return strResult;
		}
		
		for(int i=0;i<wifiResults.size();i++) {
            ScanResult wifi = wifiResults.get(i);
         
            // Each access point becomes its ScanResult text followed by a newline, so two results
            // give two lines.
            strResult += wifi.toString();
            strResult += "\n";
        }
		
		return strResult;
	}
	
	public static void vibrate(int milliseconds) {
		Vibrator vib = (Vibrator)guagua.actInstance.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

}
