/*
 * Shows a login picker screen and a rotating banner strip for a host game. onCreate first loads a
 * raw JSON resource into the static Consts fields and Consts.listLogin, then setObject builds a
 * horizontal strip of login-type buttons and a pager whose pages map one-to-one to listLogin
 * entries. A background POST fetches banner data, and on a "101" code the banners are stacked in
 * mFlBanner while a Handler runnable swaps them every intTimeDelay ms; onPause stops it and
 * onResume restarts it. The static mContext, mActivity, appPrefs and mControlTgRemember let static
 * helpers drive storage and phone-state permission requests, settings dialogs and the remember
 * toggle.
 */
package th.zenbeno.loginsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
public class LoginSDK extends FragmentActivity implements View.OnClickListener {

	// Log tag; the nested AsyncTasks declare their own TAG, which hides this one inside them.
	private static String TAG = LoginSDK.class.getSimpleName();
	// Set by setURLAllSystem: false only when the config value is exactly "false", true for any
	// other string.
	public static boolean bFacebookSessionAutoDelete = false;
	public static boolean bClickMoreButton = false;
	// Assigned in onCreate; goToSettings, alertMessage, alertMessageRemember and
	// clickRememberAccount read these statics, so calling them before onCreate has run would fail
	// on null.
	static Context mContext;
	static Activity mActivity;
	FragmentManager mFragmentManager;
	// Static so code outside this instance can reach the pager; setObject assigns it.
	public static NonSwipeableViewPager mViewPager;
	PagerAdapter mAdapterViewPager;
	Button mBtClose;
	TextView mTvHeader;
	
	HorizontalScrollView mHScLoginItemRoot;
	LinearLayout mHScLoginItem;

	Animation animBounce;
	Typeface typeFaceFont;
	

	ImageLoaderBanner imageLoader;
	FrameLayout mFlRoot;
	// Parallel to listTextView: both are appended together in setObject, so index j in one list
	// always pairs with index j in the other.
	ArrayList<ImageView> listImageView;
	ArrayList<TextView> listTextView;
	RelativeLayout mRlRoot;
	RelativeLayout mRlPleaseSelectLogin;
	
	// Created in onCreate and consulted before every banner POST, so no request is started while
	// offline.
	static ChkInternet chkInternet;
	// Null until a banner fetch returns code "101"; the rotation runnable reads it, and a null
	// here throws inside its try, which also stops the runnable from rescheduling.
	ArrayList<BannerInfo> listBanner;
	// Gates onResume, so rotation restarts only after at least one successful banner fetch.
	boolean bGetBannerSuccess = false;
	FrameLayout mFlBanner;
	
	boolean bLoginFacebook = false;
	
	
	String strNotificationUserIdDifferentPassword = "";
	String strNotificationPasswordExiteConfirmPassword = "";
	String strNotificationEnterUserId = "";
	String strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "";
	String strNotificationLengthPassword = "";
	
	static ToggleButton mControlTgRemember;
	
	// Both names are built from the same MD5.CMD5 output and differ only in extension; onDestroy
	// renames the .txt file to the .atp name inside Consts.CATCH_DIR.
	String strFileNameTXT = "/" + MD5.CMD5("usernamepasswordrememder") + ".txt";
	static String strFileNameATP = "/" + MD5.CMD5("usernamepasswordrememder") + ".atp";
    
	
	int intPageSelect = 0;
	CallWebServerGetBanner callWebServerGetBanner = null;
	CallWebServerClickBanner callWebServerClickBanner = null;
	
	boolean bFristTop = true;
	boolean bFristBottom = true;
	// The runnable advances this index before it shows a banner, so starting at 1 means that with
	// three banners the first tick shows index 2, then 0, then 1, then 2 again.
	int intImageViewSelectTop = 1;
	int intImageViewSelectBottom = 1;
	// Rotation interval in milliseconds: 5 * 1000 = 5000, so one banner change every five seconds.
	int intTimeDelay = 5 * 1000;
	// Static so the static dialog and permission paths can persist the grant state; created in
	// onCreate.
	static AppPreferences appPrefs;
	
	// Only stores the value; onCreate copies SET_LANGUAGE into Consts.LANGUAGE after the config is
	// parsed, so calling this before the activity starts overrides the language from the config.
	public static void setLanguage(String strLanguage) {
		Consts.bSetLanguage = true;
		Consts.SET_LANGUAGE = strLanguage;
	}
	
	// Only stores the page; setObject applies SET_PAGE as its very last pager change, so it wins
	// over Consts.intPageSelect and the default login entry.
	public static void setPage(int intPage) {
		Consts.bSetPage = true;
		Consts.SET_PAGE = intPage;
	}

