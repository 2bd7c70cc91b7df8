/*
 * Launch activity that prepares the game before handing over to guagua's activity. onCreate stores
 * itself in the static ctx, resolves the package name used for resource lookups, registers with
 * the XG push service and checks the phone-state, storage and accounts permissions. When all three
 * are granted, either at once or after the permission request, an UpdateManager update check
 * starts. Otherwise a dialog names a missing permission and the activity closes. Push registration
 * IDs live in static fields read through static getters.
 */
package net.calleto.handgame.myacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evtator.warship.R;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calleto.common.GameHelper;
import net.calleto.common.UpdateManager;

public class mainActivity extends FragmentActivity {
	/**
	 * Set at the start of onCreate. The static methods here read it, so they must not run before
	 * an instance exists.
	 */
	public static mainActivity ctx;
	/**
	 * Package name read back from the installed APK by PrecheckR. getR looks resources up under
	 * it, so PrecheckR has to run before any getR call.
	 */
	public static String m_strApkPackageName = "";
	private static String m_strJPushRegisterationID = ""; 
	private static String m_strXgPushRegID = "";
	public static String m_strGtPushRegID = "";
	/**
	 * Single message obtained in initXgPush and sent by whichever registration callback fires.
	 */
	private Message m = null;
	private final int REQUEST_CODE_ASK_PERMISSIONS = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mainActivity.ctx = this;
		
