/*
 * Runs a Cocos2d-x game activity that loads the native "game" library and serves as the Java side
 * of a Lua game. It exposes methods for login, payments, ads, analytics, push, GPS, permissions
 * and an embedded web view, and reports outcomes back through GameHelper.callLuaFunc under named
 * Lua functions. onCreate stores the instance in static fields that the static entry points use,
 * adds two full-screen layouts, and starts ValuePotion, JPush, the shake detector and the login
 * listeners. Purchases take two paths: IabHelper, where completed purchases go to Lua and listed
 * SKUs are consumed, and an AdMob purchase interstitial that checks ownership through the bound
 * billing service. View work is posted with runOnUiThread, and onDestroy disposes of the IAB
 * helper, which pending IAB callbacks detect as a null mHelper.
 */
package net.calleto.handgame.myacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.evtator.warship.R;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.valuepotion.sdk.AdContainer;
import com.valuepotion.sdk.AdDimension;
import com.valuepotion.sdk.VPAdView;
import com.valuepotion.sdk.VPPurchase;
import com.valuepotion.sdk.VPReward;
import com.valuepotion.sdk.ValuePotion;
import com.valuepotion.sdk.ad.AdRequestOptions;
import com.valuepotion.sdk.util.VPLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.calleto.common.GPSTracker;
import net.calleto.common.GameHelper;
import net.calleto.common.MyReceiver;
import net.calleto.common.ShakeDetector;
import net.calleto.common.iab_util.IabHelper;
import net.calleto.common.iab_util.IabResult;
import net.calleto.common.iab_util.Inventory;
import net.calleto.common.iab_util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import th.zenbeno.loginsdk.AccountType;
import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.LoginSDK;
import th.zenbeno.loginsdk.LoginSDKListener;
import th.zenbeno.loginsdk.LoginSDKManager;
import th.zenbeno.loginsdk.MoreActivity;
import th.zenbeno.loginsdk.Result;
import th.zenbeno.loginsdk.VerifiedAccountActivity;
import th.zenbeno.loginsdk.VerifiedAccountListener;

@TargetApi(19) public class guagua extends Cocos2dxActivity implements PlayStorePurchaseListener {
	static{
       // Loads the native game library when the class is first loaded, before onCreate runs; if
       // the library is missing, class loading fails with UnsatisfiedLinkError.
       System.loadLibrary("game");
    }
	Integer lock = Integer.valueOf(0);
	/**
	 * Request codes handed to requestPermissions; onRequestPermissionsResult switches on these
	 * values to tell the phone-state request apart from the location request.
	 */
	private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1234;
	private final int REQUEST_GPS_PERMISSIONS = 1002;
	private MyReceiver m_myReceiver;
	/**
	 * Incremented before each use in addLocalPush, so the first JPush local notification gets id
	 * 12345679. The counter lives in this instance and starts again for a new activity.
	 */
	private long jpush_local_id = 12345678;//this is used for pass the id to jpush,increase the id by 1 when add jpush package
    /**
     * Tag shared by every login SDK log line below.
     */
    static final String TAG = "MobileSecurePayer";
    
    /**
     * Set in onCreate to the running activity. If it is already non-null when onCreate starts, the
     * duplicate-launch path there runs. Static entry points such as getJavaActivity,
     * showFaceDialog and jumpSettingActivity reach the activity through it.
     */
    public static Cocos2dxActivity actInstance = null;
    private static Context mContext;
    /**
     * The same object as actInstance, but typed as guagua so that the static AdMob methods can
     * call runOnUiThread and reach instance fields such as admob_adView.
     */
    private static guagua admob_activity;
    private LoginSDKManager mLoginManager = null;
    private LoginSDKListener mLoginSDKListener = null;
    private VerifiedAccountListener mVerifiedListener = null;
    /**
     * Holds the login SDK's Facebook status string from the last successful login or registration.
     * sdkLogout compares it to exactly "False", so any other value, including a different letter
     * case, takes the Facebook logout path.
     */
    private String mIsFacebookLogin = "False"; 
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
       
    private AdDimension m_adDimension = null;
    /**
     * Created once by initValuepotion. vpBannerAds passes it to every ad request, so
     * initValuepotion has to run before any banner request.
     */
    private myAdListener m_adListener = null;
    /**
     * Full-screen layout added in onCreate; each prepared ValuePotion ad is appended to it as a
     * new view.
     */
    private LinearLayout m_theViewLayout = null;    

    /**
     * Becomes true only after IabHelper setup succeeds, and GoogleIAB_BuyItem refuses to start a
     * purchase until then.
     */
    private boolean m_iabInitState = false;
    /**
     * Time in milliseconds of the last toast saying billing is unavailable, used to allow at most
     * one such toast per five seconds. Its starting value of 0 lets the first refused tap show the
     * toast.
     */
    private long m_ClickIabTipTime=0;
    /**
     * SKU names given to GoogleIAB_Init. They serve as extra SKUs for the inventory query and as
     * the list of purchases that get consumed after buying. The field is null until GoogleIAB_Init
     * runs.
     */
    private String[] m_ConsumableIabItems=null;
    public static ShakeDetector m_shakeDetector;
    private WebView m_webView;
    private LinearLayout m_webLayout;
    