	// Returns true when getPackageInfo finds the package and false when it throws
	// NameNotFoundException; the thrown exception is the only way "not installed" is detected.
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	// Created while the activity is constructed, so it posts to the main looper and the runnable
	// touches views on the UI thread.
	public Handler handler = new Handler();
	// Shows the next banner with its animation and schedules itself again.
	public Runnable runnable = new Runnable() {
		// Each tick adds one new ImageView on top of mFlBanner, and ImageViewAnimatedChange
		// removes child 0 when the animation starts, so the frame keeps the same number of
		// children that onPostExecute put there.
		public void run() {

			try {
				// With zero or one banner nothing is drawn, but the postDelayed below still runs,
				// so the runnable keeps ticking every five seconds.
				if(listBanner.size() > 1){
					  Consts.Log("SLIDE BANNER: " + listBanner.get(intImageViewSelectTop).strAnim);
					  
					  // Wraps to 0 after the last index: with four banners totalTop is 3, so 3
					  // goes to 0 and any smaller value goes up by one.
					  int totalTop = listBanner.size() - 1;
					  if(intImageViewSelectTop == totalTop){
					   intImageViewSelectTop = 0;
					  }else{
					   intImageViewSelectTop += 1;
					  }
					  
					  DisplayMetrics displaymetrics = new DisplayMetrics();
					  
					  mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					  int intDisplayH;
					  // Banner height is 15% of the screen height in landscape and 10% in
					  // portrait, e.g. a 1920-pixel-tall portrait screen gives 1920 * 10 / 100 =
					  // 192 pixels.
					  if (  getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
						  intDisplayH  = displaymetrics.heightPixels * 15 / 100;
					     }else{
					    	 intDisplayH = displaymetrics.heightPixels * 10 / 100;
					     }
					
					  
					  LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(
							  LinearLayout.LayoutParams.MATCH_PARENT, intDisplayH);
					  
					  ImageView imageView = new ImageView(mContext);
					  imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					  imageView.setLayoutParams(paramImage);
					  // Copied into a final local so the click acts on the banner this view shows,
					  // not on whatever intImageViewSelectTop holds by the time of the click.
					  final int index = intImageViewSelectTop;
					     imageView.setOnClickListener(new View.OnClickListener() {
				              @Override
				              public void onClick(View v) {
				            	  try{ 
				            		  
				            		  // The click report is posted only when online; the
				            		  // navigation below runs either way.
				            		  if(chkInternet.isOnline()){
				            			  
				            			  callWebServerClickBanner = new CallWebServerClickBanner(GenJsonClickBanner(
						            			  listBanner.get(index).strBannerId,
						            		  	  listBanner.get(index).strGameId,
										    	  Consts.BANNER_AUTHEN_KEY), Consts.URL_CLICK_BANNER);
				            			  callWebServerClickBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				            		  }
				            		  
				            		  // Action type "1" opens strPackageUrl in NoticesActivity;
				            		  // any other value tries the market: URI and, if no activity
				            		  // handles it, opens the web store page for the same package
				            		  // in NoticesActivity.
				            		  if(listBanner.get(index).strActionType.toString().equals("1")){ 
				            			  Intent goNotices = new Intent(mContext, NoticesActivity.class);
				            			  goNotices.putExtra("url", listBanner.get(index).strPackageUrl);
				            			  mContext.startActivity(goNotices);
				            		  }else{ 
				            			  try { 
				            				  mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
				            						  Uri.parse("market://details?id=" + listBanner.get(index).strPackageName)));
				            			  } 
				            			  catch (ActivityNotFoundException anfe) { 
				            				  Intent goNotices = new Intent(mContext, NoticesActivity.class);
					            			  goNotices.putExtra("url", "http://play.google.com/store/apps/details?id=" + listBanner.get(index).strPackageName);
					            			  mContext.startActivity(goNotices);
				            			  } 
				            		  } 
				            	  }catch (Exception e) {
									e.printStackTrace();
								}
				              }
				          });
					  
					  // Added before the animation starts so the new view is the topmost child of
					  // the FrameLayout while the oldest one is removed.
					  mFlBanner.addView(imageView);
					  
					  // A "left" position passes true as the last DisplayImage argument; every
					  // other position passes false.
					  if(listBanner.get(intImageViewSelectTop).strPosition.equals("left")){
						  ImageViewAnimatedChange(mContext, imageView, mFlBanner, listBanner.get(intImageViewSelectTop).strImageUrl, listBanner.get(intImageViewSelectTop).strAnim, true);
					  }else{
						  ImageViewAnimatedChange(mContext, imageView, mFlBanner, listBanner.get(intImageViewSelectTop).strImageUrl, listBanner.get(intImageViewSelectTop).strAnim, false);
					  }
				}
				// The runnable reposts itself on every normal pass; only removeCallbacks in
				// onPause, stopSlideBanner or onPostExecute breaks the chain, and an exception
				// above this line also ends it.
				handler.postDelayed(runnable, intTimeDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: the statics must be set before any helper runs, and
		// setURLAllSystem must fill Consts.listLogin, GAME_NAME and bEnableBanner before setObject
		// reads them.
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;

		imageLoader = new ImageLoaderBanner(this, this);
		chkInternet = new ChkInternet(this);
		appPrefs = new AppPreferences(mContext);
		bAskAgain = false;
		// Clearing the image cache on every launch makes banners load fresh each time the screen
		// opens.
		imageLoader.clearCache();
		// The layout is chosen by two flags: the Consts.bThaiPlay variant or the standard one,
		// each in a tablet and a phone form.
		if(Consts.bThaiPlay){
			if(Consts.isTablet(mContext)){
				setContentView(R.layout.layout_sdk_pager_tablet_thaiplay);
			}else{
				setContentView(R.layout.layout_sdk_pager_thaiplay);
			}
		}else{
			if (Consts.isTablet(mContext)) {
				setContentView(R.layout.layout_sdk_pager_tablet);
			} else {
				setContentView(R.layout.layout_sdk_pager);
			}
		}
		
		// On Android M and later the phone-state check runs first; its permission result then
		// triggers the storage request in onRequestPermissionsResult.
		if(CheckPermission.isAndroidM()){
			allowPermissionReadPhoneState();
		}
		
		setURLAllSystem(setupUrl());
		
		// Applied after setURLAllSystem so a language from setLanguage replaces the one the config
		// file set.
		if(Consts.bSetLanguage){
			Consts.LANGUAGE = Consts.SET_LANGUAGE;
		}
		
		viewLogSetup();
		setObject();
		createDirApp();
		Consts.Log("CHECK IS MASTER KEY "+ Consts.deB64(Consts.MASTER_KEY_SDK));
	}

	// Reads the whole setupurl raw resource into a String sized by available() with a single read,
	// using the platform default charset.
	private String setupUrl() {
		String strContent = "";
		try {
			Resources res = getResources();
			InputStream in_s = res.openRawResource(R.raw.setupurl);
			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			in_s.close();
			strContent = new String(b);

		} catch (Exception e) {
			// On failure the activity is finished and "" is returned; setURLAllSystem then fails
			// to parse it and leaves the Consts fields as they were.
			Log.e(TAG, "CAN'T NOT SET URL.");
			finish();
			e.printStackTrace();
		}
		return strContent;
	}
	
	// Renames only when both the directory and the source file exist; the boolean from renameTo is
	// ignored, so a failed rename is silent.
	private void renameTextFile(String strFrom, String strTo){
		try{
			Consts.Log("renameTextFile");
			File dir = new File(Consts.CATCH_DIR);
			if (dir.exists()) {
				File from = new File(dir, strFrom);
				File to = new File(dir, strTo);
				if (from.exists()){
					from.renameTo(to);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Consts.Log("onDestroy");
		 
		// On every destroy the remember file moves from the .txt name to the .atp name.
		renameTextFile(strFileNameTXT, strFileNameATP);
	}

	// CREATE DIRECTORY APP
	private void createDirApp() {
		// mkdir creates only the last path segment, so if Consts.CATCH_DIR's parent is missing
		// nothing is created and no error is raised.
		try {
			Consts.Log("CREATE APP DIRECTORY 1");
			File folderImage = new File(Consts.CATCH_DIR);
			if (!folderImage.exists()) {
				Consts.Log("CREATE APP DIRECTORY 2");
				folderImage.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Builds the login strip in two passes: first every non-default entry is appended, then the
	// default entry is inserted at its own list index. For list [A, B(default), C] the first pass
	// gives A, C and the insert at 1 gives A, B, C, so strip order matches list order and pager
	// order.
	private void setObject() {
		Consts.Log("DISPLAY H: " + Consts.getDisplayHeight(mActivity));
		
		// SET OBJECTS

		mFragmentManager = getSupportFragmentManager();

		listImageView = new ArrayList<ImageView>();
		listTextView = new ArrayList<TextView>();
		mHScLoginItemRoot = (HorizontalScrollView) findViewById(R.id.mHScLoginItemRoot);
		mHScLoginItem= (LinearLayout) findViewById(R.id.mHScLoginItem);
		animBounce = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bounce);
		
		if(Consts.bThaiPlay){
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		}else{
			typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");
		}
		
		
		for(int i = 0; i < Consts.listLogin.size(); i++){
			
			// The first pass skips the default entry so it can be added later at its list position
			// with the selected look and bounce already applied.
			if(Consts.listLogin.get(i).bDefaultLogin == false){
				View layoutLoginItem;
				if (Consts.isTablet(mContext)) {
					layoutLoginItem = LayoutInflater.from(mContext).inflate(R.layout.layout_item_login_tablet, null);
				}else{
					layoutLoginItem = LayoutInflater.from(mContext).inflate(R.layout.layout_item_login, null);
				}

				ImageView mIvImage = (ImageView) layoutLoginItem.findViewById(R.id.mIvImage);
				TextView mTvText = (TextView) layoutLoginItem.findViewById(R.id.mTvText);
				// tag_page holds the listLogin index, which is also the pager position because
				// PagerAdapter maps position to listLogin directly.
				layoutLoginItem.setTag(R.string.tag_page, i);
				mIvImage.setTag(R.string.tag_page, i);
				mTvText.setTag(R.string.tag_page, i);
				
				// tag_name is what the click handler compares to choose the highlighted item, so
				// two entries with the same name would both be highlighted.
				layoutLoginItem.setTag(R.string.tag_name, Consts.listLogin.get(i).strName);
				mIvImage.setTag(R.string.tag_name, Consts.listLogin.get(i).strName);
				mTvText.setTag(R.string.tag_name, Consts.listLogin.get(i).strName);

				mTvText.setTypeface(typeFaceFont);
				
				// Unselected text is 13 on tablets and 8 on phones; selected text is 17 and 12.
				if (Consts.isTablet(mContext)) {
					mTvText.setTextSize(13);
				}else{
					mTvText.setTextSize(8);
				}
				mTvText.setText(Consts.listLogin.get(i).strName);

				if (Consts.listLogin.get(i).strTpye.equals(Consts.ACCOUNT_TYPE_FACEBOOK)) {
					if(Consts.bThaiPlay){
						mIvImage.setImageResource(R.drawable.img_facebook_icon_tp);
					}else{
						mIvImage.setImageResource(R.drawable.img_facebook_icon2);
					}
				} else if (Consts.listLogin.get(i).strTpye.equals(Consts.ACCOUNT_TYPE_GUEST)) {
					
					if(Consts.bThaiPlay){
						mIvImage.setImageResource(R.drawable.img_guest_icon_tp);
					}else{
						mIvImage.setImageResource(R.drawable.img_guest_icon);
					}
					
				} else {
					// Types other than the two built-in ones look up a drawable named "img_" +
					// type + "ic" by name, e.g. type "abc" resolves "img_abcic"; getIdentifier
					// returns 0 when no such drawable exists.
					int intImageName = mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strTpye + "ic",
							"drawable", mContext.getPackageName());
					mIvImage.setImageResource(intImageName);
				}

				listImageView.add(mIvImage);
				listTextView.add(mTvText);
				layoutLoginItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
 
						Consts.Log("TAG: " + v.getTag(R.string.tag_page).toString());
						
						// Walks every item: the one whose name matches the tapped view bounces and
						// gets the larger text, all others lose their animation and return to the
						// small size.
						for(int j = 0; j < listImageView.size(); j++){
							if(listImageView.get(j).getTag(R.string.tag_name).toString().equals(v.getTag(R.string.tag_name).toString())){
								Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(R.string.tag_name).toString());
								listImageView.get(j).startAnimation(animBounce);

								if (Consts.isTablet(mContext)) {
									listTextView.get(j).setTextSize(17);
								}else{
									listTextView.get(j).setTextSize(12);
								}
								
							}else{
								Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(R.string.tag_name).toString());
								listImageView.get(j).clearAnimation();
								
								if (Consts.isTablet(mContext)) {
									listTextView.get(j).setTextSize(13);
								}else{
									listTextView.get(j).setTextSize(8);
								}
								
								
							}
						}
						// Moves the pager to the tapped entry's listLogin index with a smooth
						// scroll.
						mViewPager.setCurrentItem(Integer.parseInt(v.getTag(R.string.tag_page).toString()), true);
					}
				});

				mHScLoginItem.addView(layoutLoginItem);
			}
		}
		
		// Remains 0 when no entry is marked default, so the pager then opens on the first page.
		int intPageSelectFrist = 0;
		for(int i = 0; i < Consts.listLogin.size(); i++){ 
			
			if(Consts.listLogin.get(i).bDefaultLogin){
				View layoutLoginItem;
				if (Consts.isTablet(mContext)) {
					layoutLoginItem = LayoutInflater.from(mContext).inflate(R.layout.layout_item_login_tablet, null);
				}else{
					layoutLoginItem = LayoutInflater.from(mContext).inflate(R.layout.layout_item_login, null);
				}

				ImageView mIvImage = (ImageView) layoutLoginItem.findViewById(R.id.mIvImage);
				TextView mTvText = (TextView) layoutLoginItem.findViewById(R.id.mTvText);
				layoutLoginItem.setTag(R.string.tag_page, i);
				mIvImage.setTag(R.string.tag_page, i);
				mTvText.setTag(R.string.tag_page, i);
				
				mTvText.setTypeface(typeFaceFont);
				layoutLoginItem.setTag(R.string.tag_name, Consts.listLogin.get(i).strName);
				mIvImage.setTag(R.string.tag_name, Consts.listLogin.get(i).strName);
				mTvText.setTag(R.string.tag_name, Consts.listLogin.get(i).strName);
				
				// The default item starts in the selected state: large text and, on the next
				// lines, the bounce animation.
				if (!Consts.isTablet(mContext)) {
					mTvText.setTextSize(12);
				}else{
					mTvText.setTextSize(17);
				}
				
				
				// PLAY ANIMATION
				mIvImage.startAnimation(animBounce);
				mTvText.setText(Consts.listLogin.get(i).strName);

				if (Consts.listLogin.get(i).strTpye.equals(Consts.ACCOUNT_TYPE_FACEBOOK)) {
					
					mIvImage.setImageResource(Consts.bThaiPlay ? R.drawable.img_facebook_icon_tp : R.drawable.img_facebook_icon2);
				} else if (Consts.listLogin.get(i).strTpye.equals(Consts.ACCOUNT_TYPE_GUEST)) {
					
					mIvImage.setImageResource(Consts.bThaiPlay ? R.drawable.img_guest_icon_tp : R.drawable.img_guest_icon);
				} else {
					int intImageName = mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strTpye + "ic",
							"drawable", mContext.getPackageName());
					mIvImage.setImageResource(intImageName);
				}

				listImageView.add(mIvImage);
				listTextView.add(mTvText);
				layoutLoginItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
 
						Consts.Log("TAG: " + v.getTag(R.string.tag_page).toString());
						
						for(int j = 0; j < listImageView.size(); j++){
							if(listImageView.get(j).getTag(R.string.tag_name).toString().equals(v.getTag(R.string.tag_name).toString())){
								Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(R.string.tag_name).toString());
								listImageView.get(j).startAnimation(animBounce);

								if (Consts.isTablet(mContext)) {
									listTextView.get(j).setTextSize(17);
								}else{
									listTextView.get(j).setTextSize(12);
								}
								
							}else{
								Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(R.string.tag_name).toString());
								listImageView.get(j).clearAnimation();
								
								if (Consts.isTablet(mContext)) {
									listTextView.get(j).setTextSize(13);
								}else{
									listTextView.get(j).setTextSize(8);
								}
								
							}
						}
						mViewPager.setCurrentItem(Integer.parseInt(v.getTag(R.string.tag_page).toString()), true);
					}
				});

				// Inserts at the entry's list index, which lines the strip up with the pager; this
				// relies on every entry before it having been added in the first pass.
				mHScLoginItem.addView(layoutLoginItem, i);
				intPageSelectFrist = i;
				// Pushing i past the end stops the loop after the first default entry, so at most
				// one default item is added.
				i = i + Consts.listLogin.size();
			}
		}
		  
		  // Sizes the banner frame with the same 15% landscape and 10% portrait rule the banner
		  // views use; width is set to the screen width only in portrait.
		  mFlBanner = (FrameLayout) findViewById(R.id.mFlBanner);
		  DisplayMetrics displaymetrics = new DisplayMetrics();
		  mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		  
		  int intDisplayH;
		  if (  getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			  intDisplayH  = displaymetrics.heightPixels * 15 / 100;
		     }else{
		    	 intDisplayH = displaymetrics.heightPixels * 10 / 100;
		    	 mFlBanner.getLayoutParams().width = displaymetrics.widthPixels;
		     }
		 
		  mFlBanner.getLayoutParams().height = intDisplayH;

		  mTvHeader = (TextView) findViewById(R.id.mTvHeader);
		  mTvHeader.setText(Consts.GAME_NAME);
		  
		  mTvHeader.setTypeface(typeFaceFont);

		mAdapterViewPager = new PagerAdapter(mFragmentManager);
		mViewPager = (NonSwipeableViewPager) findViewById(R.id.mViewPager);
		mViewPager.setAdapter(mAdapterViewPager);
		// When a page is selected, its view tagged "mSvLogin" plus the position is shown and its
		// "mSvRegis" view is hidden, so a page always returns showing its login form; if either
		// view is missing the lookup returns null and the empty catch swallows it.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				try{
					Consts.Log("PAGER POSITION: " + position);
					
					mViewPager.findViewWithTag("mSvLogin" + position).setVisibility(View.VISIBLE);
					mViewPager.findViewWithTag("mSvRegis" + position).setVisibility(View.GONE);
				}catch (Exception e) {
				}
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Consts.intPageSelect of 99 means "use the default entry's page"; any other value selects
		// that page directly and highlights the strip item whose tag_page equals it.
		if(Consts.intPageSelect == 99){
			mViewPager.setCurrentItem(intPageSelectFrist);
		}else{
			mViewPager.setCurrentItem(Consts.intPageSelect);

			
			for(int j = 0; j < listImageView.size(); j++){
				// Compares as strings because the tag holds a boxed Integer; e.g. page 2 matches
				// an item tagged 2.
				if(listImageView.get(j).getTag(R.string.tag_page).toString().equals(String.valueOf(Consts.intPageSelect))){
					Consts.Log(TAG + " START ANIMATION: " + listImageView.get(j).getTag(R.string.tag_name).toString());
					listImageView.get(j).startAnimation(animBounce);

					if (Consts.isTablet(mContext)) {
						listTextView.get(j).setTextSize(17);
					}else{
						listTextView.get(j).setTextSize(12);
					}
					
				}else{
					Consts.Log(TAG + " CLEAR ANIMATION: " + listImageView.get(j).getTag(R.string.tag_name).toString());
					listImageView.get(j).clearAnimation();
					
					if (Consts.isTablet(mContext)) {
						listTextView.get(j).setTextSize(13);
					}else{
						listTextView.get(j).setTextSize(8);
					}
					
				}
			}
		}
		
		mBtClose = (Button) findViewById(R.id.mBtClose);
		mBtClose.setOnClickListener(this);
		
		
		// Get Banner
        if(Consts.bEnableBanner){
			// The banner fetch is skipped entirely when banners are disabled in the config or the
			// device is offline, and then rotation never starts.
			if(chkInternet.isOnline()){
				
				// API 10 and below use execute(); newer versions use THREAD_POOL_EXECUTOR so the
				// fetch runs alongside other AsyncTasks instead of waiting behind them.
				if (Build.VERSION.SDK_INT <= 10) {
					
					// The key sent is BANNER_AUTHEN_KEY followed by GAME_ID, passed through
					// MD5.CMD5 twice; GenJsonClickBanner builds its key the same way but does the
					// hashing itself.
					callWebServerGetBanner = new CallWebServerGetBanner(GenJsonGetBanner(
		    						Consts.GAME_ID,
		    						MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))), 
		    						Consts.URL_GET_BANNER);
		    				callWebServerGetBanner.execute();
				}else{
					
					callWebServerGetBanner = new CallWebServerGetBanner(GenJsonGetBanner(
		    						Consts.GAME_ID,
		    						MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))), 
		    						Consts.URL_GET_BANNER);
		    				callWebServerGetBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				
			}
        }
		
        // Runs last so a page set by setPage overrides both intPageSelect and the default entry.
        if(Consts.bSetPage){
        	mViewPager.setCurrentItem(Consts.SET_PAGE);
        }
        
	}

	@Override
	public void onClick(View v) {
		// Closing reports a CANCEL result with empty fields to each listener that is set, then
		// finishes the activity.
		if (v.getId() == R.id.mBtClose) {
			if (LoginSDKListener.mRegisListener != null) {
				LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "",
						Consts.FALSE, Consts.FALSE, "", "", "", ""));
			}
			if (LoginSDKListener.mLoginListener != null) {
				LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "",
						Consts.FALSE, Consts.FALSE, "", "", "", ""));
			}
			finish();
		}
	}

	// Builds the Result handed back to the game listeners; the account and password are passed
	// through only when Consts.bReturnUsernamePassword is set, otherwise they are empty strings.
	private static Result GenJsonResultToGame(String strStatus, String strMessageCode, String strUserId,
			String strUserAccount, String strPassword, String strRemember, String strLoginByFacebook,
			String strLoginWith, String strFacebookToken,String strSKey, String strTimeLine) {
		Result result;
		try {
			String useraccount = "";
			String userpassword = "";
			if (Consts.bReturnUsernamePassword) {
				useraccount = strUserAccount;
				userpassword = strPassword;
			}
			String timeline = "";
			// A null strTimeLine throws here and lands in the catch, which returns a Result made
			// of twelve empty strings.
			if (!strTimeLine.equals("")) {
				timeline = strTimeLine;
			}
			result = new Result(strStatus, strMessageCode, strUserId, useraccount, userpassword, strRemember,
					strLoginByFacebook,strFacebookToken, strLoginWith,
					Consts.getShareUserAccountStatus(), strSKey, timeline);
			Consts.Log("GenJsonRegis: " + result.toString());
		} catch (Exception e) {
			result = new Result("", "", "", "", "", "", "", "","", "", "", "");
			e.printStackTrace();
		}
		return result;
	}

	private void viewLogSetup() {
	}

	// Parses the setup JSON: every "Login" row becomes a LoginInfo, and a row whose trimmed type
	// equals LOGIN_SELECT_ON is flagged as the default. Each top-level key is then copied into its
	// Consts field in order; a missing key throws JSONException, so every field after it keeps its
	// previous value while listLogin stays as built so far.
	private void setURLAllSystem(String strURL) {
		try {
			Consts.listLogin = new ArrayList<LoginInfo>();
			Consts.listLogin.clear();
			JSONObject jResult = new JSONObject(strURL);
			JSONArray jArrayLogin = jResult.getJSONArray("Login");
			Consts.LOGIN_SELECT_ON = jResult.getString(Consts.KEY_JSON_LOGIN_SELECT_ON).toString();
			for (int i = 0; i < jArrayLogin.length(); i++) {

				JSONObject jRowLogin = jArrayLogin.getJSONObject(i);

				// Every row whose type equals LOGIN_SELECT_ON gets true here, so more than one
				// default is possible; setObject adds a strip item only for the first.
				if (jRowLogin.getString("type").trim().equals(Consts.LOGIN_SELECT_ON)) {
					Consts.listLogin.add(new LoginInfo(jRowLogin.getString("name").trim(), jRowLogin.getString("type").trim(),
							jRowLogin.getString("login_url").trim(), jRowLogin.getString("regis_url").trim(), jRowLogin
									.getString("forgot_url").trim(), true,
									jRowLogin.getString("regis_require_email").trim(), jRowLogin.getString("account_is").trim()
									));
				} else {
					Consts.listLogin.add(new LoginInfo(jRowLogin.getString("name").trim(), jRowLogin.getString("type").trim(),
							jRowLogin.getString("login_url").trim(), jRowLogin.getString("regis_url").trim(), jRowLogin
									.getString("forgot_url").trim(), false,
									jRowLogin.getString("regis_require_email").trim(), jRowLogin.getString("account_is").trim()
									));
				}
			}
			Consts.Log("ARRAY LOGIN: " + Consts.listLogin.toString());
			Consts.Log("LIST LOGIN: " + Consts.listLogin.size());
			Consts.URL_INFO = jResult.getString(Consts.KEY_GET_INFO_URL).toString();
			Consts.URL_MORE = jResult.getString(Consts.KEY_GET_MORE_URL).toString();
			Consts.URL_TOPUP = jResult.getString(Consts.KEY_GET_TOPUP_URL).toString();
			Consts.URL_VERIFIED = jResult.getString(Consts.KEY_GET_VERIFIED_URL).toString();
			Consts.URL_NOTICES= jResult.getString(Consts.KEY_GET_NOTICES_URL).toString();
			Consts.URL_GET_BANNER = jResult.getString(Consts.KEY_GET_BANNER_URL).toString();
			Consts.URL_CLICK_BANNER= jResult.getString(Consts.KEY_CLICK_BANNER_URL).toString();
			Consts.BANNER_AUTHEN_KEY = jResult.getString(Consts.KEY_BANNER_AUTHEN).toString();
			Consts.GAME_ID = jResult.getString(Consts.KEY_GAME_ID).toString();
			Consts.GAME_NAME = jResult.getString(Consts.KEY_GAME_NAME).toString();
			Consts.LANGUAGE = jResult.getString(Consts.KEY_LANGUAGE).toString();
			Consts.GAME_SERVER = jResult.getString(Consts.KEY_GAME_SERVER).toString();
			Consts.COUNTRY = jResult.getString(Consts.KEY_COUNTRY).toString();
			Consts.SHARE_USER_ACCOUNT_STATUS = jResult.getString(Consts.KEY_SHARE_USER_ACCOUNT_STATUS).toString();
			Consts.SECRET_KEY = jResult.getString(Consts.KEY_SECRET_KEY).toString();
			Consts.NOTICES_STATUS = jResult.getString(Consts.KEY_NOTICES_STATUS).toString();
			Consts.URL_GET_OTP = jResult.getString(Consts.KEY_GET_OTP).toString();
			Consts.URL_WEB_OTP = jResult.getString(Consts.KEY_WEB_OTP).toString();
			
			// STARVISION
			Consts.PUSH_NOTIFICATION_ID = jResult.getString(Consts.KEY_PUSH_ID).toString();
			Consts.URL_REGIS_PUSH_NOTIFICATION = jResult.getString(Consts.KEY_REGIS_PUSH_URL).toString();
			Consts.STARVISION_APP_ID = jResult.getString(Consts.KEY_STARVISION_APP_ID).toString();
			Consts.URL_SETTING_PUSH_NOTIFICATION = jResult.getString(Consts.KEY_SETTING_PUSH_URL).toString();
			Consts.URL_LOCAL_PUSH_NOTIFICATION = jResult.getString(Consts.KEY_LOCAL_PUSH_URL).toString();
			Consts.SECRET_KEY_PUSH = jResult.getString(Consts.KEY_SECRET_KEY_PUSH).toString();
			
			
			Consts.INVITE_MESSAGE = jResult.getString(Consts.KEY_INVITE_MESSAGE).toString();
			Consts.URL_INVITE_SENDING = jResult.getString(Consts.KEY_URL_INVITE_SENDING).toString();
			Consts.URL_INVITE_GET_FRIEND_AMOUNT = jResult.getString(Consts.KEY_URL_INVITE_GET_FRIEND_AMOUNT).toString();
			Consts.URL_GET_GIFT_REWARD = jResult.getString(Consts.KEY_URL_GET_GIFT_REWARD).toString();
			Consts.URL_GET_REWARD = jResult.getString(Consts.KEY_URL_GET_REWARD).toString();
			Consts.URL_FACEBOOK_FANPAGE = jResult.getString(Consts.KEY_URL_FACEBOOK_FANPAGE).toString();
			
			if(jResult.getString(Consts.KEY_ENABLE_FACEBOOK_AUTO_DELETE_SESSION).toString().equals("false")){
				bFacebookSessionAutoDelete = false;
			}else{
				bFacebookSessionAutoDelete = true;
			}
			
			// Banners are enabled for any value except the exact string "false".
			if(jResult.getString(Consts.KEY_BANNER_STATUS).toString().equals("false")){
				Consts.bEnableBanner = false;
			}else{
				Consts.bEnableBanner = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// One page per listLogin entry; FragmentStatePagerAdapter may destroy off-screen fragments and
	// later rebuild them through getItem with the same position.
	public static class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Consts.listLogin.get(position).strName;
		}

		@Override
		public int getCount() {
			return Consts.listLogin.size();
		}

		@Override
		public Fragment getItem(int position) {
			return PageFragment.newInstance(position);
		}
	}
	
	// Request body for the banner list; the caller must already have hashed the authentication
	// key.
	private static JSONObject GenJsonGetBanner(String strGameId, String strSdkAuthenKey) {

		JSONObject json = new JSONObject();
		try {
			json.put("game_id", strGameId);
			json.put("sdk_authen_key", strSdkAuthenKey);
			Consts.Log("GenJsonGetBanner: " + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	// Request body reporting one banner click: the key is double-hashed here from the raw key plus
	// the game id, and device identifiers from Consts are added.
	private JSONObject GenJsonClickBanner(String strBannerId, String strGameId, String strSdkAuthenKey) {

		JSONObject json = new JSONObject();
		try {
			json.put("banner_id", strBannerId);
			json.put("game_id", strGameId);
			json.put("sdk_authen_key", MD5.CMD5(MD5.CMD5(strSdkAuthenKey + strGameId)));
			json.put("imei", Consts.getUUID(mContext));
			json.put("model", Consts.getDeviceName());
			json.put("os", "Android");
			json.put("version", Consts.getAPIVerison());
			Consts.Log("GenJsonClickBanner: " + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	 // Chooses an entry animation from strAnim, where an unknown value keeps the "none" animation;
	 // it starts the image load and plays the animation on v1, removing the frame's child 0 as the
	 // animation starts.
	 public void ImageViewAnimatedChange(Context c, final ImageView v1, final FrameLayout layout, String strImageUrl, String strAnim, boolean bLanScape) {
	  try{
		  Animation anim_in = AnimationUtils.loadAnimation(c, R.anim.none);
		  if(strAnim.equals(Consts.BANNER_ANIM_NONE)){
			  anim_in = AnimationUtils.loadAnimation(c, R.anim.none);
		  }else if(strAnim.equals(Consts.BANNER_ANIM_FADE_IN)){
			  anim_in = AnimationUtils.loadAnimation(c, R.anim.fadein);
		  }else if(strAnim.equals(Consts.BANNER_ANIM_UP)){
			  anim_in = AnimationUtils.loadAnimation(c, R.anim.bottom_up);
		  }else if(strAnim.equals(Consts.BANNER_ANIM_DOWN)){
			  anim_in = AnimationUtils.loadAnimation(c, R.anim.bottom_down);
		  }else if(strAnim.equals(Consts.BANNER_ANIM_LEFT)){
			  anim_in = AnimationUtils.loadAnimation(c, R.anim.slide_left_to_right);
		  }else if(strAnim.equals(Consts.BANNER_ANIM_RIGHT)){
			  anim_in = AnimationUtils.loadAnimation(c, R.anim.slide_right_to_left);
		  }
		  
		  imageLoader.DisplayImage(strImageUrl, v1, bLanScape);
	   anim_in.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationStart(Animation animation) {
	     // Removes the oldest child, so every tick that adds one view takes one away and the frame
	     // does not grow.
	     layout.removeViewAt(0);
	    }
	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }
	    @Override
	    public void onAnimationEnd(Animation animation) {
	    }
	   });
	   v1.startAnimation(anim_in);
	  }catch (Exception e) {
			e.printStackTrace();
		}
  }
	 
	 // Stops the rotation chain without touching the views; rotation resumes only on a later
	 // onResume after a successful fetch, or after another fetch.
	 public void stopSlideBanner(){
		 try{
		if(handler != null){
			handler.removeCallbacks(runnable);
		  }
		 }catch (Exception e) {
				e.printStackTrace();			
		}
	 }
	 
	 @Override
		 public void onResume() {
		  super.onResume();
		  // False on the first onResume after onCreate, because the fetch has not returned yet;
		  // onPostExecute then starts the rotation itself.
		  if(bGetBannerSuccess){
			  try {
				   handler.postDelayed(runnable, intTimeDelay);
				  } catch (Exception e) {
				   e.printStackTrace();
				  }
		  }
	 }

	 @Override
	 public void onPause() {
		 // Removes any pending tick so the banner stops changing while the activity is not in
		 // front.
		 super.onPause();
		 try{
		  if(handler != null){
			  handler.removeCallbacks(runnable);
		  }
		 }catch (Exception e) {
				e.printStackTrace();			
		}
	 }
	 
	 // Sends a click report as a JSON POST and only logs the reply; the result does not affect the
	 // screen.
	 protected class CallWebServerClickBanner extends AsyncTask<String, Void, String>{
			
			private final String TAG = this.getClass().getSimpleName();
			JSONObject json_data;
			boolean bRunning = true;
			String strUrl;
			int intResponseCode = 0;
			StringBuffer strResponseResult = null;
			public CallWebServerClickBanner(JSONObject json_data, String strUrl) {
				this.json_data = json_data;
				this.strUrl = strUrl;
				strResponseResult = new StringBuffer();
				Consts.Log(TAG + " strURL: " + strUrl);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected void onCancelled() {
				bRunning = false;
			}
			 
			@Override
			protected String doInBackground(String... params) {

				try {
					// The loop body runs at most once: success sets bRunning false and breaks, and
					// any exception ends it through the catch.
					while (bRunning && !isCancelled()) {

				 		URL obj = new URL(strUrl);
				 		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				 		
				 		//add reuqest header
				 		con.setRequestMethod("POST");
				        con.setReadTimeout(Consts.READ_TIME_OUT);
				        con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
				        con.setRequestProperty("Content-Type", "application/json");
				        con.setDoOutput(true);
				 
				 		// Send post request
					 	DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				        wr.writeBytes(json_data.toString());
				        wr.flush();
				        wr.close();
				        // getResponseCode sends the request; for a status of 400 or above
				        // getInputStream below throws, and the empty buffer is returned.
				        intResponseCode = con.getResponseCode();
				 
						Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
						Consts.Log(TAG + " Post parameters : " + json_data.toString());
						Consts.Log(TAG + " Response Code : " + intResponseCode);
				 
				 		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
						String response;
						 while ((response = in.readLine()) != null) {
					        strResponseResult.append(response);
					 	}
				 		in.close();	
				 		Consts.Log(strResponseResult.toString());
				 		bRunning = false;
				        break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					bRunning = false;
			    }
				return strResponseResult.toString();
			}
			
			@Override
			protected void onPostExecute(String result) {
				try{
				Consts.Log(TAG + " RESULT GET BANNER: " + result);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	 
	 
	 // Fetches the banner list as a JSON POST; onPostExecute builds the banner views from the
	 // reply.
	 protected class CallWebServerGetBanner extends AsyncTask<String, Void, String>{
			
			private final String TAG = this.getClass().getSimpleName();
			JSONObject json_data;
			boolean bRunning = true;
			String strUrl;
			int intResponseCode = 0;
			StringBuffer strResponseResult = null;
			public CallWebServerGetBanner(JSONObject json_data, String strUrl) {
				this.json_data = json_data;
				this.strUrl = strUrl;
				strResponseResult = new StringBuffer();
				Consts.Log("strUrl: " + strUrl);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			 
			@Override
			protected void onCancelled() {
				bRunning = false;
			}
			
			@Override
			protected String doInBackground(String... params) {

				try {
					while (bRunning && !isCancelled()) {

				 		URL obj = new URL(strUrl);
				 		HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				 		
				 		//add reuqest header
				 		con.setRequestMethod("POST");
				        con.setReadTimeout(Consts.READ_TIME_OUT);
				        con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
				        con.setRequestProperty("Content-Type", "application/json");
				        con.setDoOutput(true);
				 
				 		// Send post request
					 	DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				        wr.writeBytes(json_data.toString());
				        wr.flush();
				        wr.close();
				        intResponseCode = con.getResponseCode();
				 
						Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
						Consts.Log(TAG + " Post parameters : " + json_data.toString());
						Consts.Log(TAG + " Response Code : " + intResponseCode);
				 
				 		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
						String response;
						 while ((response = in.readLine()) != null) {
					        strResponseResult.append(response);
					 	}
				 		in.close();	
				 		Consts.Log(strResponseResult.toString());
				 		bRunning = false;
				        break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					bRunning = false;
			    }
				return strResponseResult.toString();
			}
			
			@Override
			protected void onPostExecute(String result) {
				try{
				Consts.Log(TAG + " RESULT GET BANNER: " + result);
				
				DisplayMetrics displaymetrics = new DisplayMetrics();
				  
				  mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				  int intDisplayH;
				  // Same height rule as the frame: 15% of the screen height in landscape, 10% in
				  // portrait.
				  if (  getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
					  intDisplayH  = displaymetrics.heightPixels * 15 / 100;
				     }else{
				    	 intDisplayH = displaymetrics.heightPixels * 10 / 100;
				     }
				
				  
				  LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(
						  LinearLayout.LayoutParams.MATCH_PARENT, intDisplayH);
				  
				JSONObject jResult = new JSONObject(result);
				// Only code "101" is treated as success; any other code leaves the current banners
				// in place and bGetBannerSuccess unchanged.
				if(jResult.getString("code").equals("101")){
					bGetBannerSuccess = true;
					listBanner = new ArrayList<BannerInfo>();
					// Old views are removed and the image cache cleared before the new list is
					// built, so index i in listBanner matches the i-th child of the frame.
					mFlBanner.removeAllViews();
					imageLoader.clearCache();
					// The "banner" value is read as a string and parsed again as a JSONArray.
					JSONArray jsonArray = new JSONArray(jResult.getString("banner").toString());
					Consts.Log("RESULT BANNER ARRAY: " + jsonArray.toString());
					for(int i=0;i<jsonArray.length();i++){
						
						JSONObject jsonBanner = jsonArray.getJSONObject(i);
						listBanner.add(new BannerInfo(
								jsonBanner.getString("banner_id"), 
								jsonBanner.getString("gid"),
								jsonBanner.getString("action_type"), 
								jsonBanner.getString("check_package"),
								jsonBanner.getString("package_name"), 
								jsonBanner.getString("package_url"),
								jsonBanner.getString("image_url"),
								jsonBanner.getString("position"),
								jsonBanner.getString("animation")));

						Consts.Log("=====================" + jsonBanner.getString("banner_id") + "========================");
						Consts.Log("BANNER ID: " + jsonBanner.getString("banner_id"));
						Consts.Log("GAME ID: " + jsonBanner.getString("gid"));
						Consts.Log("ACTION TYPE: " + jsonBanner.getString("action_type"));
						Consts.Log("CHECK PACKAGE: " + jsonBanner.getString("check_package"));
						Consts.Log("PACKAGE NAME: " + jsonBanner.getString("package_name"));
						Consts.Log("PACKAGE URL: " + jsonBanner.getString("package_url"));
						Consts.Log("POSITION: " + jsonBanner.getString("position"));
						Consts.Log("IMAGE URL: " + jsonBanner.getString("image_url"));
						Consts.Log("ANIM: " + jsonBanner.getString("animation"));
						
						ImageView imageView = new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setLayoutParams(paramImage);
						if(jsonBanner.getString("position").toString().equals("left")){
							imageLoader.DisplayImage(jsonBanner.getString("image_url"), imageView, true);
						}else{
							imageLoader.DisplayImage(jsonBanner.getString("image_url"), imageView, false);
						}
						
						// The listener acts on and reports the banner that this view shows.
						final int index = i;
						imageView.setOnClickListener(new View.OnClickListener() {
				              @Override
				              public void onClick(View v) {
				            	  try{ 
				            		  
				            		  if(chkInternet.isOnline()){
				            			  
				            			  callWebServerClickBanner = new CallWebServerClickBanner(GenJsonClickBanner(
						            			  listBanner.get(index).strBannerId,
						            		  	  listBanner.get(index).strGameId,
										    	  Consts.BANNER_AUTHEN_KEY), Consts.URL_CLICK_BANNER);
				            			  callWebServerClickBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				            		  }
				            		  
				            		  // Views built here open strPackageUrl with a plain
				            		  // ACTION_VIEW intent and fall back to an ACTION_VIEW on the
				            		  // web store page, while the views the rotation runnable
				            		  // creates open these pages in NoticesActivity.
				            		  if(listBanner.get(index).strActionType.toString().equals("1")){ 
				            			  Intent intent = new Intent(Intent.ACTION_VIEW);
				            			  intent.setData(Uri.parse(listBanner.get(index).strPackageUrl));
				            			  mContext.startActivity(intent);
				            		  }else{ 
				            			  try { 
				            				  mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
				            						  Uri.parse("market://details?id=" + listBanner.get(index).strPackageName)));
				            			  }
				            			  catch (ActivityNotFoundException anfe) { 
				            				  mContext.startActivity(new Intent(Intent.ACTION_VIEW, 
				            						  Uri.parse("http://play.google.com/store/apps/details?id=" + listBanner.get(index).strPackageName))); 
				            			  } 
				            		  } 
				            	  }catch (Exception e) {
									e.printStackTrace();
								}
				              }
				          });
						
						// All banners are stacked in the frame, so the last one added is on top
						// until rotation starts.
						mFlBanner.addView(imageView);
					}
					
					// removeCallbacks comes first so a second successful fetch restarts the timer
					// instead of running two rotation chains at once.
					if(handler != null){
							 handler.removeCallbacks(runnable);
							 handler.postDelayed(runnable, intTimeDelay);
					   }
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	 
	 @Override
	 @TargetApi(Build.VERSION_CODES.M)
	 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	     Consts.Log("PERMISSION 1");
		 // Phone-state and storage requests share REQUEST_CODE_ASK_PERMISSIONS, so the handler
		 // tells them apart by permissions[0].
		 switch (requestCode) {
	         case REQUEST_CODE_ASK_PERMISSIONS:
	             Consts.Log("PERMISSION 2 " + permissions.length);
	        	 // An empty permissions array, which Android delivers when a request is
	        	 // interrupted, is passed to super.
	        	 if(permissions.length > 0) {
		        	 Consts.Log("PERMISSION IS " + permissions[0].toString());
		        	 // Whether phone state is granted or denied, the storage permission is
		        	 // requested next, which chains the two prompts.
		        	 if (permissions[0].equals("android.permission.READ_PHONE_STATE")) {
	                     // Check if the only required permission has been granted
	                     if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                         Log.e(TAG, "PERMISSION GET_ACCOUNTS GRANTED");
	                         allowPermissionWriteExternalStorage();
	                     } else {
	                         Log.e(TAG, "PERMISSION GET_ACCOUNTS DENIED");
	                         allowPermissionWriteExternalStorage();
	                     }
	                 }
	                 
	                 if (permissions[0].toString().equals("android.permission.WRITE_EXTERNAL_STORAGE")){
	                	 Consts.Log("PERMISSION 3 1");
	                     // Check if the only required permission has been granted
	                     if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                         Consts.Log("PERMISSION WRITE_EXTERNAL_STORAGE GRANTED");
	                         appPrefs.savePermissionWriteStorage(true);
	                         if(mControlTgRemember != null){
	                        	 mControlTgRemember.setChecked(true);
	                         }
	                     } else {
	                         Consts.Log("PERMISSION WRITE_EXTERNAL_STORAGE DENIED");
	                         appPrefs.savePermissionWriteStorage(false);
	                         if(mControlTgRemember != null){
	                        	 mControlTgRemember.setChecked(false);
	                         }
	                     }
	        	 	 }
	        	 }else {
	             super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	             }
	             break;
	         default:
	             super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	             break;
	     }
	 }
	 
	 // If storage is already granted, it only records true; otherwise it records false, unchecks
	 // the remember toggle and asks for the permission, with the answer arriving in
	 // onRequestPermissionsResult.
	 @TargetApi(Build.VERSION_CODES.M)
	 public void allowPermissionWriteExternalStorage() {
		Consts.Log(TAG + " PERMISSION allowPermissionWriteExternalStorage");
	    // Check Build Version
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        // Check Permission is Granted
	        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
	        Consts.Log("PERMISSION allowPermissionWriteExternalStorage WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
	        appPrefs.savePermissionWriteStorage(true);
	        }else{
	        	Consts.Log("PERMISSION allowPermissionWriteExternalStorage WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
	        	appPrefs.savePermissionWriteStorage(false);
	        	
	        	if(mControlTgRemember != null){
	        		mControlTgRemember.setChecked(false);
	        	}
	        	
	            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
	        }
	    }
	}
	 
	 // When phone state is already granted this only records true and never calls
	 // allowPermissionWriteExternalStorage; the storage request is chained only from the
	 // permission result.
	 @TargetApi(Build.VERSION_CODES.M)
	 public void allowPermissionReadPhoneState() {
		 Consts.Log(TAG + " PERMISSION allowPermissionReadPhoneState");
	        // Check Build Version
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            // Check Permission is Granted
	            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
	            	Consts.Log("PERMISSION allowPermissionReadPhoneState READ_PHONE_STATE PERMISSION_GRANTED");
	            	appPrefs.savePermissionReadPhoneState(true);
	            } else {
	                Consts.Log("PERMISSION allowPermissionReadPhoneState READ_PHONE_STATE PERMISSION_DENIED");
	                appPrefs.savePermissionReadPhoneState(false);
	                requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_PERMISSIONS);
	            }
	        }
	}
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Returning from the app settings screen re-checks storage; only a grant updates
			// preferences and the toggle, so a denial leaves both as they were.
			if(requestCode == REQUEST_APP_SETTING_STORAGE){
				Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult requestCode " + requestCode);
				Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult resultCode " + resultCode);
				Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult data " + data);
				
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							if(appPrefs != null){
								appPrefs.savePermissionWriteStorage(true);
							}
							
							if(mControlTgRemember != null){
								mControlTgRemember.setChecked(true);
							}
				}
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	 
	 // Shared by every permission request in this class; onRequestPermissionsResult handles only
	 // this code and passes others to super.
	 private static final int REQUEST_CODE_ASK_PERMISSIONS = 534961243;
	 // Result code for the settings screen opened by goToSettings, checked in onActivityResult.
	 private static final int REQUEST_APP_SETTING_STORAGE = 168;
	 
	 boolean bAskAgain = false;
	 // Opens this app's system details page for a result so onActivityResult can re-check the
	 // storage permission when the user comes back.
	 static void goToSettings() {
	        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
	                + mContext.getPackageName()));
	        mActivity.startActivityForResult(myAppSettings, REQUEST_APP_SETTING_STORAGE);
	    }
	 
	 // "Setting" opens the app settings page; "No" unchecks the shared remember toggle and closes
	 // the dialog.
	 static void alertMessage(String strMessage){
		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
			AlertDialog alertDialog = builder.create();
			alertDialog.setMessage(strMessage);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Setting", new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which) {
		    		  goToSettings();
		    	  }
	    	  });
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which) {
		    		  if(mControlTgRemember != null){
		        		 mControlTgRemember.setChecked(false);
		        	  }
		    		  dialog.cancel();
		    	  }
	    	  });
			alertDialog.show();
	 }
	 
	 // Same dialog with the buttons reversed and the toggle passed in, so it works before
	 // mControlTgRemember has been stored.
	 static void alertMessageRemember(String strMessage, final ToggleButton mTgRemember){
		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
			AlertDialog alertDialog = builder.create();
			alertDialog.setMessage(strMessage);
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which) {
		    		  if(mTgRemember != null){
		    			  mTgRemember.setChecked(false);
		        	  }
		    		  dialog.cancel();
		    	  }
	    	  });
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Setting", new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which) {
		    		  goToSettings();
		    		  dialog.cancel();
		    	  }
	    	  });
			alertDialog.show();
	 }

	@TargetApi(Build.VERSION_CODES.M)
	static void clickRememberAccount(ToggleButton mTgRemember) {
		mControlTgRemember = mTgRemember;
	        Log.e("TAG", "clickRememberAccount 1");
	        if (mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                == PackageManager.PERMISSION_DENIED) {

	            Log.e("TAG", "clickRememberAccount 2");
	            if(!mActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                Log.e("TAG", "clickRememberAccount 3");
	            	alertMessageRemember(mContext.getString(R.string.alert_read_write_storage_permission).replace("XXXX", Consts.GAME_NAME), mTgRemember);
	            } else {
	                Log.e("TAG", "clickRememberAccount 4");
	                mActivity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
	            }
	        }else {
	            Log.e("TAG", "clickRememberAccount 5");
	            // With the permission already granted the toggle keeps whatever state the user's
	            // tap gave it.
	            if(mTgRemember.isChecked()){
					mTgRemember.setChecked(true);
				}else{
					mTgRemember.setChecked(false);
				}
	        }
	    }
}
