/*
 * Checks a server for a newer app build and for data bin files, downloads whichever is needed
 * behind a progress dialog, then either installs the APK or hands control back to the main
 * activity. checkUpdate starts the flow: isUpdate builds a query from local config files and
 * device details, fills mHashMap and mDownloadMap from the server's XML answer, and compares
 * versions. A newer server version leads to the update prompt; otherwise tryDownloadBins fetches
 * the first missing or stale data bin file. A worker thread streams each download and posts to
 * mHandler, whose finish case calls afterDownload to resume the bin check or start the installer;
 * the strBin fields tell both which kind of download is running.
 */
package net.calleto.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.calleto.handgame.myacts.mainActivity;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UpdateManager {

	private Context mContext;
	
	/**
	 * Top-level answer fields from the server XML, read here by the keys "version", "url" and
	 * "message"; null until isUpdate parses an answer.
	 */
	HashMap<String,String> mHashMap;
	/**
	 * Per-file entries keyed "data1.bin", "data2.bin" and so on, each holding "ver", "url" and
	 * "size"; tryDownloadBins looks the keys up by number from 1 to the map's size.
	 */
	HashMap<String,HashMap<String, String>> mDownloadMap = new HashMap<String,HashMap<String, String>>();

	private ProgressBar mProgress;

	/**
	 * Message codes for mHandler: progress tick, download finished, download failed.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private String mSavePath;

	/**
	 * Percent done, written by the download thread and read when mHandler handles DOWNLOAD.
	 */
	private int progress;

	/**
	 * Set by the download dialog's cancel button; the download loop checks it after each chunk.
	 */
	private boolean cancelUpdate = false;
	private Dialog mDownloadDialog;
	
	private String strSDPath;
	
	/**
	 * Non-empty only while a bin file download is under way; downloadFileThread and afterDownload
	 * use it to tell a bin download from an APK download.
	 */
	private String strBinFilename = "";
	private String strBinUrl = "";
	private String strBinSavePath = "";
	/**
	 * Position label such as "2/5", shown in the download dialog title.
	 */
	private String strCurrTotal = "";
	
	/**
	 * Comma-terminated list of bin files fetched in this process, e.g. "data1.bin,data3.bin,";
	 * static, so it is shared by every instance and readable through getDownloadedBinFiles.
	 */
	private static String strDownloadedBinFileNames = "";

	public static String getDownloadedBinFiles(){
		return strDownloadedBinFileNames;
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * this object; the dialogs shown from its cases need that to be the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				afterDownload();
				break;
			case DOWNLOAD_FAIL:
				showNoticeDialog();
				break;
			default:
				break;
			}
		};
	};
	
	public UpdateManager(Context context) {
		this.mContext = context;
		// The files-dir path is appended under /sdcard, e.g. "/data/data/pkg/files" gives
		// "/sdcard/data/data/pkg/files/"; bin files are stored and checked here.
		strSDPath = "/sdcard" + context.getFilesDir().getAbsolutePath() + "/";
		File file = new File(strSDPath);
        if (!file.exists()) {   
            file.mkdirs();
        }
	}

	private String ReadLocalFile( String filename )
	{
		return GameHelper.ReadLocalFile(mContext, filename);
	}

	/**
	 * Returns 0 for a missing path or a directory, so the server receives "0" when the APK path
	 * could not be found.
	 */
	private long GetFileSize( String path )
	{
		File f = new File(path);
		if( f.exists() && f.isFile()  ){
		   return f.length();
		}
		return 0;
	}
	
	/**
	 * Returns the id stored in shared preferences, creating and saving it on the first call. A new
	 * id is the telephony device id, or a random UUID when that is unavailable, followed by "-"
	 * and the Wi-Fi MAC address when one is readable; exceptions from either lookup are swallowed
	 * so an id is still built.
	 */
	public String getUDID() {
		String value = null;
		
		if (value == null) {
			synchronized (UpdateManager.class) {
				if (value == null) {
					SharedPreferences pre = mContext.getSharedPreferences("gank_device_id.xml", Context.MODE_PRIVATE);
					String   s   =  pre.getString("gank_device_id",  null);  
					if  (s != null) {
						value = s;
					}
					else{
						String id = null;
						try {
							TelephonyManager tm=(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
							id = tm.getDeviceId();
						} catch (Exception e) {
						}
						
						String wifi = null;
						try {
							final WifiManager manager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
							final WifiInfo info = manager.getConnectionInfo();
							wifi = info.getMacAddress();
						} catch (Exception e) {
						}
						
						value = "";
						if (id == null)
							id = UUID.randomUUID().toString();
						if (id != null)
							value += id;
						if (wifi != null)
							value += "-" + wifi;
						if (value.equals(""))
							value = UUID.randomUUID().toString();
						pre.edit().putString("gank_device_id", value).commit();
					}
				}
			}
		}

		return value;
	}

	/**
	 * Deletes data(n+1).bin, n being the entry count, then checks data1.bin to datan.bin in order.
	 * A file is kept only when it exists, its length matches "size" and the first line of its
	 * inner ver.txt equals "ver"; the first file failing a check is downloaded and the method
	 * returns, to run again from afterDownload. Example: with 3 entries and data2.bin short,
	 * data4.bin is deleted and data2.bin fetched with label "2/3". When all pass,
	 * backToMainActivity runs.
	 */
	private void tryDownloadBins(){
		int nSize = mDownloadMap.size();
		
		File file = new File(strSDPath + "data" + (nSize+1) + ".bin");
		file.delete();
		
		for( int i = 1; i <= nSize; i++)
		{
			String jindu = i + "/" + nSize;
			String filename = "data" + i + ".bin";
			HashMap<String, String> map = mDownloadMap.get(filename);
			String ver = map.get("ver");		
			String url = map.get("url");
			String size = map.get("size");
						
			File file1 = new File(strSDPath + filename);
			if( !file1.exists() )
			{
				downloadNextFile( filename, url, strSDPath + filename, jindu );	
				return;
			}
			else
			{
				if( size.equals( "" + file1.length() ) )
				{
					// size ok
					String fileVer="";
					// A zip that cannot be opened or read leaves fileVer empty, so unless "ver" is
					// also empty the file is downloaded again.
					try{    
						ZipFile zfile = new ZipFile(new File(strSDPath + filename));  
						ZipEntry entry = zfile.getEntry("ver.txt");
				        
				        BufferedReader br = new BufferedReader(new InputStreamReader(zfile.getInputStream(entry)));
				        
				        fileVer = br.readLine();
				        zfile.close();                    
				      }catch(Exception e)
				      { 
				        e.printStackTrace();                
				      }
				    
					if( fileVer.equals(ver))
					{
						// ver ok
					}
					else
					{
						downloadNextFile( filename, url, strSDPath + filename, jindu );	
						return;
					}
				}
				else
				{
					downloadNextFile( filename, url, strSDPath + filename, jindu );
					return;
				}
			}
		}
		backToMainActivity();
	}

	/**
	 * Shows the no-update toast, then starts the SDK through mainActivity, first waiting for the
	 * user to confirm the server's "message" when that text is non-empty.
	 */
	private void backToMainActivity(){
		int idSUN = mainActivity.getR("soft_update_no", "string");	
		Toast.makeText(mContext, idSUN, Toast.LENGTH_LONG).show();	
		//return to mainactivity
		
		if( mHashMap != null )
		{
			// update info
			String msg = mHashMap.get("message");	
			if( !msg.equals("") )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage( msg );	
				builder.setTitle("提示");
				// initSDK runs from this button, so the game waits until the message is
				// acknowledged.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mainActivity.ctx.initSDK();
					}
				});
               Log.e("ppp", "backToMainActivity update");
				Dialog noticeDialog = builder.create(); 
				noticeDialog.setCancelable(false); // 不可以用“返回键”取消 
				noticeDialog.show();
			}
			else
			{
				// no info
				mainActivity.ctx.initSDK();
			}
		}
		else{
			mainActivity.ctx.initSDK();
		}
	}
	
	
	/**
	 * Entry point of the flow; an exception from isUpdate, including its rethrown wrapper, skips
	 * both the update prompt and the bin check.
	 */
	public void checkUpdate() {
		
		try {
			Log.e("ppp", "checkUpdate");
			if (isUpdate()) {
				Log.e("ppp", "showNoticeDialog");
				showNoticeDialog();
			} else {
				Log.e("ppp", "showNoticeDialog");
				tryDownloadBins();
			}
		} catch (Exception e) {
			// The check failed (unreadable answer or settings): go on as without an update.
			mainActivity.ctx.initSDK();
		}
	}
	
	/**
	 * Builds a query URL from setting_apk.cfg plus d (URL-encoded device id), z (installed APK
	 * size in bytes), m (phone model), c and vc (values cut from the channel file), fetches it,
	 * and parses the answer into mHashMap and mDownloadMap. Returns true only when the server
	 * "version" exceeds the local code; an empty answer gives false and any failure inside is
	 * rethrown as a new Exception.
	 */
	public boolean isUpdate() throws Exception {
		int versionCode = this.getVersionCode(mContext);
		
		try {
			//1 read url
			String strUrl = ReadLocalFile("setting_apk.cfg");
			Log.e("URL!!!! ", strUrl );
			
			PackageManager PM;
			ApplicationInfo AI;
			String apkPath = "";
			try    
			{
				PM = mContext.getPackageManager();
				AI = PM.getApplicationInfo( mContext.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
				apkPath = AI.sourceDir; 
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
			String apkSize = String.valueOf(GetFileSize( apkPath ));
			
			//device id
			String strDevice = getUDID();
			strDevice = URLEncoder.encode( strDevice, "UTF-8" );
			
			//device model
			String strModel = GameHelper.getPhoneModel();
			strModel = URLEncoder.encode( strModel, "UTF-8" );
			
			
			String strAdChannel = ReadLocalFile("kuniu/adChannel.png");
			if( strAdChannel == "" ){
				Log.e("ERR", "adChannel.png not exists!");
			}
			
			// Takes the text between "channel":" and the next quote; 11 is the key's length, so
			// for {"channel":"abc"} index1+11 points at 'a' and the result is "abc". The leading
			// quote keeps it from matching inside "version_channel".
			int index1 = strAdChannel.indexOf("\"channel\":\"");
			int index2 = strAdChannel.indexOf("\"", index1 + 11 );
			String strChannel = strAdChannel.substring( index1+11, index2 );
			
			// Same cut for "version_channel", whose key with quotes and colon is 19 characters.
			index1 = strAdChannel.indexOf("\"version_channel\":\"");
			index2 = strAdChannel.indexOf("\"", index1 + 19 );
			String strVersionChannel = strAdChannel.substring( index1+19, index2 );
			
			String FinalUrl = String.format("%s?d=%s&z=%s&m=%s&c=%s&vc=%s", strUrl, strDevice, apkSize, strModel, strChannel, strVersionChannel );
			String c = GameHelper.getUrlContent(FinalUrl);	
			if( c == "" )
			{
				return false;
			}
			
			ParseXmlService service = new ParseXmlService();
			// parseXml fills mDownloadMap in place and returns the top-level fields; a null result
			// skips the comparison and false is returned.
			mHashMap = service.parseXml(c,mDownloadMap);  
			if (null != mHashMap) {  
				// A missing or non-numeric "version" throws here and ends in the rethrow below.
				int serviceCode = Integer.valueOf(mHashMap.get("version"));  
				// version compare
				if (serviceCode > versionCode) { 
					return true;  
				}  
			}  
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("aaa");
			
		}  
		return false;  
	}
	
	/**
	 * Reads the integer after "=" on the first line of setting_version.cfg, e.g. "version=42"
	 * gives 42; CRLF and LF line ends both work. Any failure leaves 0, so any positive server
	 * version counts as newer.
	 */
	private int getVersionCode(Context context) {  
		int versionCode = 0;  
		
		try {
			String setting_version = ReadLocalFile("setting_version.cfg");
			String[] str = setting_version.replace("\r\n", "\n").split("\n");
			String[] str1 = str[0].split("=");
			versionCode = Integer.parseInt( str1[1] );
		} catch (Exception e) {
		}  
		
		return versionCode;  
	}  

	
	
	/**
	 * Asks whether to update the app; "later" ends the process rather than continuing. Also shown
	 * after a failed download or a downloaded APK of another package, so the user can retry.
	 */
	private void showNoticeDialog() {  
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
		builder.setTitle( mainActivity.getR("soft_update_title", "string") );  
		builder.setMessage( mainActivity.getR("soft_update_info", "string") );  
		//update now  
		builder.setPositiveButton( mainActivity.getR("soft_update_updatebtn", "string"), new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
				showDownloadDialog();
			}  
		});  
		//update later  
		builder.setNegativeButton( mainActivity.getR("soft_update_later", "string"), new DialogInterface.OnClickListener() {    
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
				
				Cocos2dxHelper.terminateProcess();
			}  
		});  
		Dialog noticeDialog = builder.create(); 
		noticeDialog.setCancelable(false); // 不可以用“返回键”取消 
		noticeDialog.show();
	}  

	/**
	 * Shows a non-cancelable progress dialog and only then starts the download thread, so
	 * mProgress is set before the first DOWNLOAD message reaches mHandler. Cancel sets
	 * cancelUpdate and ends the process.
	 */
	private void showDownloadDialog() {  
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
		builder.setTitle( "正在更新 " + strCurrTotal);
		
		final LayoutInflater inflater = LayoutInflater.from(mContext);  
		View v = inflater.inflate( mainActivity.getR("softupdate_progress", "layout"), null);  
		mProgress = (ProgressBar) v.findViewById( mainActivity.getR("update_progress", "id") );  
		builder.setView(v);  
		builder.setNegativeButton( mainActivity.getR("soft_update_cancel", "string"), new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
				cancelUpdate = true;  
				
				Cocos2dxHelper.terminateProcess();
			}  
		});  
		mDownloadDialog = builder.create(); 
		mDownloadDialog.setCancelable(false); 
		mDownloadDialog.show();
		
		downloadFile();
	}  

	/**
	 * Stores which bin file to fetch, from where, to where and its label, then opens the download
	 * dialog; the non-empty strBinFilename makes the thread fetch this file instead of the APK.
	 */
	private void downloadNextFile( String filename, String url, String savePath, String jindu )
	{
		if( !strBinFilename.equals(""))
		{
			System.out.println( strBinFilename + " not download complete!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11" );
		}
		
		strBinFilename = filename;
		strBinUrl = url;
		strBinSavePath = savePath;
		strCurrTotal = jindu;		
		
		showDownloadDialog();
	}
	
	private void downloadFile() {
		new downloadFileThread().start();
	}  
	
	/**
	 * Streams the chosen URL to disk in 1024-byte chunks, posting DOWNLOAD after each read and
	 * DOWNLOAD_FINISH at end of stream. Nothing is fetched when external storage isn't mounted,
	 * though the dialog is still dismissed.
	 */
	private class downloadFileThread extends Thread {  
		@Override  
		public void run() {  
			try {  
				if (android.os.Environment.getExternalStorageState().equals(  
						android.os.Environment.MEDIA_MOUNTED)) {  
						// The app's own folder, where no other app can replace the file.
						mSavePath = mContext.getFilesDir() + "/update.apk";  
					
						//update apk file
						String strUrl = mHashMap.get("url");
						// A pending bin download replaces both the URL and the target path.
						String strSavePath = mSavePath;
						if( !strBinFilename.equals("") )
						{
							strUrl = strBinUrl;
							strSavePath = strBinSavePath;
						}
						URL url = new URL(strUrl);  

		                HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
		                conn.connect();  
		                int length = conn.getContentLength();  
		                InputStream is = conn.getInputStream();  
		                
		                File apkFile = new File(strSavePath); 
		                
		   
		                FileOutputStream fos = new FileOutputStream(apkFile);  
		                int count = 0;  
		                byte buf[] = new byte[1024];  
		   
		                do {    
		                    int numread = is.read(buf);  
		                    count += numread;  
		          
		                    // Percent of the declared content length, e.g. 51200 of 102400 bytes
		                    // gives 50.
		                    progress = (int) (((float) count / length) * 100);  
		                    // update process  
		                    mHandler.sendEmptyMessage(DOWNLOAD);  
		                    // read returns -1 at end of stream; the finish message is posted and
		                    // the loop left without writing.
		                    if (numread <= 0) {    
		                        // download  
		                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);    
		                        break;    
		                    }   
		                    fos.write(buf, 0, numread);  
		                } while (!cancelUpdate);//CANCEL
		                fos.close();  
		                is.close();  
					
				}  
			} catch (MalformedURLException e) {  
				e.printStackTrace();  
				// Failures such as an unreachable server post DOWNLOAD_FAIL, so the handler shows
				// the update prompt again.
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			} catch (IOException e) {  
				e.printStackTrace();  
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
			
			// Reached after success, failure or cancel alike.
			mDownloadDialog.dismiss();  
			
		}  
	};  

	/**
	 * Runs from mHandler after a finished download. For a bin file it appends the name to the
	 * downloaded list, clears the bin fields so the next downloadNextFile starts clean, and calls
	 * tryDownloadBins for the next check. For the APK it installs only a parsable file whose
	 * package name matches this app.
	 */
	private void afterDownload()
	{
		if( !strBinFilename.equals("") )
		{
			// bin file download complete 
			strDownloadedBinFileNames += strBinFilename;
			strDownloadedBinFileNames += ",";
			
			strBinFilename = "";
			strBinUrl = "";
			strBinSavePath = "";
			
			// try download next
			tryDownloadBins();
		}
		else
		{
			File apkfile = new File(mSavePath);  
	        if (!apkfile.exists()) {  
	            return;  
	        }  
	        PackageInfo apk = mContext.getPackageManager().getPackageArchiveInfo(mSavePath, 0);
	        if (apk == null || !mContext.getPackageName().equals(apk.packageName)) {
	            // Not this app's package (a damaged download, say): offer the update again. The
	            // installer itself refuses this package when it is signed with another key.
	            showNoticeDialog();
	            return;
	        }
	        apkfile.setReadable(true, false); // the installer reads it through the file: URI
	        Intent i = new Intent(Intent.ACTION_VIEW); 
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        // Opens the system installer on the file: URI with the package MIME type;
	        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that may not be an activity.
	        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");  
	        mContext.startActivity(i);
		}
	}

}