    // The helper object
    IabHelper mHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	Log.e("ppp", "guagua onCreate");
    	// A second launch while actInstance is still set starts mainActivity in a new task,
    	// finishes this activity and ends the process with System.exit(0), so the setup below
    	// never runs for the duplicate.
    	if (actInstance != null) {
			Intent i = new Intent(getContext(), mainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(i);
			finish();
			System.exit(0);
		}
    	// These statics are assigned before the rest of setup because the later steps and the
    	// static entry points read them.
    	actInstance = this;
    	admob_activity = this;
		mContext = getContext();	
		m_webLayout = new LinearLayout(this);    	
        // The web layout is added before the banner layout, so the banner layout is stacked above
        // any web view shown later.
        actInstance.addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        m_theViewLayout = new LinearLayout(actInstance);
    	actInstance.addContentView(m_theViewLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    	
    	initValuepotion("YOUR_VALUEPOTION_CLIENT_ID","YOUR_VALUEPOTION_SECRET_KEY","YOUR_GCM_SENDER_ID");    	
    	
    	JPushInterface.setDebugMode(false);
    	// Registered here and unregistered in onDestroy. The two calls must stay paired, because
    	// unregistering a receiver that was never registered throws IllegalArgumentException.
    	registerMessageReceiver();
        JPushInterface.init(getApplicationContext());
        
        // Kept in a static field; startSensor and endSensor start and stop it.
        m_shakeDetector = new ShakeDetector(mContext);
        sdkInit();
    }

    /**
     * Creates the login listener and the login manager only when they are absent, so repeated
     * calls reuse them. The login, registration and verification callbacks are set anew on every
     * call.
     */
    public void sdkInit()
    {
    	Log.e("ppp", "sdkInit");
    	if(mLoginSDKListener == null)
    	{
    		mLoginSDKListener = new LoginSDKListener();
    	}
    	if(mLoginManager == null)
    	{
    		mLoginManager = new LoginSDKManager(mContext);
    	}
    	// After a successful login the game receives plat_login_result, with the user id at index
    	// 0 and the key from getSKey at index 1. A null result sends nothing to the game.
    	mLoginSDKListener.setLoginListener(new LoginSDKListener.LoginListener(){
    		@Override
    		public void onSuccess(Result result) 
    		{
    			if(result != null)
    			{
					Log.e(TAG, "LOGIN RESULT --> " + 
							"PROCESS STATUS : " + result.getStatus() + "\n" +
							"PROCESS MESSAGE CODE : " + result.getMessageCode() + "\n" +
							"USER ID : " + result.getUserId() + "\n" +
							"USER ACCOUNT : " + result.getUserAccount() + "\n" +
							"ACCOUNT TYPE : " + result.getLoginWith() + "\n" +
							"TIMELINE : " + result.getTimeline() + "\n" +
							"LOGIN FACEBOOK ? : " + result.getLoginFacebookStatus() + "\n"
							);
					mIsFacebookLogin = result.getLoginFacebookStatus();
					ArrayList<Object> array=new ArrayList<Object>();
					array.add(0, result.getUserId());
					array.add(1, result.getSKey());
					GameHelper.callLuaFunc("plat_login_result", array);
    			}
    		}
    		
    		@Override
			public void onFailed(Result result) {
				Log.e(TAG, "Regis failed");
				Log.e(TAG, "RESULT --> " +
						"PROCESS STATUS : " + result.getStatus() + "\n" +
						"PROCESS MESSAGE CODE : " + result.getMessageCode() + "\n" +
						"USER ID : " + result.getUserId() + "\n" +
						"USER ACCOUNT : " + result.getUserAccount() + "\n" +
						"ACCOUNT TYPE : " + result.getLoginWith() + "\n" +
						"TIMELINE : " + result.getTimeline() + "\n" +
						"LOGIN FACEBOOK ? : " + result.getLoginFacebookStatus() + "\n"
						);
				// A failed login only shows the SDK status text as a long toast; the game gets no
				// callback.
				Toast.makeText(mContext, result.getStatus(), Toast.LENGTH_LONG).show();
			}
    		
			@Override
			public void onCancel(Result result) {
				Log.e(TAG, "Regis Cancel");
				// The cancel handler shows a toast only when the SDK supplied a status, and it
				// never calls the game.
				if(result.getStatus() != null)
				Toast.makeText(mContext, result.getStatus(), Toast.LENGTH_LONG).show();
			}
    	});
    	// Registration success is reported to the game the same way as a login, through
    	// plat_login_result with the same two values. It also updates the Facebook flag that
    	// sdkLogout reads.
    	mLoginSDKListener.setRegisListener(new LoginSDKListener.RegisListener(){

			@Override
			public void onSuccess(Result result) {
				Log.e(TAG, "Regis success: ");
				if(result != null)
				{
					Log.e(TAG, "RESULT --> " + 
							"PROCESS STATUS : " + result.getStatus() + "\n" +
							"PROCESS MESSAGE CODE : " + result.getMessageCode() + "\n" +
							"USER ID : " + result.getUserId() + "\n" +
							"USER ACCOUNT : " + result.getUserAccount() + "\n" +
							"ACCOUNT TYPE : " + result.getLoginWith() + "\n" +
							"TIMELINE : " + result.getTimeline() + "\n" +
							"LOGIN FACEBOOK ? : " + result.getLoginFacebookStatus() + "\n"
							);	
					mIsFacebookLogin = result.getLoginFacebookStatus();
					ArrayList<Object> array=new ArrayList<Object>();
					array.add(0, result.getUserId());
					array.add(1, result.getSKey());
					GameHelper.callLuaFunc("plat_login_result", array);
				}
			}

			@Override
			public void onFailed(Result result) {
				Log.e(TAG, "Regis failed");
				Log.e(TAG, "RESULT --> " +
						"PROCESS STATUS : " + result.getStatus() + "\n" +
						"PROCESS MESSAGE CODE : " + result.getMessageCode() + "\n" +
						"USER ID : " + result.getUserId() + "\n" +
						"USER ACCOUNT : " + result.getUserAccount() + "\n" +
						"ACCOUNT TYPE : " + result.getLoginWith() + "\n" +
						"TIMELINE : " + result.getTimeline() + "\n" +
						"LOGIN FACEBOOK ? : " + result.getLoginFacebookStatus() + "\n"
						);
				// A failed registration only shows the status as a toast; no Lua function is
				// called.
				Toast.makeText(mContext, result.getStatus(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel(Result result) {
				Log.e(TAG, "Regis Cancel");
				if(result.getStatus() != null)
					Toast.makeText(mContext, result.getStatus(), Toast.LENGTH_LONG).show();
			}
        	
        });		
		
    	mVerifiedListener = new VerifiedAccountListener();
		// Both verification outcomes parse strResult as JSON and show its Status field as a short
		// toast. Text that is not JSON or has no Status field raises JSONException, which is only
		// printed, so no toast appears.
		mVerifiedListener.setVerifiedAccountListener(new VerifiedAccountListener.VerifiedListener() {
			@Override
			public void onSuccessListener(String strResult) {
				Log.e(TAG, "onVerifiedAccountSuccessListener: " + strResult);
				JSONObject object;
				try {
					object = new JSONObject(strResult);
					String Status = (String) object.get("Status");
					Toast.makeText(mContext, Status, Toast.LENGTH_SHORT).show();
					} 
				catch (JSONException e1) {
				e1.printStackTrace();
				}
			}

			@Override
			public void onFailedListener(String strResult) {
				Log.e(TAG, "onVerifiedAccountFailedListener: " + strResult);
				JSONObject object;
				try {
					object = new JSONObject(strResult);
					String Status = (String) object.get("Status");
					Toast.makeText(mContext, Status, Toast.LENGTH_SHORT).show();
					} 
				catch (JSONException e1) {
				e1.printStackTrace();
				}
			}
		});
		Log.e("ppp", "sdkInit        end");
    }
    
    /**
     * Sets up the login SDK's Consts with this context before starting its LoginSDK activity.
     * Nothing is returned here; the outcome arrives asynchronously.
     */
    public void sdkLogin()
    {
    	Consts.setUpSystem(mContext);
		Intent intent = new Intent(mContext, LoginSDK.class);
		startActivity(intent);
    }
    
    /**
     * Uses the mLoginManager created in sdkInit, so sdkInit must have run first. Whichever logout
     * path is taken, the game then receives plat_login_off with an empty argument list.
     */
    public void sdkLogout()
    {
    	Log.d("sdk", "sdkLogout");
    	Log.d("sdk", "mIsFacebookLogin:" + mIsFacebookLogin);
    	if(mIsFacebookLogin.equals("False") )
    	{
    		Log.d("sdk", "sdk  Logout");
    		mLoginManager.logout();
    	}
    	else
    	{
    		Log.d("sdk", "fb Logout");
    		mLoginManager.logoutFacebook();
    	}
    	ArrayList<String> array = new ArrayList<String>();
		GameHelper.callLuaFunc("plat_login_off", array);
    }
	
    public void sdkPay()
    {
    	
    }
    
    public void showMoreActivity(String serverNo)
	{
		Intent more = new Intent(mContext, MoreActivity.class);
		// The server number travels under the SDK's own KEY_SERVER_ID key, so MoreActivity can
		// read it back.
		more.putExtra(Consts.KEY_SERVER_ID, serverNo);
		startActivity(more);
	}	 
		 
    public void showVerifiedAccountActivity(String userId)
	{
		Intent intent = new Intent(mContext, VerifiedAccountActivity.class);
		intent.putExtra("user_id", userId);
		// The verified-account screen receives the user id under "user_id" and always receives
		// ACCOUNT_TYPE_T1 as the account type.
		intent.putExtra("account_type",AccountType.ACCOUNT_TYPE_T1);
		startActivity(intent);
	}
    
    /**
     * Initializes ValuePotion with the given credentials, sets its log level to 0 and registers
     * GCM with senderId. It then fixes the banner size at 320x100 and builds the banner listener
     * once.
     */
    public void initValuepotion(String clientId,String secretKey,String senderId){
    	Log.e("vp", "initValuepotion");
    	ValuePotion.init(this, clientId, secretKey);
    	VPLog.setLevel(0);
    	ValuePotion.initGCM(this, senderId);
    	new ValuePotion.ValuePotionListener() {
			
			@Override
			public void onRequestedReward(ValuePotion vp, String placement,
					ArrayList<VPReward> paramArrayList) {
			}
			
			@Override
			public void onRequestedPurchase(ValuePotion vp, String placement,
					VPPurchase purchase) {
			}
			
			@Override
			public void onRequestedOpen(ValuePotion vp, String placement,
					String url) {
							
			}
			
			@Override
			public void onReadyToOpenInterstitial(ValuePotion vp,
					String placement) {
				
			}
			
			@Override
			public void onFailedToOpenInterstitial(ValuePotion vp,
					String placement, String err) {
				
			}
			
			@Override
			public void onFailedToCacheInterstitial(ValuePotion vp,
					String placement, String err) {
				
			}
			
			@Deprecated
			@Override
			public void onCompleteConversion(ValuePotion vp, String placement) {
			}
			
			@Override
			public void onClosedInterstitial(ValuePotion vp, String placement) {
			}
			
			@Override
			public void onCachedInterstitial(ValuePotion vp, String placement) {
			}
		};
    	m_adDimension = AdDimension._320x100;
    	if(m_adListener == null){
    		m_adListener = new myAdListener() {
				
				@Override
				public void adPrepared(AdContainer adContainer) {
					Log.e("vp", "add ad");
					// Each prepared ad gets a fresh VPAdView appended to m_theViewLayout, so every
					// ad that is served adds one more view to that layout.
					VPAdView vpAdView = new VPAdView(mContext);
					m_theViewLayout.addView(vpAdView);
					vpAdView.load(adContainer.popAd());		                    					
				}

				@Override
				public void adNotFound() {
					Log.e("vp", "add NotFound");
				}
			};
    	}
    	
    }
    public void addVpPurchase(final String orderId, final String productId, String amount, final String currency){
    	Log.e("vp", "orderId:"+orderId+"  productId:"+productId+"  amount:"+amount+"  currency:"+currency);
    	// amount is parsed with Double.valueOf, so text such as "0.99" gives 0.99 and non-numeric
    	// text throws NumberFormatException. The event name is always purchase_coin.
    	ValuePotion.getInstance().trackPurchaseEvent("purchase_coin", Double.valueOf(amount), currency, orderId, productId);
    }
    
    public void addVpEvent(String action){
    	Log.e("vp", "addVpEvent:"+action);
    	ValuePotion.getInstance().trackEvent(action);
    }
    
    public void addVpEvent(String action, String value){
    	Log.e("vp", "addVpEventValue:"+action+"  value:"+value);
    	// value must be numeric text, because it is parsed with Double.valueOf before tracking.
    	ValuePotion.getInstance().trackEvent(action, Double.valueOf(value));
    }
    
    public void addVpEvent(String action, String value, String category, String label){
    	Log.e("vp", "addVpEventCategory:"+action+"  value:"+value+"  category:"+action+"  label:"+value);
    	// The SDK call takes category first, then action and label, followed by the number parsed
    	// from value.
    	ValuePotion.getInstance().trackEvent(category,action,label, Double.valueOf(value));
    }
    
    public void enterVpGame(String roleId,int level, String serverId,String birth,String accountType,String gender,int friendNum){
    	// Copies the role's profile into ValuePotion's user fields; vpLvChange later updates only
    	// the level.
    	ValuePotion.setUserId(roleId);
    	ValuePotion.setUserServerId(serverId);
    	ValuePotion.setUserBirth(birth);
    	ValuePotion.setUserGender(gender);
    	ValuePotion.setUserLevel(level);
    	ValuePotion.setUserFriends(friendNum);
    	ValuePotion.setUserAccountType(accountType);
    }
    
    public void vpLvChange(int level){
    	ValuePotion.setUserLevel(level);
    }
    
    public void vpDisplayingCampaign(final String name){
    	Log.e("vp", "vpDisplayingCampaign");
    	Log.e("vp", name);
    	// Names the interstitial placement for this activity in ValuePotion.
    	ValuePotion.getInstance().setInterstitialPlacement(actInstance, name);
    }
    
    public void vpPreCachingAds(){
    	Log.e("vp", "vpPreCachingAds");
    	// Asks ValuePotion to cache the ending interstitial for this activity ahead of time.
    	ValuePotion.getInstance().cacheEndingInterstitial(this);
    }
    
    public void vpBannerAds(final String name){
     //pay attention to thread
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		    	Log.e("vp", "vpPreCachingAds");
		    	Log.e("vp", "name\uff1a"+name);
		    	// The request uses m_adDimension and m_adListener set by initValuepotion; if
		    	// initValuepotion has not run, both are still null at this point.
		    	AdRequestOptions adRequestOpt = new AdRequestOptions.Builder( mContext, name, m_adDimension, m_adListener).build();
		    	ValuePotion.getInstance().requestAd(adRequestOpt);				
			}
		});    	
    }
    public void OpenGooglePlayRating() {
    	Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
    	boolean marketFound = false;

    	// find all applications able to handle our rateIntent
    	final List<ResolveInfo> otherApps = mContext.getPackageManager().queryIntentActivities(rateIntent, 0);
    	for (ResolveInfo otherApp: otherApps) {
    		// look for Google Play application
    		if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

    			ActivityInfo otherAppActivity = otherApp.activityInfo;
    			ComponentName componentName = new ComponentName(
    					otherAppActivity.applicationInfo.packageName,
    					otherAppActivity.name
    					);
    			// open in a new task, reparenting if needed
    			rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    			// this make sure only the Google Play app is allowed to
    			// intercept the intent
    			rateIntent.setComponent(componentName);
    			mContext.startActivity(rateIntent);
    			marketFound = true;
    			break;

    		}
    	}

    	// if GP not present on device, open web browser
    	if (!marketFound) {
    		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+mContext.getPackageName()));
    		mContext.startActivity(webIntent);

    	}
    }   
    // -------------------------------------------
    // google iab
    // -------------------------------------------
    static final String TAG_IAB = "Google_IAB";

    /**
     * Billing response value 0 means success. It is checked against the AdMob purchase data and
     * the owned-items query.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * Stores the consumable SKU list, creates the IabHelper with the public key, and starts setup
     * on the UI thread. Setup is asynchronous. Only a successful setup sets m_iabInitState and
     * starts an inventory query that includes the consumable SKUs. A failed setup leaves purchases
     * disabled and shows no message.
     */
    public void GoogleIAB_Init( String strPublicKey ,String[] aItemNames)
    {
        Log.e(TAG_IAB,"GoogleIAB_Init.");
        String base64EncodedPublicKey = strPublicKey;
        m_ConsumableIabItems = aItemNames;
        
        Log.e(TAG_IAB,getPackageName()); 
        
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.e(TAG_IAB, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.e(TAG_IAB, "Starting setup.");
        actInstance.runOnUiThread( new Runnable() 
		{						
			@Override
			public void run() 
			{

				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		        {
		            public void onIabSetupFinished(IabResult result) 
		            {
		                Log.e(TAG_IAB, "Setup finished.");
		
		                if (!result.isSuccess()) 
		                {
		                    // Oh noes, there was a problem.
		                    return;
		                }
		
		                // Have we been disposed of in the meantime? If so, quit.
		                if (mHelper == null) return;
		
		                // IAB is fully set up. Now, let's get an inventory of stuff we own.
		                Log.e(TAG_IAB, "Setup successful. Querying inventory.");
		                m_iabInitState  = true;
		                // Arrays.asList throws on a null array, so GoogleIAB_Init must be given a
		                // non-null item array.
		                mHelper.queryInventoryAsync(true,Arrays.asList(m_ConsumableIabItems), m_GotInventoryListener);
		            }
		        });
				
			}
		});
    }
    
	/**
	 * Before setup succeeds, a tap only shows the soft_iab_fail_tip toast, at most once every 5000
	 * ms. For example, taps at 0 ms and 6000 ms show the toast, while a tap at 3000 ms is silent.
	 * After setup, the purchase flow starts with the caller's request code and payload, and the
	 * result comes back through onActivityResult.
	 */
	public void GoogleIAB_BuyItem(String strSkuName,int iRequestCode,String strPayload)
    {

		if(!m_iabInitState)
		{
			if (System.currentTimeMillis() - m_ClickIabTipTime > 5000)
			{
				String ss = mContext.getResources().getString(R.string.soft_iab_fail_tip);
				ToastMsg(ss);
				m_ClickIabTipTime = System.currentTimeMillis();
			}
			return;
		}
		
		Log.e(TAG_IAB, "GoogleIAB_BuyItem: " + strSkuName+","+strPayload);
		mHelper.launchPurchaseFlow(this, strSkuName, iRequestCode,mPurchaseFinishedListener, strPayload);
    }
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        Log.e(TAG_IAB, "onActivityResult("+requestCode+","+resultCode+","+data);
        // Every activity result goes to IabHelper first, and only results it does not claim reach
        // the Cocos2d-x handler. While mHelper is null the method returns here, so no result
        // reaches the superclass in that state.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
        {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else 
        {
            Log.e(TAG_IAB, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Shows an alert when the query fails. A successful query is only logged, so items found here
     * are neither consumed nor reported to the game.
     */
    IabHelper.QueryInventoryFinishedListener m_GotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result,Inventory inventory) 
        {
            Log.e(TAG_IAB, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) 
            {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.e(TAG_IAB, "Query inventory was successful.");

            List<Purchase> paysList = new ArrayList<Purchase>();

            Log.e(TAG_IAB, "Initial inventory query finished; enabling main UI.");
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
            = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        // After a successful purchase, the game is first sent the purchase for verification. The
        // SKU is then matched against m_ConsumableIabItems; only a matching SKU is consumed, and
        // any other SKU ends the flow here.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.e(TAG_IAB, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) 
            {
                complain("Error purchasing: " + result);
                return;
            }
            // verifyDeveloperPayload returns true in every case, so this branch never stops the
            // flow. Its effect is the Lua notification it sends.
            if (!verifyDeveloperPayload(purchase)) 
            {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.e(TAG_IAB, "Purchase successful.");

            // Is it consumable
            boolean bIsComsumable = false;
            // A linear scan of the consumable list; SKUs are compared with exact, case-sensitive
            // equality.
            for(int i=0; i<m_ConsumableIabItems.length; i++)
            {
            	if(purchase.getSku().equals(m_ConsumableIabItems[i]))
            	{
            		bIsComsumable = true;
            		break;
            	}
            }
            
            if (bIsComsumable)
            {
            	
                Log.e(TAG_IAB, "Purchase is consumable: " + purchase.getSku());
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Sends google_iab_verify_purchase to the game with the SKU, the developer payload, the
     * original purchase JSON and the signature, in that order, then returns true. The game makes
     * the decision.
     */
    boolean verifyDeveloperPayload(Purchase purchase) 
    {
        Log.e(TAG_IAB, "verifyDeveloperPayload");
        String payload = purchase.getDeveloperPayload();
        
        ArrayList<String> array=new ArrayList<String>();
        array.add(0, purchase.getSku());
        array.add(1, payload);
        array.add(2, purchase.getOriginalJson());
        array.add(3, purchase.getSignature());
        
        GameHelper.callLuaFunc("google_iab_verify_purchase", array);
         
        // the purchase is handed to the Lua side for verification
        return true;
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener 
            = new IabHelper.OnConsumeFinishedListener() 
    {
        // A successful consume sends google_iab_consume_suc with the SKU as the only argument. A
        // failed consume shows an alert, and the game is not told.
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.e(TAG_IAB, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            String SKU_NAME=purchase.getSku();
            if (result.isSuccess()) 
            {
                // successfully consumed, so notify the game
                Log.e(TAG_IAB, "Consumption successful. Provisioning. "+SKU_NAME);
                
                ArrayList<String> array=new ArrayList<String>();
                array.add(0, purchase.getSku());
                
                GameHelper.callLuaFunc("google_iab_consume_suc", array);

            }
            else 
            {
                complain("Error while consuming: " + result);
            }
            Log.e(TAG_IAB, "End consumption flow.");
        }
    };
    
    /**
     * Logs the message and shows it in a dialog; every IAB failure above goes through this method.
     */
    void complain(String message) 
    {
        Log.e(TAG_IAB, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) 
    {
        // The dialog has a single OK button with a null listener, so tapping it only dismisses the
        // dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.e(TAG_IAB, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
    // -------------------------------------------
    // google admob interstitial
    // -------------------------------------------
    static InterstitialAd  mInterstitialAd;
    /**
     * When true, every AdMob request built in this class registers m_admobDeviceId as a test
     * device. As declared it is false, so plain requests are sent.
     */
    static private boolean           m_admobTestDevice = false;
    static private String            m_admobDeviceId = "576EFF22151A44C13655636DF098629D";
    
    /**
     * Creates the interstitial on admob_activity, so onCreate must have run first. The listener
     * reloads after a close and after a load failure, which keeps one ad either loading or ready.
     * A load that keeps failing is therefore retried on each failure callback.
     */
    public static void GoogleAdmob_InitInterstitial(String AdUnitId)
    {
    	Log.i("Ads", "0 InitInterstitial:" + AdUnitId);
    	mInterstitialAd = new InterstitialAd( admob_activity );
    	mInterstitialAd.setAdUnitId(AdUnitId);
    			
    	mInterstitialAd.setAdListener(new AdListener() 
    	{
    		@Override
    		public void onAdLoaded() 
    		{
    			Log.i("Ads", "onAdLoaded");
    		}
    	
    		@Override
    		public void onAdClosed() 
    		{
    			Log.i("Ads", "onAdClosed");
    			requestNewInterstitial();
    		}
    	
    		@Override
    		public void onAdFailedToLoad(int errorCode) 
    		{
    			Log.i("Ads", "onAdFailedToLoad "	+ errorCode);
    			requestNewInterstitial();
    		}
    	
    	});
    	
    	requestNewInterstitial();
    }
    
	/**
	 * Shows the ad only once it has loaded. A call while it is still loading does nothing, and the
	 * game is not told.
	 */
	public static void GoogleAdmob_ShowInterstitial()
    {
    	admob_activity.runOnUiThread
    	(
    		new Runnable() 
    		{
    			public void run() 
    			{
			    	if (mInterstitialAd.isLoaded()) 
			        {
			    		mInterstitialAd.show();
			        }
    			}
    		}
		);
    }
	
    private static void requestNewInterstitial() 
    {
    	admob_activity.runOnUiThread
    	(
    		new Runnable() 
    		{
    			public void run() 
    			{
    				// The two branches differ only in the test-device registration; either way a
    				// new ad is loaded into the same InterstitialAd.
    				if(m_admobTestDevice)
    				{
    					AdRequest adRequest = new AdRequest.Builder()
    					.addTestDevice(m_admobDeviceId)
    					.build();           		    
					    mInterstitialAd.loadAd(adRequest);
    				}
    				else
    				{
    					AdRequest adRequest = new AdRequest.Builder()
    					.build(); 
    					mInterstitialAd.loadAd(adRequest);
    				}
    			}
    		}
		);
    }
    
    // -------------------------------------------
    // google admob banner
    // -------------------------------------------
	private PopupWindow admob_popUp;  
    private LinearLayout admob_layout;  
    private LinearLayout admob_mainLayout;  
    private AdView admob_adView;  
    private int admob_width;  
    private int admob_height;
    private int admob_position;
    private int admob_padding;
    
    public static void GoogleAdmob_ShowBanner(String AdUnitId, int width, int height, int position, int padding)
    {
    	// A static entry point that forwards to the instance method on admob_activity.
    	admob_activity._showAdPopup(AdUnitId, width, height, position,padding);
    }
    
    boolean admob_adsInited = false;
    
    /**
     * Does its setup once. After admob_adsInited becomes true, later calls change nothing, even
     * with a different unit id, size or position. The AdView is created on the calling thread,
     * while the popup is built and the ad loaded on the UI thread.
     */
    public void _showAdPopup(String AdUnitId, int width, int height, int position, int padding)
    {
    	if(!admob_adsInited){ 
    		admob_adView = new AdView(this);
    		admob_adView.setAdUnitId(AdUnitId);
    		admob_adView.setAdSize (AdSize.BANNER);
    		
    		admob_width = width;
    		admob_height = height;
    		admob_position = position;
    		admob_padding = padding;
    		
    		if (admob_adView != null) 
			{
    			admob_activity.runOnUiThread
    			(
    				new Runnable() 
    				{
    					public void run() 
    					{
    						admob_adsInited = true;
    						admob_popUp = new PopupWindow(admob_activity);
    						admob_popUp.setWidth(admob_width);
    						admob_popUp.setHeight(admob_height);
    						// Wrap-content layout mode lets the popup take the banner's own size;
    						// clipping is disabled so it may extend past the screen edge.
    						admob_popUp.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
    						admob_popUp.setClippingEnabled(false);
    						
    						admob_layout = new LinearLayout(admob_activity);
    						admob_mainLayout = new LinearLayout(admob_activity);
    						// The same padding is applied on all four sides of the banner.
    						admob_layout.setPadding(admob_padding,admob_padding,admob_padding,admob_padding);
    						
    						ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    						params.setMargins(0, 0, 0, 0);
    						
    						admob_layout.setOrientation(LinearLayout.VERTICAL);
    						admob_layout.addView(admob_adView, params);
    						admob_popUp.setContentView(admob_layout);
    						
    						if(m_admobTestDevice)
    						{
    							AdRequest adRequest = new AdRequest.Builder()
    							.addTestDevice(m_admobDeviceId)
    							.build();           		
    							admob_activity.admob_adView.loadAd(adRequest);
    						}
    						else
    						{
    							AdRequest adRequest = new AdRequest.Builder()
    							.build();           		
    							admob_activity.admob_adView.loadAd(adRequest);
    						}
    						
    						int G;						
    						// position values 1 to 4 select TOP, BOTTOM, LEFT or RIGHT gravity.
    						// Any other value, such as 0, falls back to BOTTOM.
    						switch(admob_position)
    						{
    							case 1: G=Gravity.TOP;break;
    							case 2: G=Gravity.BOTTOM;break;
    							case 3: G=Gravity.LEFT;break;
    							case 4: G=Gravity.RIGHT;break;
    							default:G=Gravity.BOTTOM;break;
    							
    						}
    						admob_popUp.showAtLocation(admob_mainLayout, G, 0, 0);  
    						admob_popUp.update();  

    					}
    				}
    			);
			}
    	}
    }
    
    // -------------------------------------------
    // google admob iap
    // -------------------------------------------
    static private IInAppBillingService mService;  
    static private InterstitialAd  mInterstitialIAP;
    static private String            mIAP_strSKUs = "";
    static private String            mIAP_strOrderIDs = "";
    /**
     * Binds the billing service so that mService is available to isValidPurchase, and creates a
     * second interstitial for purchases. Its Play Store purchase listener is this activity, and no
     * public key is passed.
     */
    public static void GoogleAdmob_InitIAP(String AdUnitId)
    {
    	admob_activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), new android.content.ServiceConnection() {
    		// mService is set only when the binding connects and is cleared on disconnect, so
    		// owned-item queries depend on the service being connected.
    		public void onServiceConnected(ComponentName name, android.os.IBinder service) { mService = IInAppBillingService.Stub.asInterface(service); }
    		public void onServiceDisconnected(ComponentName name) { mService = null; }
    	}, Context.BIND_AUTO_CREATE);
    	mInterstitialIAP = new InterstitialAd( admob_activity );
    	mInterstitialIAP.setPlayStorePurchaseParams(admob_activity, null);
    	mInterstitialIAP.setAdUnitId(AdUnitId);
    	setInterstitialAdListener();
    }
    
    /**
     * Stores comma-separated SKU and order id lists, which onInAppPurchaseFinished later pairs by
     * position. It then loads the purchase ad on the UI thread.
     */
    public static void GoogleAdmob_LoadIAP(String strSKUs, String strOrderIDs)
    {
    	mIAP_strSKUs = strSKUs;
    	mIAP_strOrderIDs = strOrderIDs;
    	
    	admob_activity.runOnUiThread
    	(
    		new Runnable() 
    		{
    			public void run() 
    			{
    				if(m_admobTestDevice)
    				{
    					AdRequest adRequest = new AdRequest.Builder()
    					.addTestDevice(m_admobDeviceId)
    					.build();           		    
    					mInterstitialIAP.loadAd(adRequest);
    				}
    				else
    				{
    					AdRequest adRequest = new AdRequest.Builder()
    					.build(); 
    					mInterstitialIAP.loadAd(adRequest);
    				}
    			}
    		}
		);
    }
    
    public static boolean GoogleAdmob_IsIAPLoaded()
    {
    	// Reads the loaded state directly on the calling thread; GoogleAdmob_InitIAP must have
    	// created mInterstitialIAP first.
    	return mInterstitialIAP.isLoaded();
    }
    
    public static void GoogleAdmob_ShowIAP()
    {	
    	admob_activity.runOnUiThread
    	(
    		new Runnable() 
    		{
    			public void run() 
    			{
			    	if (mInterstitialIAP.isLoaded()) 
			    	{
			    		mInterstitialIAP.show();
			    	}
    			}
    		}
		);
    }
    
    /**
     * Tells the game through admob_iap_result, with the event name "onAdLoaded" or "onAdClosed" as
     * the only argument. Other listener events are not reported.
     */
    private static void setInterstitialAdListener() 
    {
    	mInterstitialIAP.setAdListener(new AdListener()
    	{
	    	@Override
	    	public void onAdLoaded()
	    	{
	    		ArrayList<String> array=new ArrayList<String>();
	    		array.add(0, "onAdLoaded");
	    		GameHelper.callLuaFunc("admob_iap_result", array);
	    	}

	    	@Override
	    	public void onAdClosed()
	    	{
	    		ArrayList<String> array=new ArrayList<String>();
	    		array.add(0, "onAdClosed");
	    		GameHelper.callLuaFunc("admob_iap_result", array);
	    	}
    	});
    }
    
    /**
     * AdMob calls this to ask whether a SKU may be offered. The answer is true only when the
     * billing service's owned in-app list does not contain the SKU. A RemoteException is logged
     * and gives false, so the product is not offered.
     */
    @Override
    public boolean isValidPurchase(String sku) 
    {
        Log.e("Iap-Ad","isValidPurchase");
    	// Only products not already owned are valid
    	try  
    	{
    		return !getOwnedProducts().contains(sku);
    	} 
    	catch (RemoteException e) 
    	{
    		Log.e("Iap-Ad","Query purchased product failed.", e);
    	}
        return false;
    }

    @Override
    public void onInAppPurchaseFinished(InAppPurchaseResult result) {
        //Log the purchase result
        Log.e("Iap-Ad","onInAppPurchaseFinished Start");
        int resultCode = result.getResultCode();
        Log.e("Iap-Ad","result code: " + resultCode);
        String sku = result.getProductId();
        if (resultCode == Activity.RESULT_OK) {
        	Log.e("Iap-Ad","purchased product id: " + sku);
        	// Purchase info is available
        	int responseCode = result.getPurchaseData().getIntExtra("RESPONSE_CODE", 0);
        	String purchaseData = result.getPurchaseData().getStringExtra("INAPP_PURCHASE_DATA");
        	String signature  = result.getPurchaseData().getStringExtra("INAPP_DATA_SIGNATURE");
        	Log.e("Iap-Ad","response code: " + responseCode);
        	Log.e("Iap-Ad","purchase data: " + purchaseData);
        	// Finish purchase process.
        	result.finishPurchase();
        	// Hand the purchase to the game for verification
        	if (responseCode == BILLING_RESPONSE_RESULT_OK) {//可以进行产品权限的处理了
        		
        		// find the order id belonging to the purchased sku
        		String[] aSKU = mIAP_strSKUs.split(",");
        		// SKUs and order ids are paired by index. With mIAP_strSKUs "gem_s,gem_l" and
        		// mIAP_strOrderIDs "o1,o2", a purchase of gem_l gives order "o2". A SKU missing
        		// from the list leaves order empty. The order list must have an entry at every
        		// position that can match.
        		String[] aOrderID = mIAP_strOrderIDs.split(",");
        		
        		String order = "";
        		for(int i=0; i<aSKU.length; i++)
        		{
        			if(aSKU[i].equals(sku))
        			{
        				order = aOrderID[i];
        				break;
        			}
        		}
        		
        	    // This calls the same Lua function as the IabHelper path, but index 1 carries the
        	    // order id instead of the developer payload.
        	    ArrayList<String> array=new ArrayList<String>();
                array.add(0, sku);
                array.add(1, order);
                array.add(2, purchaseData);
                array.add(3, signature);
            	
            	GameHelper.callLuaFunc("google_iab_verify_purchase", array);
        	}
        }else {
        	Log.e("Iap-Ad","Failed to purchase product: " + sku);
        }
        Log.e("Iap-Ad","onInAppPurchaseFinished End");
    }
    
    /**
     * Queries version 3 of the billing API for in-app purchases of this package, without a
     * continuation token. Any response other than 0 returns an empty list, which makes
     * isValidPurchase answer true.
     */
    private List getOwnedProducts() throws RemoteException {
    	Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
    	int response = ownedItems.getInt("RESPONSE_CODE");
    	Log.e("Iap-Ad","Response code of purchased item query");
    	return response == BILLING_RESPONSE_RESULT_OK ? ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") : Collections.emptyList();
    }
    
    // -------------------------------------------
    // shake sensor and push
    // ------------------------------------------- 
    public void startSensor(int time)
    {
    	// time is passed unchanged to ShakeDetector.start.
    	m_shakeDetector.start(time);
    }
    public void endSensor()
    {
    	m_shakeDetector.stop();
    }
    
    public String getJPushRegId()
    {
    	// Returns JPush's registration id for this device, which the game can use to target
    	// pushes.
    	return JPushInterface.getRegistrationID(getApplicationContext());
    }
    /**
     * which selects the push service: "xg" and "jg" are handled, and any other value schedules
     * nothing. For xg, year, month and day are joined with no separator, and hour and minute are
     * passed as text. For jg, each field is parsed as an integer, so non-numeric text throws
     * NumberFormatException, and seconds are fixed at 0.
     */
    public void addLocalPush(String which, String title, String text, String year, String month,String day,String hour,String minute){
    	if("xg".equals(which)){
	    	XGLocalMessage msg = new XGLocalMessage();
	        msg.setTitle(title);
	        msg.setContent(text);
	        msg.setDate(year + month + day);	        
	        msg.setHour(hour);
	        msg.setMin(minute);		 
	        XGPushManager.addLocalNotification(getApplicationContext(), msg);
    	}
    	else if("jg".equals(which)){
	    	JPushLocalNotification ln = new JPushLocalNotification();
	    	ln.setBuilderId(0);
	    	ln.setContent(text);
	    	ln.setTitle(title);
	    	jpush_local_id++;
	    	ln.setNotificationId(jpush_local_id);
	    	
	    	// Each field is parsed separately, so values like "07" are accepted and read as 7.
	    	ln.setBroadcastTime(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), 0);
	    	JPushInterface.addLocalNotification(getApplicationContext(), ln);
    	}
    }
    public void clearLocalPushes(){
    	// XG local notifications are cleared through both the activity context and the application
    	// context, then JPush local notifications are cleared.
    	XGPushManager.clearLocalNotifications(this);
    	XGPushManager.clearLocalNotifications(getApplicationContext());
    	JPushInterface.clearLocalNotifications(getApplicationContext());
    }
    public void setPushTag(String tag){
		// Tags apply only to XG push; JPush tags are not touched here.
		XGPushManager.setTag(getApplicationContext(), tag);
	}
	public void delPushTag(String tag){
		XGPushManager.deleteTag(getApplicationContext(), tag);
	}
	
    public void registerMessageReceiver() {
        m_myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver gets the highest priority allowed for an IntentFilter.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(m_myReceiver, filter);
    }
    
    /**
     * Builds a notification with the default sound and vibration, the drawable named icon looked
     * up through mainActivity.getR, and auto-cancel, so it disappears when tapped. Tapping it
     * opens mainActivity in a new task.
     */
    public static void AddNotification( Context context ,String strTitle,String strMsg,boolean bOpenNewAppWhenClicked  )
	{  
        String ns = Context.NOTIFICATION_SERVICE;  
        NotificationManager nm = (NotificationManager) context.getSystemService(ns); //创建一个NotificationManager的引用
        Notification n = new Notification();
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        
        int    	icon       = mainActivity.getR("icon", "drawable");
        CharSequence tickerText = strMsg; 
        long          when = System.currentTimeMillis();
        
        n.icon   = icon;						        // 通知的图标
    	n.tickerText = tickerText;						// 在状态栏显示的通知文本提示
        n.when = when;						    // 通知产生的时间，会在通知信息里显示
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        
        
        Intent it;
    	if (bOpenNewAppWhenClicked)
    	{
    		it = new Intent(context ,  mainActivity.class);
    		it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    	}
    	else
    	{
    		it = new Intent(context , mainActivity.class);
    		it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    	}
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and replaces its
        // extras on each call.
        PendingIntent pi = PendingIntent.getActivity(context, 0, it ,PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo( context, strTitle, strMsg, pi);
        // Because the id is always 1234, each call replaces the notification posted by the
        // previous call instead of adding another.
        final int ID = 1234;
        nm.notify(ID, n);
	}
	
	// -------------------------------------------
    // 获取当前Activity 对象
    // ------------------------------------------- 
	public static Object getJavaActivity()
	{
		// Returned as Object, so callers cast it to guagua as getGpsPosition does.
		return actInstance;
	}
	
	// -------------------------------------------
    // 回调当前gps位置给游戏
    // ------------------------------------------- 
	public void cb_getGpsPosition(double latitude, double longitude)
	{
		ArrayList<String> array = new ArrayList<String>();
		// Uses Java's default double formatting, so 13.75 and 100.5 become "13.75,100.5", sent to
		// sendGpsPosition as a single string.
		String gpsPos = "" + latitude + "," + longitude;
		array.add(0, gpsPos);
		GameHelper.callLuaFunc("sendGpsPosition", array);
	}
	
	public void getGpsPosition()
	{
		runOnUiThread(new Runnable() 
        {						
            public void run() 
            {
		        // GPSTracker receives this activity. When it reports that location cannot be
		        // obtained, the int zeros are widened to doubles and the game receives "0.0,0.0".
		        // Otherwise this method sends no position itself.
		        GPSTracker mGPS = new GPSTracker(getContext(),(guagua) getJavaActivity());
		        if (!mGPS.canGetLocation ) 
		        {
		        	cb_getGpsPosition(0,0);
		        }	
            }
	    });
	}
	
	public void ToastMsg(final String sss)
	{
		runOnUiThread(new Runnable() 
        {						
            public void run() 
            {
		        // Posted to the UI thread so that the toast can be shown from any calling thread.
		        Toast.makeText(mContext, sss, Toast.LENGTH_LONG).show();
            }
	    });
                
	}
	
	/**
	 * Creates a new WebView on each call and appends it to m_webLayout. Because the parent is a
	 * LinearLayout, addView gives it LinearLayout params, which is why the cast holds. x and y
	 * become the left and top margins, offsetting the view by that amount. The view has a
	 * transparent background, no caching, and JavaScript and zoom enabled.
	 */
	public void displayWebView(final int x, final int y, final int width, final int height){
    	runOnUiThread(new Runnable() {
    		@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
    			m_webView = new WebView(actInstance);
    			m_webLayout.addView(m_webView);
    			
    			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)m_webView.getLayoutParams();
    			linearParams.leftMargin=x;
    			linearParams.topMargin=y;
    			linearParams.width=width;
    			linearParams.height=height;
    		m_webView.setLayoutParams(linearParams); 
    		m_webView.setBackgroundColor(Color.TRANSPARENT);
            m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            m_webView.getSettings().setAppCacheEnabled(false);
            m_webView.getSettings().setJavaScriptEnabled(true);
            m_webView.getSettings().setSupportZoom(true);
            m_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            m_webView.getSettings().setBuiltInZoomControls(true);
            m_webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            m_webView.setWebViewClient(new WebViewClient() {
            	@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					//刷新url是需要的代码
            		return false;
					}
            	});	
    		}
    	});
    }
	
	/**
	 * Requires displayWebView to have run first. Both methods post to the UI thread in call order,
	 * so a load requested right after displayWebView runs once the view exists.
	 */
	public void updateURL(final String url){
    	runOnUiThread(new Runnable() {
    		public void run(){
    			m_webView.loadUrl(url);
    		} 		
    		
    	});
	}
	
	/**
	 * Detaches and destroys the current view. m_webView still refers to the destroyed view
	 * afterwards, so displayWebView must run again before another updateURL.
	 */
	public void removeWebView(){
		runOnUiThread(new Runnable() {
    		@Override
			public void run() {
    			m_webLayout.removeView(m_webView);
    			m_webView.destroy();
    		}
    	});
	}
	
	public static String getRandomOrderId(){
		// Each call returns a new random version-4 UUID string, such as a 36-character value with
		// four hyphens.
		return UUID.randomUUID().toString();
	}
	
	public void showSysMsgBox(final String msg){
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Shows a short toast, unlike ToastMsg, which shows a long one.
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void showFaceDialog(final String uploadUrl,final String userName){
		actInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	 // FaceUtil receives the upload address under "url" and the name under "username".
            	 Intent intent = new Intent(actInstance,FaceUtil.class);
                 intent.putExtra("url", uploadUrl);
                 intent.putExtra("username", userName);
                 actInstance.startActivity(intent);
            }
        });	
	}

	public void onFaceDialogResult(final int retCode,final String filename,final String url){
		// The result is posted to the GL thread, where the Cocos2d-x game code runs, rather than
		// being delivered on the calling thread.
		actInstance.runOnGLThread(new Runnable(){
			public void run(){
			GameHelper.faceDialogResult(retCode, filename, url);
		 }
		});
	 }
	
	public boolean hasPermissionGetPhoneState(){
		{
			// Returns true only when READ_PHONE_STATE is currently granted; it never prompts the
			// user.
			int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE);
			if (hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public void beginGetPermissionAtRuntimeForAndroidM()
	{
		{
			String permission = Manifest.permission.READ_PHONE_STATE;
			// Requests READ_PHONE_STATE only when it is not already granted. The answer arrives in
			// onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_READ_PHONE_STATE.
			int checkReadPhoneStatePermission = ContextCompat.checkSelfPermission(this, permission); 

			if (checkReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) { 
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { 
					ActivityCompat.requestPermissions(this, new String[] { permission }, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE); 
				} else { 
					ActivityCompat.requestPermissions(this, new String[] { permission }, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
				}
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) { 
			case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
				// The phone-state result is read but leads to no action, whether granted or
				// denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
				} else { // Permission Denied
				} 
			} 
			break; 
			case REQUEST_GPS_PERMISSIONS: {
				Log.e("xxx","grantResults length:"+grantResults.length);
				// The map starts with coarse location marked granted and is then overwritten by
				// the real results. If the results arrays are empty, as happens when the request
				// is interrupted, the pre-filled value makes isOpen true.
				Map<String, Integer> perms = new HashMap<String, Integer>();
	            // Initial
	            perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
	            // Fill with results
	            for (int i = 0; i < permissions.length; i++)
	                perms.put(permissions[i], grantResults[i]);
	            
	            boolean isOpen = false;
	            
	            if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
	            {
	            	isOpen = true;
	            }
	            
	            ArrayList<Object> array = new ArrayList<Object>();
	    		array.add(0, Boolean.valueOf(isOpen));
	    		// The game receives sendGpsPermissionStatus with a single Boolean argument.
	    		GameHelper.callLuaFunc("sendGpsPermissionStatus", array);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
        // Forwards resume and pause to JPush so it can track when the app is in the foreground.
        JPushInterface.onResume(actInstance);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(actInstance);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // The receiver registered in onCreate is removed here.
	    unregisterReceiver(m_myReceiver);
        Log.e(TAG_IAB,"Destroying helper.");
        if (mHelper != null) 
        {
            mHelper.dispose();
            // Setting mHelper to null makes any pending IAB callback return early, because each
            // one checks for null first.
            mHelper = null;
        }
        if(admob_adView != null)
        {
        	admob_adView.destroy();
        }

	}
	
/**
 * Asks for coarse location only when it is missing. When it must be requested, the answer reaches
 * the game later through onRequestPermissionsResult. When it is already granted,
 * sendGpsPermissionStatus with true is sent at once, so the game gets one status in either case.
 */
public void checkGpsPermission()
	{
		  List<String> permissionsList = new ArrayList<String>();
		  
		  if(!addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION))
		  {
			  Log.e("xxx","ACCESS_COARSE_LOCATION");
		  }
		  
		  if (permissionsList.size() > 0) {
			  ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_GPS_PERMISSIONS);
		  } 
		  else
		  {
			  // open or already been opened before
			  boolean isOpen = true;
	    	  ArrayList<Object> array = new ArrayList<Object>();
	    	  array.add(0, Boolean.valueOf(isOpen));
	    	  GameHelper.callLuaFunc("sendGpsPermissionStatus", array);
		  }
	}
	
	/**
	 * Adds the permission to the list whenever it is not granted. It returns false only when the
	 * permission is missing and no rationale should be shown, and true otherwise.
	 * checkGpsPermission uses that return value only for logging.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) 
	{
		Log.e("ppp","addPermission");
		if (ContextCompat.checkSelfPermission(this.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) 
		{
			permissionsList.add(permission);
		
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				return false;
		}
			return true;
	}
	
	public static void jumpSettingActivity() 
	{  
	    // Opens this app's details page in system settings.
	    Intent intent = new Intent( "android.settings.APPLICATION_DETAILS_SETTINGS",  
	            Uri.parse( "package:" + mContext.getPackageName() ) ); 

	    // The settings page is started only when some activity resolves the intent. Its request
	    // code 0 brings the return through onActivityResult, which offers it to IabHelper first.
	    if(null != intent.resolveActivity(mContext.getPackageManager()))
	    {
	    	actInstance.startActivityForResult( intent, 0 );  
	    }
	    else
	    {  
	        Log.e("pp","此机型没有Settings.ACTION_SETTINGS,打不开setting。。"); 
	    }  
	}
}