		// Logs disk reads, disk writes and network use on this thread without stopping the app.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
				detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		
		// Order matters here. PrecheckR fills the package name that getR needs when the permission
		// dialog builds its buttons.
		PrecheckR();
		initXgPush();
		checkPermission();
	}

    private void checkPermission()
    {
        List<String> permissionsList = new ArrayList<>();
        if(!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
        {
            Log.e("xxx","READ_PHONE_STATE");
        }
        if(!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
        	Log.e("xxx","WRITE_EXTERNAL_STORAGE");
		}
		if(!addPermission(permissionsList, Manifest.permission.GET_ACCOUNTS))
		{
			Log.e("xxx","GET_ACCOUNTS");
		}
        // If any permission is missing, the update check waits for onRequestPermissionsResult.
        // With all of them granted it starts here.
        if(permissionsList.size() > 0)
        {
            ActivityCompat.requestPermissions(this,permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_PERMISSIONS);
        }else
        {
            UpdateManager t_update = new UpdateManager(this);
            t_update.checkUpdate();
        }
    }

    private boolean addPermission(List<String> permissionsList,String permission)
    {
        Log.e("ppp","addPermission");
        // Returns true when the permission is already granted. Otherwise the permission is queued
        // for the request and the result is whether a rationale would be shown. That makes false
        // mean a first request or "don't ask again", and it only causes a log line in
        // checkPermission.
        if(ContextCompat.checkSelfPermission(this.getApplicationContext(),permission) != PackageManager.PERMISSION_GRANTED)
        {
            permissionsList.add(permission);
            return ActivityCompat.shouldShowRequestPermissionRationale(this,permission);
        }
        return true;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.e("ppp","onRequestPermissionsResult");
        switch (requestCode)
        {
        	case REQUEST_CODE_ASK_PERMISSIONS:
			{
				Log.e("xxx","grantResults length:" + grantResults.length);
				// Pre-filled with each permission's current state, so permissions that were not part
				// of this request count as granted. Results from the loop override them. An empty
				// result array, as on a cancelled request, leaves the missing ones denied.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				perms.put(Manifest.permission.READ_PHONE_STATE, ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE));
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				perms.put(Manifest.permission.GET_ACCOUNTS, ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS));
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}
				// The update check runs only when all three are granted. Any denial leads to the
				// dialog, which names the first missing permission in the order phone, storage,
				// accounts.
				if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
					UpdateManager checkManager = new UpdateManager(this);
					checkManager.checkUpdate();
				} else {
					String strMsg = "";
					if (perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
						strMsg = String.format(ctx.getString(R.string.soft_premission_phone), ctx.getString(R.string.app_name));
					} else if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						strMsg = String.format(ctx.getString(R.string.soft_premission_storage), ctx.getString(R.string.app_name));
					} else if (perms.get(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
						strMsg = String.format(ctx.getString(R.string.soft_premission_account), ctx.getString(R.string.app_name));
					}
					AlertDialog checkPermissionAD = new AlertDialog.Builder(this).setMessage(strMsg)
							.setNegativeButton(mainActivity.getR("soft_no", "string"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Declining closes this activity, so the game does not start.
									finish();
								}
							})
							.setPositiveButton(mainActivity.getR("soft_setting", "string"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens this app's system details page so the user can grant
									// the permissions. The activity finishes either way, so the
									// app must be launched again afterwards.
									Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
											Uri.parse("package:" + mainActivity.ctx.getPackageName()));
									if (localIntent.resolveActivity(mainActivity.ctx.getPackageManager()) != null) {
										startActivityForResult(localIntent, 0);
									} else {
										Log.e("pp", "此机型没有Settings.ACTION_SETTINGS,打不开setting。。");
									}
									finish();
								}
							})
							.create();
					checkPermissionAD.show();
				}
				break;
			}
		}
    }

	public static int getR(String name, String strType) {
		// getIdentifier returns 0 when no resource with that name and type exists, and the 0 is
		// passed on unchanged.
		int nRes = mainActivity.ctx.getResources().getIdentifier(name, strType, m_strApkPackageName);
		Log.e("R", strType + "." + name + " = " + nRes);
		return nRes;
	}

	public static void PrecheckR()
	{
		String apkPath = "";
		PackageManager PM = ctx.getPackageManager();
		try
		{
			// The installed APK's path is needed to read the package name out of the archive. If
			// the lookup fails the path stays empty, and the package name is set only when archive
			// info is found.
			ApplicationInfo AI = PM.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
			apkPath = AI.sourceDir;
		}
		catch (PackageManager.NameNotFoundException e) { }

		PackageInfo info = PM.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (info != null)
		{
			m_strApkPackageName = info.applicationInfo.packageName;
		}
		Log.e("R", "apk " + m_strApkPackageName);
		Resources res = ctx.getResources();
		int id = res.getIdentifier("soft_update_no", "string", m_strApkPackageName);
		Log.e("R", "soft_update_no id: " + id);
	}
	
	/**
	 * Builds a GET request carrying the APK's MD5, the device ID and the channel fields from
	 * setting.cfg, then fetches the reply on the calling thread. Lookup and network errors are
	 * swallowed, which leaves an empty path or reply.
	 */
	public static void PrecheckUrl()
	{
		String sendUrl = "http://game-server.example/allgames/alipay/KSH/android/check_test.php";

		/**
		 * 获取APK文件自身的md5值
		 */
		String apkPath = "";
		try {
			PackageManager PM = ctx.getPackageManager();
			ApplicationInfo AI = PM.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
			apkPath = AI.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String apkMd5 = GameHelper.getFileMD5(apkPath);

		/**
		 * 获取手机IMEI信息
		 */
		TelephonyManager telephonemanage = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission that checkPermission requests.
		String strSerial = telephonemanage.getDeviceId();

		/**
		 * 读取本地 setting.cfg 文件信息
		 */
		String[] strarray = GameHelper.ReadLocalFile(ctx, "setting.cfg").split(":");
		// setting.cfg must hold at least four colon-separated fields. The third and fourth are the
		// channel and channel class, so a:b:c:d gives c and d.
		String strChannel = strarray[2];
		String strChannelClass = strarray[3];

		/**
		 * 实例化get请求
		 */
		String strUrl = sendUrl + "?&serial=" + strSerial + "&channel=" + strChannel
				+ "&channelclass=" + strChannelClass + "&apkmd5="+ apkMd5;
		String strUrlContent = "";
		try {
			strUrlContent = GameHelper.getUrlContent(strUrl);
		} catch (Exception e) {
		}
		if (true == strUrlContent.contains("192.168.1.103"))
		{
		}
	}

	public final static String getJPushRegisterationID() { 
		// Fetched lazily from guagua's instance and then cached. While it is still empty, each
		// call asks again.
		if (m_strJPushRegisterationID.equals("")) { 
			m_strJPushRegisterationID = ((guagua)guagua.actInstance).getJPushRegId(); 
		} 
		return m_strJPushRegisterationID; 
	} 
	
	public final static String getGtPushRegisterationID() { 
		if (m_strGtPushRegID.equals("")) { 
			
		} 
		// Returns the public field as it is. This class never assigns it, so it stays empty until
		// other code sets it.
		return m_strGtPushRegID; 
	} 
	
	public final static String getXgPushRegisterationID() { 
		// Empty until XG registration succeeds, and it stays empty if registration fails.
		return m_strXgPushRegID;
	} 

	public void initXgPush() {
		//新建Handler 接受Token
		HandlerExtension mHandle = new HandlerExtension(this);
		// The message is obtained before registering, so the callbacks only fill it and send it.
		// It is handled on the looper of the thread that called initXgPush, which is the main
		// thread when called from onCreate.
		m = mHandle.obtainMessage();		
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int flag) {
				Log.w("TPush", "+++ register push sucess. token:" + data);
				m.obj = "+++ register push sucess. token:" + data;
				m.sendToTarget();
				m_strXgPushRegID = data.toString();
			}
			
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.w("TPush", "+++ register push fail. token:" + data
						+ ", errCode:" + errCode + ",msg:"
						+ msg);
				m.obj = "+++ register push fail. token:" + data
						+ ", errCode:" + errCode + ",msg:"
						+ msg;
				m.sendToTarget();
			}
		});
	}
	
	public void initSDK() {
        Log.e("ppp", "initSDK");
        // Hands control to guagua's activity and finishes this one, so Back does not return here.
        Intent intent = new Intent(ctx, guagua.class);
        ctx.startActivity(intent);
        ctx.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both push SDKs are told about resume and pause so they can track when the activity is in
		// the foreground.
		JPushInterface.onResume(this);
	
		XGPushManager.onActivityStarted(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		
		XGPushManager.onActivityStoped(this);
	}

	//声明为静态，只弱引用外部Activity
	private  static class HandlerExtension extends Handler {
		WeakReference<mainActivity> mActivity;
		HandlerExtension(mainActivity activity) {
			mActivity = new WeakReference<mainActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mainActivity theActivity = mActivity.get();
			if (theActivity == null) {
				theActivity = new mainActivity();
			}
			//非空判断，防止出现空指针
			if (msg != null) {
				// Logs the registration text that initXgPush put in obj.
				Log.w("TPush", msg.obj.toString());
			}
		}
	}
}
