/*
 * Builds one page of a paged login screen, choosing its content from the entry at Consts.listLogin
 * for the page position: a Facebook button, a guest button with an HTML description, or a
 * username/password form with login and register panels. Buttons check the input, build a JSON
 * body and run one of three AsyncTasks that POST it to the entry's URL behind a loading dialog.
 * Each task compares the reply's SKey with a double MD5.CMD5 of Consts.SECRET_KEY, the user id and
 * an optional timeline, stores the outcome in AppPreferences, reports it through LoginSDKListener
 * and usually finishes the host activity. The static fields mContext, mActivity, appPrefs,
 * mBtLogin and the remember lists are shared by all pages and by the static tasks, so onCreate
 * must have run before any task or LoginFacebook is used. When account sharing is on, remembered
 * accounts are read by checkFile and written by writeTextFile to an encrypted file under
 * Consts.CATCH_DIR.
 */
package th.zenbeno.loginsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per pager page; the page index picks the Consts.listLogin entry that decides
 * layout, URLs and account type for everything the instance does.
 */
public class PageFragment extends Fragment {
	private final static String TAG = "PageFragment";
	/**
	 * Bundle key under which newInstance stores the page index and onCreate reads it back.
	 */
	private static final String POSITION = "position";
	/**
	 * REGIS_CODE names the reply field whose value "1101" is the one code that all three tasks
	 * treat as success; any other code goes to the failure path.
	 */
	static final String REGIS_CODE = "code";
	static final String REGIS_MESSAGE = "message";
	static final String REGIS_USER_ID = "userid";
	/**
	 * S_KEY names the reply field holding the server's signature, compared against the value
	 * recomputed from Consts.SECRET_KEY, the user id and, when present, the timeline.
	 */
	static final String S_KEY = "SKey";
	/**
	 * Reply field whose non-blank value switches the signature check to the three-part form and is
	 * passed on to the game.
	 */
	static final String TIME_LINE = "timeline";
	/**
	 * Localized failure text for network errors and unparsable replies; it is filled only by
	 * setLanguage, which runs only for form pages, so while only guest or Facebook pages have been
	 * built it is still "".
	 */
	static String strNotificationCannotConnectInternet = "";
	/**
	 * Static so the static tasks and LoginFacebook can reach a context; each onCreate overwrites
	 * it, so they use the most recently created page's activity.
	 */
	static Context mContext;
	static Activity mActivity;
	/**
	 * Held statically so LoginFacebook, which has no instance, can create and run a login task as
	 * well as the form's login button.
	 */
	static CallWebServerLogin callWebServerLogin = null;
	static CallWebServerGuest callWebServerGuest = null;
	/**
	 * Entries are the username joined with the user type, e.g. "bob" and type "normal" give
	 * "bobnormal"; filled by checkFile and updated after a remembered login.
	 */
	static ArrayList<String> listCheckRemember;
	/**
	 * Remembered accounts in plain form; writeTextFile serialises this list, and a login with
	 * remember on replaces entries of the same user type before adding its own.
	 */
	static ArrayList<RememberObject> listRemember;
	/**
	 * File name under Consts.CATCH_DIR for the remembered accounts; the leading "/" lets it be
	 * appended directly to the directory path, and checkFile temporarily renames it to
	 * strFileNameTXT while reading.
	 */
	static String strFileNameATP = "/" + MD5.CMD5("usernamepasswordrememder")+ ".atp";
	/**
	 * Index into Consts.listLogin, read in onCreate; every lifecycle log and layout decision looks
	 * up the entry at this index.
	 */
	private int intPosition;
	/**
	 * Chosen in onCreate from the assets by Consts.bThaiPlay and applied to buttons and fields on
	 * every page type.
	 */
	Typeface typeFaceFont;

	/**
	 * Puts the index in the arguments bundle rather than a field so it survives the framework
	 * recreating the fragment; onCreate depends on this bundle being present.
	 */
	public static PageFragment newInstance(int position) {
		PageFragment f = new PageFragment();
		Bundle b = new Bundle();
		b.putInt(POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Root view returned by onCreateView; the form's background tap listener is attached to it.
	 */
	View fragmentLayout;

	/**
	 * Small clear icons beside each field, toggled by TextWatchers so they are visible only while
	 * their field holds text.
	 */
	ImageView mIvClearUserIdLogin, mIvClearPasswordLogin, mIvClearUserIdRegis,
			mIvClearPasswordRegis, mIvClearConfirmPasswordRegis,
			mIvClearEmailRegis;
	TextView mTvForgotPassword, mTvRemember, mTvFacebook, mTvVersionLogin,
			mTvVersionRegis, mTvHeader;
	/**
	 * Static because the static login and guest tasks re-enable it after a cancel or error; it is
	 * set by the last form page built and again to the clicked view when login starts.
	 */
	static Button mBtLogin;
	Button mBtRegis, mBtLoginWinnerConnect, mBtLoginFacebook, mBtGuest;
	EditText mEtUserIdLogin, mEtPasswordLogin, mEtUserIdRegis,
			mEtPasswordRegis, mEtConfirmPasswordRegis, mEtEmailRegis;
	LinearLayout mLlEmailRegis;
	ScrollView mSvLogin, mSvRegis;
	ToggleButton mTgRegis, mTgLogin, mTgRemember;
	WebView mWvGuest;
	/**
	 * Created in onCreate and shared with the static tasks, which save login status, user id,
	 * type, guest id and remembered credentials through it.
	 */
	static AppPreferences appPrefs;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Must run before onCreateView and before any task, because it fills the static context,
	 * activity and preferences and reads the page index from arguments that only newInstance sets.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("LOGIN SDK", Consts.SDK_VERSION);
		mContext = getActivity();
		mActivity = getActivity();
		appPrefs = new AppPreferences(mContext);
		intPosition = getArguments().getInt(POSITION);
		// The two fonts are loaded from assets under fonts/, the first when Consts.bThaiPlay is
		// set and the second otherwise.
		if (Consts.bThaiPlay) {
			typeFaceFont = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/PSL-Similanya.ttf");
		} else {
			typeFaceFont = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/RSU_light.ttf");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lifecycle callbacks only log the page name, which requires Consts.listLogin to still
		// hold an entry at intPosition for as long as the fragment exists.
		Consts.Log(Consts.listLogin.get(intPosition).strName
				+ " onActivityCreated");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onDestroy");

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onDetach");

	}

	@Override
	public void onStart() {
		super.onStart();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onStart");
		// Stretches the host window to full width and height every time the page starts.
		mActivity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Resets a form page to its login panel with the Login tab checked on each start; on guest
		// and Facebook pages these views are null, and the resulting exception is caught and
		// ignored.
		try {
			if (mSvLogin.getVisibility() == View.GONE) {
				mSvLogin.setVisibility(View.VISIBLE);
				mSvRegis.setVisibility(View.GONE);
			}
			mTgRegis.setChecked(false);
			mTgLogin.setChecked(true);
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onStop");

	}

	@Override
	public void onPause() {
		super.onPause();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onPause");

	}

	@Override
	public void onResume() {
		super.onResume();
		Consts.Log(Consts.listLogin.get(intPosition).strName + " onResume");
	}

	/**
	 * Layout is picked first by account type (Facebook, guest, otherwise the form), then by
	 * Consts.bThaiPlay, then by screen: a display width of 480 or less takes the "_s" layout, e.g.
	 * width 480 on a Facebook page without bThaiPlay inflates layout_pager_facebook_s, while width
	 * 720 on a tablet inflates layout_pager_facebook_tablet; form layouts ignore width.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (Consts.listLogin.get(intPosition).strTpye
				.equals(Consts.ACCOUNT_TYPE_FACEBOOK)) {
			if (Consts.bThaiPlay) {
				if (Consts.getDisplayWidth(mActivity) <= 480) {
					fragmentLayout = inflater.inflate(
							R.layout.layout_pager_facebook_s_thaiplay,
							container, false);
				} else {
					if (Consts.isTablet(mContext)) {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_facebook_tablet_thaiplay,
								container, false);
					} else {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_facebook_thaiplay,
								container, false);
					}

				}
			} else {
				if (Consts.getDisplayWidth(mActivity) <= 480) {
					fragmentLayout = inflater.inflate(
							R.layout.layout_pager_facebook_s, container, false);
				} else {
					if (Consts.isTablet(mContext)) {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_facebook_tablet,
								container, false);
					} else {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_facebook, container,
								false);
					}

				}
			}

			mBtLoginFacebook = (Button) fragmentLayout
					.findViewById(R.id.mBtLoginFacebook);
			mTvFacebook = (TextView) fragmentLayout
					.findViewById(R.id.mTvFacebook);
			mTvFacebook.setTypeface(typeFaceFont);
			mBtLoginFacebook.setTypeface(typeFaceFont);
			// A blank device id from Consts.getUUID means the id could not be read, so a
			// permission alert with "XXXX" replaced by the game name is shown instead of opening
			// the Facebook login activity with this page's login URL.
			mBtLoginFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String checkImei = Consts.getUUID(mContext);
					if (checkImei.equals("")) {
						alertMessage(mContext
								.getString(R.string.alert_read_phone_state_permission)
								.replace("XXXX", Consts.GAME_NAME));
					} else {
						Intent goFacebookLogin = new Intent(mContext,
								LoginFacebookActivity.class);
						goFacebookLogin.putExtra("url",
								Consts.listLogin.get(intPosition).strLoginUrl);
						mContext.startActivity(goFacebookLogin);
					}
				}
			});
			// Texts follow Consts.LANGUAGE; a language matching none of the five branches keeps
			// whatever the layout defines.
			if (Consts.LANGUAGE.equals(Consts.TH)) {
				mTvFacebook.setText(getResources().getString(
						R.string.text_login_via_facebook_th));
				mBtLoginFacebook.setText(mContext.getString(R.string.text_login_th));

			} else if (Consts.LANGUAGE.equals(Consts.ID)) {
				mTvFacebook.setText(getResources().getString(
						R.string.text_login_via_facebook_in));
				mBtLoginFacebook.setText(mContext.getString(R.string.text_login_in));

			} else if (Consts.LANGUAGE.equals(Consts.EN)) {
				mTvFacebook.setText(getResources().getString(
						R.string.text_login_via_facebook));
				mBtLoginFacebook.setText(mContext.getString(R.string.text_login));

			} else if (Consts.LANGUAGE.equals(Consts.TC)) {
				mTvFacebook.setText(getResources().getString(
						R.string.text_login_via_facebook_tc));
				mBtLoginFacebook.setText(mContext.getString(R.string.text_login_tc));

			} else if (Consts.LANGUAGE.equals(Consts.SC)) {
				mTvFacebook.setText(getResources().getString(
						R.string.text_login_via_facebook_sc));
				mBtLoginFacebook.setText(mContext.getString(R.string.text_login_sc));
			}
		} else {
			if (Consts.listLogin.get(intPosition).strTpye
					.equals(Consts.ACCOUNT_TYPE_GUEST)) {
				if (Consts.bThaiPlay) {
					if (Consts.getDisplayWidth(mActivity) <= 480) {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_guest_s_thaiplay,
								container, false);
					} else {
						if (Consts.isTablet(mContext)) {
							fragmentLayout = inflater.inflate(
									R.layout.layout_pager_guest_tablet_thaiplay,
									container, false);
						} else {
							fragmentLayout = inflater.inflate(
									R.layout.layout_pager_guest_thaiplay,
									container, false);
						}
					}
				} else {
					if (Consts.getDisplayWidth(mActivity) <= 480) {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_guest_s, container, false);
					} else {
						if (Consts.isTablet(mContext)) {
							fragmentLayout = inflater.inflate(
									R.layout.layout_pager_guest_tablet,
									container, false);
						} else {
							fragmentLayout = inflater.inflate(
									R.layout.layout_pager_guest, container,
									false);
						}
					}
				}

				mBtGuest = (Button) fragmentLayout.findViewById(R.id.mBtGuest);
				mWvGuest = (WebView) fragmentLayout.findViewById(R.id.mWvGuest);
				mWvGuest.getSettings();
				// Transparent background lets the page's own background show behind the HTML
				// description.
				mWvGuest.setBackgroundColor(Color.TRANSPARENT);

				mBtGuest.setTypeface(typeFaceFont);

				// Guest login sends device data built by genJsonGuest with remember fixed to
				// "False" and the Facebook flag to Consts.FALSE, so the guest task's report
				// carries those values.
				mBtGuest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String checkImei = Consts.getUUID(mContext);
						if (checkImei.equals("")) {
							alertMessage(mContext
									.getString(R.string.alert_read_phone_state_permission)
									.replace("XXXX", Consts.GAME_NAME));
						} else {
							callWebServerGuest = new CallWebServerGuest(
									genJsonGuest(checkImei, Consts
											.getDeviceName(), Consts
											.getAPIVerison(), Consts
											.getPhoneNumber(mContext)),
									"False",
									Consts.listLogin.get(intPosition).strLoginUrl,
									Consts.FALSE, Consts.ACCOUNT_TYPE_GUEST);
							callWebServerGuest.execute();
						}
					}
				});

				// The localized description is wrapped by getHtmlData to set font and size, then
				// loaded with a null base URL as UTF-8 HTML.
				if (Consts.LANGUAGE.equals(Consts.TH)) {
					mWvGuest.loadDataWithBaseURL(
							null,
							getHtmlData(
									mActivity,
									getResources()
											.getString(
													R.string.text_guest_description_th)),
							"text/html", "utf-8", null);
					mBtGuest.setText(mContext.getString(R.string.text_login_th));

				} else if (Consts.LANGUAGE.equals(Consts.ID)) {
					mWvGuest.loadDataWithBaseURL(
							null,
							getHtmlData(
									mActivity,
									getResources()
											.getString(
													R.string.text_guest_description_in)),
							"text/html", "utf-8", null);
					mBtGuest.setText(mContext.getString(R.string.text_login_in));

				} else if (Consts.LANGUAGE.equals(Consts.EN)) {
					mWvGuest.loadDataWithBaseURL(
							null,
							getHtmlData(
									mActivity,
									getResources().getString(
											R.string.text_guest_description)),
							"text/html", "utf-8", null);
					mBtGuest.setText(mContext.getString(R.string.text_login));
				} else if (Consts.LANGUAGE.equals(Consts.TC)) {
					mWvGuest.loadDataWithBaseURL(
							null,
							getHtmlData(
									mActivity,
									getResources()
											.getString(
													R.string.text_guest_description_tc)),
							"text/html", "utf-8", null);
					mBtGuest.setText(mContext.getString(R.string.text_login_tc));

				} else if (Consts.LANGUAGE.equals(Consts.SC)) {
					mWvGuest.loadDataWithBaseURL(
							null,
							getHtmlData(
									mActivity,
									getResources()
											.getString(
													R.string.text_guest_description_sc)),
							"text/html", "utf-8", null);
					mBtGuest.setText(mContext.getString(R.string.text_login_sc));
				}
			} else {
				// Form layouts are chosen by bThaiPlay and tablet only, with no small-screen
				// variant.
				if (Consts.bThaiPlay) {
					if (Consts.isTablet(mContext)) {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_thaiplay_tablet,
								container, false);
					} else {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_thaiplay, container,
								false);
					}
				} else {
					if (Consts.isTablet(mContext)) {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_login_tablet, container,
								false);
					} else {
						fragmentLayout = inflater.inflate(
								R.layout.layout_pager_login, container, false);
					}
				}
				mTvRemember = (TextView) fragmentLayout
						.findViewById(R.id.mTvRemember);
				mTgLogin = (ToggleButton) fragmentLayout
						.findViewById(R.id.mTgLogin);
				mTgRegis = (ToggleButton) fragmentLayout
						.findViewById(R.id.mTgRegis);
				mTgRemember = (ToggleButton) fragmentLayout
						.findViewById(R.id.mTgRemember);
				mSvLogin = (ScrollView) fragmentLayout
						.findViewById(R.id.mSvLogin);
				mSvRegis = (ScrollView) fragmentLayout
						.findViewById(R.id.mSvRegis);

				// Tags carry the page index so the scroll views of different pages differ, e.g.
				// page 2 gets "mSvLogin2" and "mSvRegis2".
				mSvLogin.setTag("mSvLogin" + intPosition);
				mSvRegis.setTag("mSvRegis" + intPosition);

				// The toggle changes its own checked state on tap; the extra call to
				// LoginSDK.clickRememberAccount happens only when CheckPermission.isAndroidM()
				// returns true.
				mTgRemember.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Consts.Log("mTgRemember CLICK 1");
						if (CheckPermission.isAndroidM()) {
							Consts.Log("mTgRemember CLICK 2 "+mTgRemember.isChecked());
							LoginSDK.clickRememberAccount(mTgRemember);
						}

					}
				});

				// Hidden so the page opens on the login panel; the Register tab shows it.
				mSvRegis.setVisibility(View.GONE);
				// Buttons
				mTvForgotPassword = (TextView) fragmentLayout
						.findViewById(R.id.mTvForgotPassword);
				mBtRegis = (Button) fragmentLayout.findViewById(R.id.mBtRegis);
				mBtLogin = (Button) fragmentLayout.findViewById(R.id.mBtLogin);
				// EditText
				mEtUserIdLogin = (EditText) fragmentLayout
						.findViewById(R.id.mEtUserIdLogin);
				mEtPasswordLogin = (EditText) fragmentLayout
						.findViewById(R.id.mEtPasswordLogin);
				mEtUserIdLogin.setHintTextColor(Color.GRAY);
				mEtPasswordLogin.setHintTextColor(Color.GRAY);

				mLlEmailRegis = (LinearLayout) fragmentLayout
						.findViewById(R.id.mLlEmailRegis);
				mEtUserIdRegis = (EditText) fragmentLayout
						.findViewById(R.id.mEtUserIdRegis);
				mEtPasswordRegis = (EditText) fragmentLayout
						.findViewById(R.id.mEtPasswordRegis);
				mEtConfirmPasswordRegis = (EditText) fragmentLayout
						.findViewById(R.id.mEtConfirmPasswordRegis);
				mEtEmailRegis = (EditText) fragmentLayout
						.findViewById(R.id.mEtEmailRegis);
				// An entry whose strAccountIs is "email" gets email hints and a 50-character
				// username limit; others get "<name> ID" hints and a 12-character limit, e.g. name
				// "Game" gives the hint "Game ID".
				if (Consts.listLogin.get(intPosition).strAccountIs
						.equals("email")) {
					mEtUserIdRegis.setHint(mContext.getString(R.string.text_email));
					mEtUserIdLogin.setHint(mContext.getString(R.string.text_email));
					// This limit feeds the input LengthFilter, the upper bound in both validations
					// and the "XXX" placeholder in the length message, which is why setLanguage
					// runs after it is set.
					intUserNameLenght = 50;
				} else {
					mEtUserIdRegis
							.setHint(Consts.listLogin.get(intPosition).strName
									+ " ID");
					mEtUserIdLogin
							.setHint(Consts.listLogin.get(intPosition).strName
									+ " ID");
					intUserNameLenght = 12;
				}
				// Email row appears only when the entry's strRegisRequireEmail is the string
				// "true"; registration checks the email only while this row is visible.
				if (Consts.listLogin.get(intPosition).strRegisRequireEmail
						.equals("true")) {
					mLlEmailRegis.setVisibility(View.VISIBLE);
				} else {
					mLlEmailRegis.setVisibility(View.GONE);
				}
				mEtUserIdRegis.setHintTextColor(Color.GRAY);
				mEtPasswordRegis.setHintTextColor(Color.GRAY);
				mEtConfirmPasswordRegis.setHintTextColor(Color.GRAY);
				mEtEmailRegis.setHintTextColor(Color.GRAY);

				// Tapping outside the fields drops focus from all six fields and asks Utils to
				// hide the keyboard for each.
				fragmentLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e(TAG, "mSvLogin CLICK");
						mEtUserIdRegis.clearFocus();
						mEtPasswordRegis.clearFocus();
						mEtConfirmPasswordRegis.clearFocus();
						mEtEmailRegis.clearFocus();

						mEtUserIdLogin.clearFocus();
						mEtPasswordLogin.clearFocus();

						Utils.hidenKeyboard(mContext, mEtUserIdRegis);
						Utils.hidenKeyboard(mContext, mEtPasswordRegis);
						Utils.hidenKeyboard(mContext,
								mEtConfirmPasswordRegis);
						Utils.hidenKeyboard(mContext, mEtEmailRegis);

						Utils.hidenKeyboard(mContext, mEtUserIdLogin);
						Utils.hidenKeyboard(mContext, mEtPasswordLogin);
					}
				});

				mIvClearUserIdLogin = (ImageView) fragmentLayout
						.findViewById(R.id.mIvClearUserIdLogin);
				mIvClearPasswordLogin = (ImageView) fragmentLayout
						.findViewById(R.id.mIvClearPasswordLogin);
				mIvClearUserIdRegis = (ImageView) fragmentLayout
						.findViewById(R.id.mIvClearUserIdRegis);
				mIvClearPasswordRegis = (ImageView) fragmentLayout
						.findViewById(R.id.mIvClearPasswordRegis);
				mIvClearConfirmPasswordRegis = (ImageView) fragmentLayout
						.findViewById(R.id.mIvClearConfirmPasswordRegis);
				mIvClearEmailRegis = (ImageView) fragmentLayout
						.findViewById(R.id.mIvClearEmailRegis);

				mBtRegis = (Button) fragmentLayout.findViewById(R.id.mBtRegis);
				mBtLogin = (Button) fragmentLayout.findViewById(R.id.mBtLogin);
				mTvForgotPassword
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent goForgetPassword = new Intent(mContext,
										ForgotPasswordActivity.class);
								goForgetPassword.putExtra(Consts.KEY_GAME_NAME,
										Consts.GAME_NAME);
								goForgetPassword
										.putExtra(
												Consts.KEY_FORGOT_PASSWORD_FOR_ACTIVITY,
												Consts.listLogin.get(intPosition).strForgotUrl);
								mContext.startActivity(goForgetPassword);
							}
						});
				// Link hidden when the entry has a blank forgot-password URL, since the activity
				// it opens would get that URL as its extra.
				if (Consts.listLogin.get(intPosition).strForgotUrl.trim()
						.equals("")) {
					mTvForgotPassword.setVisibility(View.GONE);
				}
				// The two toggles behave as tabs: each forces its own state to checked, so tapping
				// the active tab does not uncheck it, and swaps which scroll view is visible.
				mTgRegis.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mSvRegis.getVisibility() == View.GONE) {
							mSvLogin.setVisibility(View.GONE);
							mSvRegis.setVisibility(View.VISIBLE);
						}
						mTgLogin.setChecked(false);
						mTgRegis.setChecked(true);

					}

				});

				mTgLogin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mSvLogin.getVisibility() == View.GONE) {
							mSvLogin.setVisibility(View.VISIBLE);
							mSvRegis.setVisibility(View.GONE);
						}
						mTgRegis.setChecked(false);
						mTgLogin.setChecked(true);
					}

				});

				mTgLogin.setChecked(true);
				mTgRegis.setChecked(false);

				// Shared pattern for all six fields: the clear icon shows once the field has text
				// and becomes INVISIBLE when empty, keeping its space in the row.
				mEtUserIdLogin.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (mEtUserIdLogin.length() > 0) {
							mIvClearUserIdLogin.setVisibility(View.VISIBLE);
						} else {
							mIvClearUserIdLogin.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				mEtPasswordLogin.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (mEtPasswordLogin.length() > 0) {
							mIvClearPasswordLogin.setVisibility(View.VISIBLE);
						} else {
							mIvClearPasswordLogin
									.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				mEtUserIdRegis.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (mEtUserIdRegis.length() > 0) {
							mIvClearUserIdRegis.setVisibility(View.VISIBLE);
						} else {
							mIvClearUserIdRegis.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				mEtPasswordRegis.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (mEtPasswordRegis.length() > 0) {
							mIvClearPasswordRegis.setVisibility(View.VISIBLE);
						} else {
							mIvClearPasswordRegis
									.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				mEtConfirmPasswordRegis.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (mEtConfirmPasswordRegis.length() > 0) {
							mIvClearConfirmPasswordRegis
									.setVisibility(View.VISIBLE);
						} else {
							mIvClearConfirmPasswordRegis
									.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				mEtEmailRegis.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (mEtEmailRegis.length() > 0) {
							mIvClearEmailRegis.setVisibility(View.VISIBLE);
						} else {
							mIvClearEmailRegis.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				// Emptying the field fires its TextWatcher, which hides this icon again.
				mIvClearUserIdLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEtUserIdLogin.setText("");
					}
				});

				mIvClearPasswordLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEtPasswordLogin.setText("");
					}
				});

				mIvClearUserIdRegis.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEtUserIdRegis.setText("");
					}
				});

				mIvClearPasswordRegis.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEtPasswordRegis.setText("");
					}
				});

				mIvClearConfirmPasswordRegis.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEtConfirmPasswordRegis.setText("");
					}
				});

				mIvClearEmailRegis.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEtEmailRegis.setText("");
					}
				});

				// Icons start hidden because fields start empty; if checkFile fills the login
				// fields later, their watchers show the icons.
				mIvClearUserIdLogin.setVisibility(View.INVISIBLE);
				mIvClearPasswordLogin.setVisibility(View.INVISIBLE);
				mIvClearUserIdRegis.setVisibility(View.INVISIBLE);
				mIvClearPasswordRegis.setVisibility(View.INVISIBLE);
				mIvClearConfirmPasswordRegis.setVisibility(View.INVISIBLE);
				mIvClearEmailRegis.setVisibility(View.INVISIBLE);

				// Typing is capped at the username limit, e.g. at most 12 characters for ID
				// accounts.
				mEtUserIdLogin
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								intUserNameLenght) });
				mEtUserIdRegis
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								intUserNameLenght) });

				strUrlRegis = Consts.listLogin.get(intPosition).strRegisUrl;
				strAccountType = Consts.listLogin.get(intPosition).strTpye;
				// A blank registration URL removes the Register tab, so the register panel cannot
				// be reached on this page.
				if (strUrlRegis.trim().equals("")) {
					mTgRegis.setVisibility(View.GONE);

				} else {
					mTgRegis.setVisibility(View.VISIBLE);
				}
				// Checks stop at the first failure with a toast, focus and keyboard: empty id, id
				// outside 6 to the limit, empty password, password outside 6 to 12, id equal to
				// password after trimming, password not matching the confirmation, and empty email
				// while the email row shows. For example id "player1" with password "player1"
				// passes the length checks and stops at the equality check.
				mBtRegis.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mEtUserIdRegis.length() == 0) {
							showToast(strNotificationEnterUserId);
							mEtUserIdRegis.requestFocus();
							Utils.showKeyboard(mContext, mEtUserIdRegis);
						} else if (mEtUserIdRegis.length() < 6
								|| mEtUserIdRegis.length() > intUserNameLenght) {
							showToast(strNotificationLengthUserId);
							mEtUserIdRegis.requestFocus();
							Utils.showKeyboard(mContext, mEtUserIdRegis);
						} else if (mEtPasswordRegis.length() == 0) {
							showToast(strNotificationEnterPassword);
							mEtPasswordRegis.requestFocus();
							Utils.showKeyboard(mContext, mEtPasswordRegis);
						} else if (mEtPasswordRegis.length() < 6
								|| mEtPasswordRegis.length() > 12) {
							showToast(strNotificationLengthPassword);
							mEtPasswordRegis.requestFocus();
							Utils.showKeyboard(mContext, mEtPasswordRegis);
						} else if (mEtUserIdRegis.getText().toString().trim()
								.equals(mEtPasswordRegis.getText().toString().trim())) {
							showToast(strNotificationUserIdDifferentPassword);
							mEtUserIdRegis.requestFocus();
							Utils.showKeyboard(mContext, mEtUserIdRegis);
						} else if (!mEtPasswordRegis.getText().toString().trim()
								.equals(mEtConfirmPasswordRegis.getText().toString().trim())) {
							showToast(strNotificationPasswordExiteConfirmPassword);
							mEtPasswordRegis.requestFocus();
							Utils.showKeyboard(mContext, mEtPasswordRegis);
						} else if (mLlEmailRegis.getVisibility() == View.VISIBLE
								&& mEtEmailRegis.length() == 0) {
							showToast(strNotificationRegisEmail);
							mEtEmailRegis.requestFocus();
							Utils.showKeyboard(mContext, mEtEmailRegis);
						} else {
							String strEmail = mEtEmailRegis.getText().toString();
							String checkImei = Consts.getUUID(mContext);
							if (checkImei.equals("")) {
								alertMessage(mContext
										.getString(R.string.alert_read_phone_state_permission)
										.replace("XXXX", Consts.GAME_NAME));
							} else {
								// Disabled so a second tap cannot start another request; the task
								// re-enables it on cancel, failure or when the activity stays
								// open.
								mBtRegis.setEnabled(false);
								callWebServerRegis = new CallWebServerRegis(
										genJsonRegisParams(
												mEtUserIdRegis.getText().toString(),
												mEtPasswordRegis.getText().toString(),
												mEtConfirmPasswordRegis.getText().toString(),
												checkImei,
												Consts.getPhoneNumber(mContext),
												Consts.getDeviceName(),
												Consts.getAPIVerison(),
												strAccountType,
												strEmail),
										mEtUserIdRegis.getText().toString(),
										mEtPasswordRegis.getText().toString(),
										Consts.FALSE, strUrlRegis);
								callWebServerRegis.execute();
							}

						}
					}

				});

				// Same first four checks as registration, then the remember toggle becomes "True"
				// or "False" and travels to the task, which compares it with Consts.TRUE to decide
				// whether to store the credentials.
				mBtLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e(TAG, "CLICK LOGIN");
						if (mEtUserIdLogin.length() == 0) {
							showToast(strNotificationEnterUserId);
							mEtUserIdLogin.requestFocus();
							Utils.showKeyboard(mContext, mEtUserIdLogin);
						} else if (mEtUserIdLogin.length() < 6
								|| mEtUserIdLogin.length() > intUserNameLenght) {
							showToast(strNotificationLengthUserId);
							mEtUserIdLogin.requestFocus();
							Utils.showKeyboard(mContext, mEtUserIdLogin);
						} else if (mEtPasswordLogin.length() == 0) {
							showToast(strNotificationEnterPassword);
							mEtPasswordLogin.requestFocus();
							Utils.showKeyboard(mContext, mEtPasswordLogin);
						} else if (mEtPasswordLogin.length() < 6
								|| mEtPasswordLogin.length() > 12) {
							showToast(strNotificationLengthPassword);
							mEtPasswordLogin.requestFocus();
							Utils.showKeyboard(mContext, mEtPasswordLogin);
						} else {
							String strRemember;
							if (mTgRemember.isChecked()) {
								strRemember = "True";
							} else {
								strRemember = "False";
							}
							String strUrlLogin = Consts.listLogin.get(intPosition).strLoginUrl;
							String strAccountType = Consts.listLogin.get(intPosition).strTpye;
							String checkImei = Consts.getUUID(mContext);
							if (checkImei.equals("")) {
								alertMessage(mContext
										.getString(R.string.alert_read_phone_state_permission)
										.replace("XXXX", Consts.GAME_NAME));
							} else {
								// Points the static mBtLogin at the button actually clicked, so
								// the static task re-enables that button after a cancel or error.
								mBtLogin = (Button) v;
								mBtLogin.setEnabled(false);
								callWebServerLogin = new CallWebServerLogin(
										genJsonLoginParams(mEtUserIdLogin
												.getText().toString(),
												mEtPasswordLogin.getText()
														.toString(),
												checkImei, Consts
														.getPhoneNumber(mContext),
												Consts.getDeviceName(), Consts
														.getAPIVerison(),
												strAccountType),
										mEtUserIdLogin.getText().toString(),
										mEtPasswordLogin.getText().toString(),
										strRemember, strUrlLogin, Consts.FALSE,
										strAccountType);
								callWebServerLogin.execute();
							}
						}
					}

				});

				// Remembered accounts are loaded only when account sharing is enabled; checkFile
				// may fill both login fields and check the remember toggle.
				if (Consts.SHARE_USER_ACCOUNT_STATUS
						.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
					checkFile(Consts.listLogin.get(intPosition).strTpye);
				}
				// Runs last because the user-id length message needs intUserNameLenght, set above,
				// and the views it labels must already be found.
				setLanguage(Consts.LANGUAGE);

			}

		}
		return fragmentLayout;

	}

	/**
	 * Font size depends on orientation and device: orientation 0 gives 28 on tablets and 20 on
	 * phones, any other orientation gives 28 on tablets and 16 on phones; the RSU_light asset font
	 * is used regardless of bThaiPlay and bodyHTML is inserted as is.
	 */
	private String getHtmlData(Context context, String bodyHTML) {
		String head;
		if (Consts.getDisplayOrientation(mActivity) == 0) {
			if (Consts.isTablet(context)) {
				head = "<head><style>"
						+ "@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');}"
						+ " body {font-family: 'RSU_light'; font-size:28;}</style></head>";
			} else {
				head = "<head><style>"
						+ "@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');}"
						+ " body {font-family: 'RSU_light'; font-size:20;}</style></head>";
			}

		} else {
			if (Consts.isTablet(context)) {
				head = "<head><style>"
						+ "@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');}"
						+ " body {font-family: 'RSU_light'; font-size:28;}</style></head>";
			} else {
				head = "<head><style>"
						+ "@font-face{font-family: 'RSU_light';src: url('file:///android_asset/fonts/RSU_light.ttf');}"
						+ " body {font-family: 'RSU_light'; font-size:16;}</style></head>";
			}
		}
		String htmlData = "<html>" + head + "<body>" + bodyHTML + "</body></html>";
		return htmlData;
	}

	// REGIS
	String strNotificationUserIdDifferentPassword = "";
	String strNotificationPasswordExiteConfirmPassword = "";
	String strNotificationEnterUserId = "";
	String strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "";
	String strNotificationLengthPassword = "";
	String strNotificationWinnerVipPassword = "";
	String strNotificationRegisEmail = "";

	/**
	 * 0 until onCreateView sets 50 for email accounts or 12 otherwise.
	 */
	int intUserNameLenght = 0;
	/**
	 * Registration URL and account type of this page, copied from the Consts.listLogin entry in
	 * onCreateView and read by the register click handler.
	 */
	String strUrlRegis = "";
	String strAccountType = "";
	/**
	 * Temporary name used while checkFile reads the remembered-accounts file; the file is renamed
	 * back to strFileNameATP afterwards.
	 */
	String strFileNameTXT = "/" + MD5.CMD5("usernamepasswordrememder")+ ".txt";

	CallWebServerRegis callWebServerRegis = null;
	/**
	 * Inner, non-static task for registration because it re-enables this fragment's mBtRegis and
	 * finishes through getActivity(). onPreExecute shows a loading dialog that cannot be
	 * cancelled, doInBackground sends one POST, and onPostExecute checks the reply and reports
	 * through LoginSDKListener.mRegisListener.
	 */
	protected class CallWebServerRegis extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		/**
		 * The loop in doInBackground ends after one pass, because both a completed read and an
		 * IOException clear this flag.
		 */
		boolean bRunning = true;
		String strParams;
		StringBuffer strResponseResult = null;
		String strUserID;
		String strPassword;
		String strLoginByFacebook;
		String strUrl;
		/**
		 * Stays 0 when no response code was received, which onPostExecute treats like any non-200
		 * status.
		 */
		int intResCode = 0;
		Dialog builder;

		public CallWebServerRegis(String strParams, String strUserID,
				String strPassword, String strLoginByFacebook, String strUrl) {
			super();
			this.strParams = strParams;
			this.strUserID = strUserID;
			this.strPassword = strPassword;
			this.strLoginByFacebook = strLoginByFacebook;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_process_dialog,
						null);
				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText("Loading...");
				// Unlike the login and guest tasks, this dialog is not cancellable, so the user
				// cannot abort a registration in progress.
				builder = new Dialog(mContext, R.style.CustomTheme);
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);
				builder.setCancelable(false);
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Runs on the UI thread when the task is cancelled: reports Consts.CANCEL with empty user
		 * data, closes the dialog, re-enables the button and finishes the activity.
		 */
		@Override
		protected void onCancelled() {
			bRunning = false;
			LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(
					Consts.CANCEL, "", "", "", "", Consts.FALSE,
					strLoginByFacebook, "", "", "", ""));
			if (builder.isShowing()) {
				builder.cancel();
			}
			mBtRegis.setEnabled(true);
			getActivity().finish();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				while (bRunning) {
					if (isCancelled()) {
						return strResponseResult.toString();
					} else {
						try {
							URL obj = new URL(strUrl);
							HttpURLConnection con = (HttpURLConnection) obj
									.openConnection();
							con.setRequestMethod("POST");
							con.setReadTimeout(Consts.READ_TIME_OUT);
							con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
							con.setRequestProperty("Content-Type",
									"application/json");
							// Send post request
							con.setDoOutput(true);
							DataOutputStream wr = new DataOutputStream(
									con.getOutputStream());
							// The body is sent as UTF-8 bytes, so non-ASCII characters in the
							// account name or email are encoded correctly.
							wr.write(strParams.getBytes("UTF-8"));
							wr.flush();
							wr.close();
							// The status is read before the body; HttpURLConnection throws an
							// IOException from getInputStream for error statuses, which leaves the
							// body empty while intResCode keeps the status, e.g. 500.
							intResCode = con.getResponseCode();
							Consts.Log("Sending 'POST' request to URL : "
									+ strUrl);
							Consts.Log("Post parameters : " + strParams);
							Consts.Log("Response Code : " + intResCode);
							BufferedReader in = new BufferedReader(
									new InputStreamReader(con.getInputStream()));
							String inputLine;
							// readLine drops line breaks, so a multi-line JSON reply is joined
							// into one line before parsing.
							while ((inputLine = in.readLine()) != null) {
								strResponseResult.append(inputLine);
							}
							in.close();
							Consts.Log(strResponseResult.toString());
							bRunning = false;
						} catch (IOException e) {
							e.printStackTrace();
							bRunning = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			}
			return strResponseResult.toString();
		}

		/**
		 * Only status 200 with code "1101" can succeed. A non-blank "timeline" field makes the
		 * expected SKey CMD5(CMD5(SECRET_KEY + "|" + userid + "|" + timeline)), otherwise
		 * CMD5(CMD5(SECRET_KEY + "|" + userid)); e.g. key "k", user id "42" and timeline "t1" hash
		 * "k|42|t1" twice.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				if (intResCode == 200) {
					Consts.Log("RESULT: " + result);
					JSONObject jResult = new JSONObject(result);
					if (jResult.getString(REGIS_CODE).equals("1101")) {
						// Scans every key rather than using a direct lookup, so a timeline that is
						// present but blank counts as absent.
						Iterator<?> itCheckTimeLine = jResult.keys();
						boolean bHaveTimeline = false;
						while (itCheckTimeLine.hasNext()) {
							String key = itCheckTimeLine.next()
									.toString();
							Consts.Log("key --> " + key + " | value --> "
									+ jResult.get(key));
							if (key.trim().equals(TIME_LINE)
									&& !jResult.get(key).toString().trim()
											.equals(""))
								bHaveTimeline = true;
						}
						if (bHaveTimeline) {
							Consts.Log("TIMELINE SKEY: " + Consts.SECRET_KEY);
							Consts.Log("TIMELINE MD5 1: "
									+ MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()
											+ "|"
											+ jResult.getString(TIME_LINE)
													.toString()));
							Consts.Log("TIMELINE MD5 2: "
									+ MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()
											+ "|"
											+ jResult.getString(TIME_LINE)
													.toString())));
							String strCheckSKey = MD5.CMD5(MD5
									.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()
											+ "|"
											+ jResult.getString(TIME_LINE)
													.toString()));
							// The timeline branch trims the received SKey before comparing; the
							// branch without timeline below compares it untrimmed.
							if (strCheckSKey.equals(jResult.getString(S_KEY).toString().trim())) {
								// On a match the user id is stored and the game gets the server's
								// message, code, user id and SKey, with the password passed
								// through MD5.CMD5.
								appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
								LoginSDK.bClickMoreButton = true;
								LoginSDKListener.mRegisListener
										.onSuccess(GenJsonResultToGame(
												jResult.getString(REGIS_MESSAGE),
												jResult.getString(REGIS_CODE),
												jResult.getString(REGIS_USER_ID),
												strUserID,
												MD5.CMD5(strPassword),
												Consts.FALSE,
												strLoginByFacebook,
												"",
												"",
												jResult.getString(S_KEY),
												jResult.getString(TIME_LINE)));
								// Returning here skips the shared dialog close and button
								// re-enable at the end.
								builder.cancel();
								getActivity().finish();
								return;
							} else {
								LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(
										Consts.FAILED,
										Consts.RETURN_SECRET_KEY_ERROR,
										"", "", "", Consts.FALSE, strLoginByFacebook, "", "", "", ""));
								builder.cancel();
								getActivity().finish();
								return;
							}
						} else {
							Consts.Log("SKEY: " + Consts.SECRET_KEY);
							Consts.Log("MD5 1: "
									+ MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()));
							Consts.Log("MD5 2: "
									+ MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString())));
							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY
									+ "|"
									+ jResult.getString(REGIS_USER_ID)
											.toString()));
							// This branch does not return after finishing the activity, so the
							// shared tail below still closes the dialog and re-enables the button.
							if (strCheckIt.equals(jResult.getString(S_KEY).toString())) {
								appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
								LoginSDK.bClickMoreButton = true;
								LoginSDKListener.mRegisListener
										.onSuccess(GenJsonResultToGame(
												jResult.getString(REGIS_MESSAGE),
												jResult.getString(REGIS_CODE),
												jResult.getString(REGIS_USER_ID),
												strUserID,
												MD5.CMD5(strPassword),
												Consts.FALSE,
												strLoginByFacebook,
												"",
												"",
												jResult.getString(S_KEY),
												""));
								getActivity().finish();
							} else {
								LoginSDKListener.mRegisListener
										.onFailed(GenJsonResultToGame(
												Consts.FAILED,
												Consts.RETURN_SECRET_KEY_ERROR,
												"", "", "", Consts.FALSE,
												strLoginByFacebook, "", "",
												"", ""));
								getActivity().finish();
							}
						}
					} else {
						// Any code other than "1101" passes the server's own message and code to
						// onFailed and finishes the activity.
						LoginSDKListener.mRegisListener
								.onFailed(GenJsonResultToGame(
										jResult.getString(REGIS_MESSAGE),
										jResult.getString(REGIS_CODE),
										"", "", "", Consts.FALSE,
										strLoginByFacebook, "", "", "", ""));
						getActivity().finish();
					}
				} else {
					// A non-200 status reports the localized connection message but leaves the
					// activity open, and the tail re-enables the button so the user can try again.
					LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(
									strNotificationCannotConnectInternet,
									"", "", "", "", Consts.FALSE,
									strLoginByFacebook, "", "", "", ""));
				}
				if (builder.isShowing()) {
					builder.cancel();
				}
				mBtRegis.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
				LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(
								strNotificationCannotConnectInternet, "",
								"", "", "", Consts.FALSE,
								strLoginByFacebook, "", "", "", ""));
				if (builder.isShowing()) {
					builder.cancel();
				}
				mBtRegis.setEnabled(true);
				getActivity().finish();
			}

		}
	}

	// LOGIN
	protected static class CallWebServerLogin extends
			AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		boolean bRunning = true;
		String strParams;
		StringBuffer strResponseResult = null;
		/**
		 * For a Facebook login these hold the account name and the access token, because
		 * LoginFacebook passes the token in the password position.
		 */
		String strUserID;
		String strPassword;
		/**
		 * "True" or "False" from the remember toggle, or Consts.FALSE for Facebook; compared with
		 * Consts.TRUE to decide whether credentials are remembered.
		 */
		String strRememder;
		String strUrl;
		/**
		 * Consts.TRUE when started by LoginFacebook and Consts.FALSE from the form; it selects
		 * which success branch stores what.
		 */
		String strLoginByFacebook;
		/**
		 * Account type of the login, saved with the user id and used to tag remembered accounts.
		 */
		String strLoginWith;
		Dialog builder;

		int intResponseCode = 0;

		public CallWebServerLogin(String strParams, String strUserID,
				String strPassword, String strRememder, String strUrl,
				String strLoginByFacebook, String strLoginWith) {
			super();
			this.strParams = strParams;
			this.strUserID = strUserID;
			this.strPassword = strPassword;
			this.strRememder = strRememder;
			this.strUrl = strUrl;
			this.strLoginWith = strLoginWith;
			this.strLoginByFacebook = strLoginByFacebook;
			strResponseResult = new StringBuffer();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_process_dialog,
						null);
				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText("Loading...");
				builder = new Dialog(mContext, R.style.CustomTheme);
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						bRunning = false;
						// The listener may be unset, so it is checked before reporting the cancel.
						if (LoginSDKListener.mLoginListener != null) {
							LoginSDKListener.mLoginListener
									.onCancel(GenJsonResultToGame(
											Consts.CANCEL, "", "", "", "",
											strRememder, strLoginByFacebook,
											strLoginWith, "", "", ""));
						}
						if (builder.isShowing()) {
							builder.cancel();
						}
						if (mBtLogin != null) {
							mBtLogin.setEnabled(true);
						}
						mActivity.finish();
					}
				});
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			bRunning = false;
			if (LoginSDKListener.mLoginListener != null) {
				LoginSDKListener.mLoginListener
						.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "",
								"", strRememder, strLoginByFacebook,
								strLoginWith, "", "", ""));
			}
			if (builder.isShowing()) {
				builder.cancel();
			}
			mBtLogin.setEnabled(true);
			mActivity.finish();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Same single-pass request as registration: the flag is cleared after one read or
				// one IOException.
				while (bRunning) {
					if (isCancelled()) {
						return strResponseResult.toString();
					} else {
						try {
							URL obj = new URL(strUrl);
							HttpURLConnection con = (HttpURLConnection) obj
									.openConnection();
							con.setRequestMethod("POST");
							con.setReadTimeout(Consts.READ_TIME_OUT);
							con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
							con.setRequestProperty("Content-Type",
									"application/json");
							// Send post request
							con.setDoOutput(true);
							DataOutputStream wr = new DataOutputStream(
									con.getOutputStream());
							wr.write(strParams.getBytes("UTF-8"));
							wr.flush();
							wr.close();
							intResponseCode = con.getResponseCode();
							Consts.Log("Sending 'POST' request to URL : "
									+ strUrl);
							Consts.Log("Post parameters : " + strParams);
							Consts.Log("Response Code : " + intResponseCode);

							BufferedReader in = new BufferedReader(
									new InputStreamReader(con.getInputStream()));
							String inputLine;
							while ((inputLine = in.readLine()) != null) {
								strResponseResult.append(inputLine);
							}
							in.close();
							Consts.Log(strResponseResult.toString());
							bRunning = false;
						} catch (IOException e) {
							e.printStackTrace();
							bRunning = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			}
			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// A loading dialog that is no longer showing was cancelled by the user while the
			// request was out; the cancel has been reported, so the answer is dropped.
			if (!builder.isShowing()) {
				return;
			}
			try {
				if (intResponseCode == 200) {
					Consts.Log("RESULT: " + result);
					JSONObject jResult = new JSONObject(result);
					if (jResult.getString(REGIS_CODE).equals("1101")) {
						// Encrypted once up front with AES_Encode and the key from
						// Consts.deB64(Consts.MASTER_KEY_SDK), so both signature branches can
						// store the same remembered password.
						String strEnp = AES256Cipher.AES_Encode(strPassword,
								Consts.deB64(Consts.MASTER_KEY_SDK));
						Iterator<?> itCheckTimeLine = jResult.keys();
						boolean bHaveTimeline = false;
						while (itCheckTimeLine.hasNext()) {
							String key = itCheckTimeLine.next()
									.toString();
							Consts.Log("key --> " + key + " | value --> "
									+ jResult.get(key));
							if (key.trim().equals(TIME_LINE)
									&& !jResult.get(key).toString().trim()
											.equals(""))
								bHaveTimeline = true;
						}
						if (bHaveTimeline) {
							Consts.Log("TIMELINE SKEY: " + Consts.SECRET_KEY);
							Consts.Log("TIMELINE MD5 1: "
									+ MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()
											+ "|"
											+ jResult.getString(TIME_LINE)
													.toString()));
							Consts.Log("TIMELINE MD5 2: "
									+ MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()
											+ "|"
											+ jResult.getString(TIME_LINE)
													.toString())));
							String strCheckSKey = MD5.CMD5(MD5
									.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()
											+ "|"
											+ jResult.getString(TIME_LINE)
													.toString()));
							if (strCheckSKey.equals(jResult.getString(S_KEY).toString().trim())) {
								LoginSDK.bClickMoreButton = true;
								// Form logins store status, user id and type plus remember
								// settings; Facebook logins below store status, id and type but
								// never touch the remember settings.
								if (strLoginByFacebook.equals(Consts.FALSE)) {
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
									appPrefs.saveUserType(strLoginWith, jResult.getString(REGIS_USER_ID));
									if (strRememder.equals(Consts.TRUE)) {
										appPrefs.saveRememberPasswordStatus(Consts.TRUE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword(strEnp);
										if (Consts.SHARE_USER_ACCOUNT_STATUS
												.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
											// The lists are created here when checkFile has not
											// loaded a file yet, e.g. on first use with sharing
											// enabled.
											if (listCheckRemember == null) {
												listCheckRemember = new ArrayList<String>();
												listCheckRemember.clear();
											}
											if (listRemember == null) {
												listRemember = new ArrayList<RememberObject>();
												listRemember.clear();
											}
											// Removes one earlier copy of this user and type, then
											// drops remembered entries of the same user type and
											// appends the current account; e.g. with ("alice",
											// "normal") stored, a remembered login of "bob" as
											// "normal" removes alice and adds bob before the file
											// is rewritten.
											listCheckRemember.remove(strUserID + strLoginWith);
											if (!listCheckRemember
													.contains(strUserID
															+ strLoginWith)) {
												for (int i = 0; i < listRemember
														.size(); i++) {
													if (listRemember.get(i).strUserType
															.equals(strLoginWith)) {
														listRemember.remove(i);
													}
												}
												listCheckRemember
														.add(strUserID
																+ strLoginWith);
												listRemember.add(new RememberObject(strUserID,
																strPassword, strLoginWith));
											}
											// The file is rewritten only when at least one account
											// remains to store.
											if (listRemember.size() > 0) {
												writeTextFile();
											}
										}
									} else {
										appPrefs.saveRememberPasswordStatus(Consts.FALSE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword("");
										if (Consts.SHARE_USER_ACCOUNT_STATUS
												.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
											deleteFile();
										}
									}
									// With Consts.bReturnUsernamePassword set, the CMD5 of the
									// password is saved and returned to the game; otherwise the
									// saved password is blanked and the game gets "".
									if (Consts.bReturnUsernamePassword) {
										appPrefs.saveUserPassword(MD5.CMD5(strPassword));
										LoginSDKListener.mLoginListener
												.onSuccess(GenJsonResultToGame(
														jResult.getString(REGIS_MESSAGE),
														jResult.getString(REGIS_CODE),
														jResult.getString(REGIS_USER_ID),
														strUserID,
														MD5.CMD5(strPassword),
														strRememder,
														strLoginByFacebook,
														strLoginWith,
														"",
														jResult.getString(S_KEY),
														jResult.getString(TIME_LINE)));
										// After success, the notices activity opens when
										// Consts.NOTICES_STATUS is the string "true".
										if (Consts.NOTICES_STATUS
												.equals("true")) {
											Intent goNotices = new Intent(
													mContext,
													NoticesActivity.class);
											goNotices.putExtra("url",
													Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									} else {
										appPrefs.saveUserPassword("");
										LoginSDKListener.mLoginListener
												.onSuccess(GenJsonResultToGame(
														jResult.getString(REGIS_MESSAGE),
														jResult.getString(REGIS_CODE),
														jResult.getString(REGIS_USER_ID),
														strUserID, "",
														strRememder,
														strLoginByFacebook,
														strLoginWith, "",
														jResult.getString(S_KEY),
														jResult.getString(TIME_LINE)));
										if (Consts.NOTICES_STATUS
												.equals("true")) {
											Intent goNotices = new Intent(
													mContext,
													NoticesActivity.class);
											goNotices.putExtra("url",
													Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}

									}
								} else {
									// Facebook success: with bReturnUsernamePassword the token is
									// passed in the Facebook-token field and saved as the user
									// password, otherwise the saved password is blanked.
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
									appPrefs.saveUserType(strLoginWith, jResult.getString(REGIS_USER_ID));
									if (Consts.bReturnUsernamePassword) {
										LoginSDKListener.mLoginListener
												.onSuccess(GenJsonResultToGame(
														jResult.getString(REGIS_MESSAGE),
														jResult.getString(REGIS_CODE),
														jResult.getString(REGIS_USER_ID),
														strUserID, "",
														strRememder,
														strLoginByFacebook,
														strLoginWith,
														strPassword,
														jResult.getString(S_KEY),
														jResult.getString(TIME_LINE)));
										appPrefs.saveUserPassword(strPassword);
										if (Consts.NOTICES_STATUS
												.equals("true")) {
											Intent goNotices = new Intent(
													mContext,
													NoticesActivity.class);
											goNotices.putExtra("url",
													Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									} else {
										LoginSDKListener.mLoginListener
												.onSuccess(GenJsonResultToGame(
														jResult.getString(REGIS_MESSAGE),
														jResult.getString(REGIS_CODE),
														jResult.getString(REGIS_USER_ID),
														strUserID, "",
														strRememder,
														strLoginByFacebook,
														strLoginWith, "",
														jResult.getString(S_KEY),
														jResult.getString(TIME_LINE)));
										appPrefs.saveUserPassword("");
										if (Consts.NOTICES_STATUS
												.equals("true")) {
											Intent goNotices = new Intent(
													mContext,
													NoticesActivity.class);
											goNotices.putExtra("url",
													Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}
								}
								// Closes the dialog and finishes before returning, skipping the
								// shared tail.
								if (builder.isShowing()) {
									builder.cancel();
								}
								mActivity.finish();
								return;
							} else {
								// A signature mismatch clears the stored login status, user id and
								// password and reports RETURN_SECRET_KEY_ERROR.
								appPrefs.saveLoginStatus(false);
								appPrefs.saveUserID("");
								appPrefs.saveUserPassword("");
								LoginSDKListener.mLoginListener
										.onFailed(GenJsonResultToGame(
												Consts.FAILED,
												Consts.RETURN_SECRET_KEY_ERROR,
												"", "", "", strRememder,
												strLoginByFacebook,
												strLoginWith, "", "", ""));
								if (builder.isShowing()) {
									builder.cancel();
								}
								mActivity.finish();
								return;
							}
						} else {
							// Mirrors the timeline branch with an empty timeline and an untrimmed
							// SKey comparison; it does not return, so the shared tail closes the
							// dialog and finishes the activity.
							Consts.Log("SKEY: " + Consts.SECRET_KEY);
							Consts.Log("MD5 1: "
									+ MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()));
							Consts.Log("MD5 2: "
									+ MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString())));
							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY
									+ "|"
									+ jResult.getString(REGIS_USER_ID)
											.toString()));
							if (strCheckIt
									.equals(jResult.getString(S_KEY).toString())) {
								LoginSDK.bClickMoreButton = true;
								if (strLoginByFacebook.equals(Consts.FALSE)) {
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
									appPrefs.saveUserType(strLoginWith,jResult.getString(REGIS_USER_ID));
									if (strRememder.equals(Consts.TRUE)) {
										appPrefs.saveRememberPasswordStatus(Consts.TRUE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword(strEnp);
										if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
											if (listCheckRemember == null)	{
												listCheckRemember = new ArrayList<String>();
												listCheckRemember.clear();
											}
											if (listRemember == null){
												listRemember = new ArrayList<RememberObject>();
												listRemember.clear();
											}	
											listCheckRemember.remove(strUserID + strLoginWith);
											if (!listCheckRemember.contains(strUserID+ strLoginWith) 
												&& !listCheckRemember.contains(strUserID+ strLoginWith)){
												for (int i = 0; i < listRemember.size(); i++){
													if (listRemember.get(i).strUserType.equals(strLoginWith)){
														listRemember.remove(i);
													}
												}
													listCheckRemember.add(strUserID	+ strLoginWith);
													listRemember.add(new RememberObject(strUserID,	strPassword, strLoginWith));
											}
											if (listRemember.size() > 0){
												writeTextFile();
											}
										}
									} else {
										appPrefs.saveRememberPasswordStatus(Consts.FALSE);
										appPrefs.saveRememberID(strUserID);
										appPrefs.saveRememberPassword("");
										if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE))	{
											deleteFile();
										}
									}
									if (Consts.bReturnUsernamePassword) {
										appPrefs.saveUserPassword(MD5.CMD5(strPassword));
										LoginSDKListener.mLoginListener.onSuccess(
												GenJsonResultToGame(jResult
														.getString(REGIS_MESSAGE),
														jResult.getString(REGIS_CODE),
														jResult.getString(REGIS_USER_ID),
														strUserID,
														MD5.CMD5(strPassword),
														strRememder,
														strLoginByFacebook,
														strLoginWith, "",
														jResult.getString(S_KEY),
														""));
										if (Consts.NOTICES_STATUS
												.equals("true")) {
											Intent goNotices = new Intent(
													mContext,
													NoticesActivity.class);
											goNotices.putExtra("url",
													Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									} else {
										appPrefs.saveUserPassword("");
										LoginSDKListener.mLoginListener
												.onSuccess(GenJsonResultToGame(
														jResult.getString(REGIS_MESSAGE),
														jResult.getString(REGIS_CODE),
														jResult.getString(REGIS_USER_ID),
														strUserID, "",
														strRememder,
														strLoginByFacebook,
														strLoginWith, "",
														jResult.getString(S_KEY),
														""));
										if (Consts.NOTICES_STATUS
												.equals("true")) {
											Intent goNotices = new Intent(
													mContext,
													NoticesActivity.class);
											goNotices.putExtra("url",
													Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}
								} else {
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jResult
											.getString(REGIS_USER_ID));
									appPrefs.saveUserType(strLoginWith, jResult.getString(REGIS_USER_ID));
									if (Consts.bReturnUsernamePassword) {
										LoginSDKListener.mLoginListener.onSuccess(
												GenJsonResultToGame(jResult
														.getString(REGIS_MESSAGE),
														jResult.getString(REGIS_CODE),
														jResult.getString(REGIS_USER_ID),
														strUserID, "",
														strRememder,
														strLoginByFacebook,
														strLoginWith,
														strPassword,
														jResult.getString(S_KEY),
														""));
										appPrefs.saveUserPassword(strPassword);
										if (Consts.NOTICES_STATUS
												.equals("true")) {
											Intent goNotices = new Intent(
													mContext,
													NoticesActivity.class);
											goNotices.putExtra("url",
													Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									} else {
										LoginSDKListener.mLoginListener
												.onSuccess(GenJsonResultToGame(
														jResult.getString(REGIS_MESSAGE),
														jResult.getString(REGIS_CODE),
														jResult.getString(REGIS_USER_ID),
														strUserID, "",
														strRememder,
														strLoginByFacebook,
														strLoginWith, "",
														jResult.getString(S_KEY),
														""));
										appPrefs.saveUserPassword("");
										if (Consts.NOTICES_STATUS
												.equals("true")) {
											Intent goNotices = new Intent(
													mContext,
													NoticesActivity.class);
											goNotices.putExtra("url",
													Consts.URL_NOTICES);
											mContext.startActivity(goNotices);
										}
									}
								}
							} else {
								appPrefs.saveLoginStatus(false);
								appPrefs.saveUserID("");
								appPrefs.saveUserPassword("");
								LoginSDKListener.mLoginListener
										.onFailed(GenJsonResultToGame(
												Consts.FAILED,
												Consts.RETURN_SECRET_KEY_ERROR,
												"", "", "", strRememder,
												strLoginByFacebook,
												strLoginWith, "", "", ""));
								
							}
						}

					} else {
						// A code other than "1101" clears the stored login state and passes the
						// server's message and code to the game.
						appPrefs.saveLoginStatus(false);
						appPrefs.saveUserID("");
						appPrefs.saveUserPassword("");
						LoginSDKListener.mLoginListener
								.onFailed(GenJsonResultToGame(
										jResult.getString(REGIS_MESSAGE),
										jResult.getString(REGIS_CODE), "", "",
										"", strRememder, strLoginByFacebook,
										strLoginWith, "", "", ""));
						
					}
				} else {
					// A non-200 status reports the localized connection message; the shared tail
					// still finishes the activity.
					LoginSDKListener.mLoginListener
							.onFailed(GenJsonResultToGame(
									strNotificationCannotConnectInternet,
									"", "", "", "", strRememder,
									strLoginByFacebook, strLoginWith, "",
									"", ""));
				}
				if (builder.isShowing()) {
					builder.cancel();
				}
				mActivity.finish();
			} catch (Exception e) {
				e.printStackTrace();
				if (mBtLogin != null) {
					mBtLogin.setEnabled(true);
				}
				appPrefs.saveLoginStatus(false);
				appPrefs.saveUserID("");
				appPrefs.saveUserPassword("");
				LoginSDKListener.mLoginListener
						.onFailed(GenJsonResultToGame(
								strNotificationCannotConnectInternet, "", "",
								"", "", strRememder, strLoginByFacebook,
								strLoginWith, "", "", ""));
				if (builder.isShowing()) {
					builder.cancel();
				}
			}
		}

	}

	// GUEST
	protected static class CallWebServerGuest extends
			AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		boolean bRunning = true;
		String strParams;
		StringBuffer strResponseResult = null;
		String strRememder;
		String strUrl;
		String strLoginByFacebook;
		String strLoginWith;
		int intResponseCode = 0;
		Dialog builder;

		public CallWebServerGuest(String strParams, String strRememder,
				String strUrl, String strLoginByFacebook, String strLoginWith) {
			super();
			this.strParams = strParams;
			this.strRememder = strRememder;
			this.strUrl = strUrl;
			this.strLoginByFacebook = strLoginByFacebook;
			this.strLoginWith = strLoginWith;
			strResponseResult = new StringBuffer();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_process_dialog,
						null);
				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText("Loading...");
				builder = new Dialog(mContext, R.style.CustomTheme);
				builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
				builder.setContentView(layout);
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						bRunning = false;
						if (LoginSDKListener.mLoginListener != null) {
							LoginSDKListener.mLoginListener
									.onCancel(GenJsonResultToGameGuest(
											Consts.CANCEL, "", "", "", "",
											strRememder, strLoginByFacebook,
											strLoginWith, "", ""));
						}
						if (builder.isShowing()) {
							builder.cancel();
						}
						if (mBtLogin != null) {
							mBtLogin.setEnabled(true);
						}
						mActivity.finish();
					}
				});
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {
			bRunning = false;
			if (LoginSDKListener.mLoginListener != null) {
				LoginSDKListener.mLoginListener
						.onCancel(GenJsonResultToGameGuest(Consts.CANCEL, "",
								"", "", "", strRememder, strLoginByFacebook,
								strLoginWith, "", ""));
			}
			if (builder.isShowing()) {
				builder.cancel();
			}
			mBtLogin.setEnabled(true);
			mActivity.finish();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				while (bRunning) {
					if (isCancelled()) {
						return strResponseResult.toString();
					} else {
						try {
							URL obj = new URL(strUrl);
							HttpURLConnection con = (HttpURLConnection) obj
									.openConnection();
							con.setRequestMethod("POST");
							con.setReadTimeout(Consts.READ_TIME_OUT);
							con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
							con.setRequestProperty("Content-Type",
									"application/json");
							// Send post request
							con.setDoOutput(true);
							DataOutputStream wr = new DataOutputStream(
									con.getOutputStream());
							// writeBytes writes only the low eight bits of each char, unlike the
							// UTF-8 encoding used by the other two tasks.
							wr.writeBytes(strParams);
							wr.flush();
							wr.close();
							intResponseCode = con.getResponseCode();
							Consts.Log("Sending 'POST' request to URL : "
									+ strUrl);
							Consts.Log("Post parameters : " + strParams);
							Consts.Log("Response Code : " + intResponseCode);
							BufferedReader in = new BufferedReader(
									new InputStreamReader(con.getInputStream()));
							String inputLine;
							while ((inputLine = in.readLine()) != null) {
								strResponseResult.append(inputLine);
							}
							in.close();
							Consts.Log(strResponseResult.toString());
							bRunning = false;
						} catch (IOException e) {
							e.printStackTrace();
							bRunning = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRunning = false;
			}
			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// A loading dialog that is no longer showing was cancelled by the user while the
			// request was out; the cancel has been reported, so the answer is dropped.
			if (!builder.isShowing()) {
				return;
			}
			try {
				if (intResponseCode == 200) {
					Consts.Log("RESULT: " + result);
					JSONObject jResult = new JSONObject(result);
					if (jResult.getString(REGIS_CODE).equals("1101")) {
						Iterator<?> itCheckTimeLine = jResult.keys();
						boolean bHaveTimeline = false;
						while (itCheckTimeLine.hasNext()) {
							String key = itCheckTimeLine.next()
									.toString();
							Consts.Log("key --> " + key + " | value --> "
									+ jResult.get(key));
							if (key.trim().equals(TIME_LINE)
									&& !jResult.get(key).toString().trim()
											.equals(""))
								bHaveTimeline = true;
						}
						if (bHaveTimeline) {
							Consts.Log("TIMELINE SKEY: " + Consts.SECRET_KEY);
							Consts.Log("TIMELINE MD5 1: "
									+ MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()
											+ "|"
											+ jResult.getString(TIME_LINE)
													.toString()));
							Consts.Log("TIMELINE MD5 2: "
									+ MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()
											+ "|"
											+ jResult.getString(TIME_LINE)
													.toString())));
							// Same expected signature as the other tasks, built without the
							// redundant toString calls.
							String strCheckSKey = MD5.CMD5(MD5
									.CMD5(Consts.SECRET_KEY + "|"
											+ jResult.getString(REGIS_USER_ID)
											+ "|"
											+ jResult.getString(TIME_LINE)));
							if (strCheckSKey.equals(jResult.getString(S_KEY).toString().trim())) {
								// The server's user id is saved both as the user id and as the
								// guest id, and any remembered credentials are cleared.
								appPrefs.saveUserID(jResult.getString(REGIS_USER_ID));
								appPrefs.saveGuestID(jResult.getString(REGIS_USER_ID));
								LoginSDK.bClickMoreButton = true;
								appPrefs.saveRememberPasswordStatus(Consts.FALSE);
								appPrefs.saveRememberID("");
								appPrefs.saveRememberPassword("");
								LoginSDKListener.mLoginListener
										.onSuccess(GenJsonResultToGameGuest(
												jResult.getString(REGIS_MESSAGE),
												jResult.getString(REGIS_CODE),
												jResult.getString(REGIS_USER_ID),
												"",
												"",
												strRememder,
												strLoginByFacebook,
												strLoginWith,
												jResult.getString(S_KEY),
												jResult.getString(TIME_LINE)));

								if (Consts.NOTICES_STATUS.equals("true")) {
									Intent goNotices = new Intent(mContext,
											NoticesActivity.class);
									goNotices.putExtra("url",
											Consts.URL_NOTICES);
									mContext.startActivity(goNotices);
								}
								if (builder.isShowing()) {
									builder.cancel();
								}
								mActivity.finish();
								return;
							} else {
								LoginSDKListener.mLoginListener
										.onFailed(GenJsonResultToGameGuest(
												Consts.FAILED,
												Consts.RETURN_SECRET_KEY_ERROR,
												"", "", "", strRememder,
												strLoginByFacebook,
												strLoginWith, "", ""));
								if (builder.isShowing()) {
									builder.cancel();
								}
								mActivity.finish();
								return;
							}
						} else {
							// The check without timeline compares the SKey untrimmed and, unlike
							// the other tasks, logs nothing.
							String strCheckIt = MD5.CMD5(MD5
									.CMD5(Consts.SECRET_KEY
											+ "|"
											+ jResult.getString(REGIS_USER_ID)
													.toString()));
							if (strCheckIt.equals(jResult.getString(S_KEY).toString())) {
								appPrefs.saveUserID(jResult
										.getString(REGIS_USER_ID));
								appPrefs.saveGuestID(jResult
										.getString(REGIS_USER_ID));
								LoginSDK.bClickMoreButton = true;
								appPrefs.saveRememberPasswordStatus(Consts.FALSE);
								appPrefs.saveRememberID("");
								appPrefs.saveRememberPassword("");
								LoginSDKListener.mLoginListener
								.onSuccess(GenJsonResultToGameGuest(
										jResult.getString(REGIS_MESSAGE),
										jResult.getString(REGIS_CODE),
										jResult.getString(REGIS_USER_ID),
										"",
										"",
										strRememder,
										strLoginByFacebook,
										strLoginWith,
										jResult.getString(S_KEY),
										""));

								if (Consts.NOTICES_STATUS.equals("true")) {
									Intent goNotices = new Intent(mContext,
											NoticesActivity.class);
									goNotices.putExtra("url",
											Consts.URL_NOTICES);
									mContext.startActivity(goNotices);
								}
							} else {
								LoginSDKListener.mLoginListener
										.onFailed(GenJsonResultToGameGuest(
												Consts.FAILED,
												Consts.RETURN_SECRET_KEY_ERROR,
												"", "", "", strRememder,
												strLoginByFacebook,
												strLoginWith, "", ""));
							}
						}

					} else {
						// A code other than "1101" passes the server's message and code on; the
						// shared tail finishes the activity.
						LoginSDKListener.mLoginListener
								.onFailed(GenJsonResultToGameGuest(jResult
										.getString(REGIS_MESSAGE), jResult
										.getString(REGIS_CODE), "", "", "",
										strRememder, strLoginByFacebook,
										strLoginWith, "", ""));
					}
				} else {
					LoginSDKListener.mLoginListener
							.onFailed(GenJsonResultToGameGuest(
									strNotificationCannotConnectInternet, "",
									"", "", "", strRememder,
									strLoginByFacebook, strLoginWith, "",
									""));
				}
				if (builder.isShowing()) {
					builder.cancel();
				}
				mActivity.finish();

			} catch (Exception e) {
				// On a parse error the failure is reported when a listener is set, then the dialog
				// closes and the activity finishes.
				e.printStackTrace();
				if (LoginSDKListener.mLoginListener != null) {
					LoginSDKListener.mLoginListener
							.onFailed(GenJsonResultToGameGuest(
									strNotificationCannotConnectInternet, "",
									"", "", "", strRememder, strLoginByFacebook,
									strLoginWith, "", ""));
					
				}
				if (builder.isShowing()) {
					builder.cancel();
				}
				mActivity.finish();
			}
		}
	}

	/**
	 * Builds the Result passed to the game listeners. The Result arguments run status, code, user
	 * id, account, password, remember, Facebook flag, token, login type, share status, SKey,
	 * timeline, so the token and login-type parameters swap places on the way in.
	 */
	private static Result GenJsonResultToGame(String strStatus,
			String strMessageCode, String strUserId, String strUserAccount,
			String strPassword, String strRemember, String strLoginByFacebook,
			String strLoginWith, String strFacebookToken, String strSKey,
			String strTimeLine) {
		Result result;
		try {
			String useraccount = "";
			String userpassword = "";
			// The account and password reach the game only when Consts.bReturnUsernamePassword is
			// set; otherwise both are "".
			if (Consts.bReturnUsernamePassword) {
				useraccount = strUserAccount;
				userpassword = strPassword;
			}

			String timeline = "";
			// A null timeline throws here and the catch returns a Result of twelve empty strings;
			// callers pass "" or a value read from the reply.
			if (!strTimeLine.equals("")) {
				timeline = strTimeLine;
			}

			result = new Result(strStatus, 
					 strMessageCode, 
					 strUserId, 
					 useraccount, 
					 userpassword, 
					 strRemember, 
					 strLoginByFacebook, 
					 strFacebookToken, 
					 strLoginWith, 
					 Consts.getShareUserAccountStatus(), 
					 strSKey, 
					 timeline);
			Consts.Log("GenJsonRegis: " + result.toString());
		} catch (Exception e) {
			result = new Result("", "", "", "", "", "", "", "", "",
					"", "", "");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Guest variant: account, password and token are always "", since a guest has none.
	 */
	private static Result GenJsonResultToGameGuest(String strStatus,
			String strMessageCode, String strUserId, String strUserAccount,
			String strPassword, String strRemember, String strLoginByFacebook,
			String strLoginWith, String strSKey, String strTimeline) {
		Result result;
		try {
			String timeline = "";
			if (!strTimeline.equals("")) {
				timeline = strTimeline;
			}

			result = new Result(strStatus, strMessageCode,
					strUserId, "", "", strRemember, 
					strLoginByFacebook, 
					"", 
					strLoginWith,
					
					Consts.getShareUserAccountStatus(), strSKey, timeline);
			Consts.Log("GenJsonRegis: " + result.toString());
		} catch (Exception e) {
			result = new Result("", "", "", "", "", "", "", "", "",
					"", "", "");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Guest request body with device data, a fixed skey from MD5.CMD5 and the guest account type;
	 * any exception yields "" as the body.
	 */
	private String genJsonGuest(String strImei, String strModel,
			String strOsVersion, String strPhoneNumber) {
		String params = "";
		try {
			JSONObject json = new JSONObject();
			json.put("imei", strImei);
			json.put("os", "Android");
			json.put("model", strModel);
			json.put("version", strOsVersion);
			json.put("phone", strPhoneNumber);
			json.put("skey", MD5.CMD5("WinLoginSDK_WinConnect"));
			json.put("account_type", Consts.ACCOUNT_TYPE_GUEST);
			Consts.Log("GenJsonGuest: " + json.toString());
			params = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Registration body: the account name is lower-cased, e.g. "Player01" becomes "player01", and
	 * both password fields are passed through MD5.CMD5, so the raw password is not placed in the
	 * request.
	 */
	private String genJsonRegisParams(String strAccountName, String strPassword,
			String strConfirmPass, String strImei, String strPhoneNumber,
			String strModel, String strOsVersion, String strAccountType,
			String strEmail) {
		String params = "";
		try {
			JSONObject json = new JSONObject();
			json.put("acc_name", strAccountName.toLowerCase());
			json.put("password", MD5.CMD5(strPassword));
			json.put("confirmpassword", MD5.CMD5(strConfirmPass));
			json.put("email", strEmail);
			json.put("Key", Consts.KEY_REGIS);
			json.put("imei", strImei);
			json.put("platform", "Android");
			json.put("phonenumber", strPhoneNumber);
			json.put("model", strModel);
			json.put("os", strOsVersion);
			json.put("account_type", strAccountType);

			Consts.Log("GenJsonRegis: " + json.toString());
			params = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Login body matching the registration format, with the name lower-cased and the password
	 * through MD5.CMD5, so "Player01" logs into the account registered as "player01".
	 */
	private String genJsonLoginParams(String strAccountName, String strPassword,
			String strImei, String strPhoneNumber, String strModel,
			String strOsVersion, String strAccountType) {
		String params = "";
		try {
			JSONObject json = new JSONObject();
			json.put("acc_name", strAccountName.toLowerCase());
			json.put("password", MD5.CMD5(strPassword));
			json.put("imei", strImei);
			json.put("platform", "Android");
			json.put("phonenumber", strPhoneNumber);
			json.put("model", strModel);
			json.put("os", strOsVersion);
			json.put("account_type", strAccountType);
			Consts.Log("genJsonLoginParams: " + json.toString());
			params = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Static so LoginFacebook can build the body without an instance; the token replaces the
	 * password field.
	 */
	protected static String genJsonLoginFacebookParams(String strAccountName,
			String strToken, String strImei, String strPhoneNumber,
			String strModel, String strOsVersion, String strAccountType) {
		String params = "";
		try {
			JSONObject json = new JSONObject();
			json.put("acc_name", strAccountName.toLowerCase());
			json.put("token", strToken);
			json.put("imei", strImei);
			json.put("platform", "Android");
			json.put("phonenumber", strPhoneNumber);
			json.put("model", strModel);
			json.put("os", strOsVersion);
			json.put("account_type", strAccountType);
			Consts.Log("GenJsonLoginFacebook: " + json.toString());
			params = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Static entry for finishing a Facebook login: needs mContext from an earlier onCreate, puts
	 * the account name in the user-id position and the token in the password position, with
	 * remember Consts.FALSE and the Facebook flag Consts.TRUE.
	 */
	protected static void LoginFacebook(String strUrl, String strAccountName,
			String strToken) {
		String checkImei = Consts.getUUID(mContext);
		if (checkImei.equals("")) {
			alertMessage(mContext
					.getString(R.string.alert_read_phone_state_permission)
					.replace("XXXX", Consts.GAME_NAME));
		} else {
			callWebServerLogin = new CallWebServerLogin(
					genJsonLoginFacebookParams(strAccountName, strToken,
							checkImei, Consts.getPhoneNumber(mContext),
							Consts.getDeviceName(), Consts.getAPIVerison(),
							Consts.ACCOUNT_TYPE_FACEBOOK), strAccountName,
					strToken, Consts.FALSE, strUrl, Consts.TRUE,
					Consts.ACCOUNT_TYPE_FACEBOOK);
			callWebServerLogin.execute();
		}
	}

	/**
	 * Per-account checksum written by writeTextFile and verified by checkFile, e.g. "bob" and
	 * "pw1" give MD5.CMD5("bobpw1").
	 */
	private static String getCheckSumFile(String strUsername, String strPassword) {
		return MD5.CMD5(strUsername + strPassword);
	}

	/**
	 * Serialises listRemember as {"Check": FILE_KEY, "Accounts": [{Username, Password, CheckSum,
	 * UserType}]}, encrypts each password and then the whole JSON with AES_Encode, and writes it
	 * to Consts.CATCH_DIR plus strFileNameATP; exceptions are logged and swallowed.
	 */
	private static void writeTextFile() {
		try {
			JSONObject json = new JSONObject();
			json.put("Check", Consts.FILE_KEY);
			JSONArray jAccounts = new JSONArray();
			for (int i = 0; i < listRemember.size(); i++) {
				Consts.Log("ACCOUNT i == " + i);
				Consts.Log("ACCOUNT Username == " + listRemember.get(i).strUsername);
				Consts.Log("ACCOUNT UserType == "+ listRemember.get(i).strUserType);
				JSONObject jUser = new JSONObject();
				jUser.put("Username", listRemember.get(i).strUsername);
				String strEncodePassword = AES256Cipher.AES_Encode(
						listRemember.get(i).strPassword,
						Consts.deB64(Consts.MASTER_KEY_SDK));
				Consts.Log("strEncodePassword: " + strEncodePassword);
				jUser.put("Password", strEncodePassword);
				jUser.put(
						"CheckSum",
						getCheckSumFile(listRemember.get(i).strUsername,
								listRemember.get(i).strPassword));
				jUser.put("UserType", listRemember.get(i).strUserType);
				jAccounts.put(jUser);
				Consts.Log("ACCOUNT ================");
			}
			json.put("Accounts", jAccounts);
			File myFile = new File(Consts.CATCH_DIR + strFileNameATP);
			// createNewFile does nothing when the file exists; the FileOutputStream below opens
			// without append, so old content is replaced.
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

			myOutWriter.append(AES256Cipher.AES_Encode(json.toString(),	Consts.deB64(Consts.MASTER_KEY_SDK)));
			myOutWriter.close();
			fOut.close();
			Consts.Log("writeTextFile json: " + json.toString());
			Consts.Log("writeTextFile encode: "
					+ AES256Cipher.AES_Encode(json.toString(), Consts.deB64(Consts.MASTER_KEY_SDK)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renames a file inside Consts.CATCH_DIR; nothing happens when the directory or the source
	 * file does not exist.
	 */
	private void renameTextFile(String strFrom, String strTo) {
		try {
			File dir = new File(Consts.CATCH_DIR);
			if (dir.exists()) {
				File from = new File(dir, strFrom);
				File to = new File(dir, strTo);

				if (from.exists())
					from.renameTo(to);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the remembered-accounts file when it exists; called when a login is made with
	 * remember off and sharing on.
	 */
	private static void deleteFile() {
		File dir = new File(Consts.CATCH_DIR + strFileNameATP);
		if (dir.exists()) {
			Consts.Log("DELETE FILE");
			dir.delete();
		}
	}

	/**
	 * Renames the stored file to the .txt name, reads and decrypts it, and when its "Check" field
	 * equals Consts.FILE_KEY rebuilds both remember lists, then renames it back. Every account
	 * goes into listCheckRemember, but only accounts whose checksum matches the decrypted password
	 * go into listRemember.
	 */
	private void checkFile(String strUserType) {
		try {
			Consts.Log("CHECK FILE USER TYPE : " + strUserType);
			File dir = new File(Consts.CATCH_DIR);
			if (dir.exists()) {
				Consts.Log("CHECK FILE ATP");
				File fileATP = new File(Consts.CATCH_DIR + strFileNameATP);
				if (fileATP.exists()) {
					Consts.Log("CHECK FILE RENAME");
					renameTextFile(strFileNameATP, strFileNameTXT);
					File fileTXT = new File(Consts.CATCH_DIR + strFileNameTXT);
					if (fileTXT.exists()) {
						Consts.Log("CHECK FILE TXT");
						String textRead = "";
						String text;
						BufferedReader br = new BufferedReader(new FileReader(
								fileTXT));
						while ((text = br.readLine()) != null) {
							// Lines are joined without separators, matching the single encrypted
							// string that writeTextFile writes.
							textRead += (text);
						}
						br.close();
						Consts.Log("CHECK FILE TEXT ENCODE: "
								+ textRead.toString());
						JSONObject json = new JSONObject(AES256Cipher
								.AES_Decode(textRead.toString(),
										Consts.deB64(Consts.MASTER_KEY_SDK)));
						Consts.Log("CHECK FILE JSON: " + json.toString());
						if (json.getString("Check").equals(Consts.FILE_KEY)) {
							// Fresh lists replace whatever earlier pages loaded, so the file's
							// contents become the shared remember state.
							listCheckRemember = new ArrayList<String>();
							listRemember = new ArrayList<RememberObject>();
							JSONArray jAccount = json.getJSONArray("Accounts");
							for (int i = 0; i < jAccount.length(); i++) {
								JSONObject jUser = jAccount.getJSONObject(i);
								listCheckRemember.add(jUser.getString("Username")+jUser.getString("UserType"));
								if (jUser.getString("CheckSum").equals(
										getCheckSumFile(jUser.getString("Username"),
												AES256Cipher.AES_Decode(jUser.getString("Password"),
														Consts.deB64(Consts.MASTER_KEY_SDK))))) {
										listRemember.add(new RememberObject(jUser.getString("Username"),
														AES256Cipher.AES_Decode(jUser.getString("Password"),
																Consts.deB64(Consts.MASTER_KEY_SDK)),
														jUser.getString("UserType")));
												// An account of this page's type fills both login
												// fields and checks remember; with two matching
												// entries the later one wins, e.g. types "normal"
												// and "vip" on a "vip" page fill only the vip
												// account.
												if (jUser.getString("UserType").equals(strUserType)) {
													mEtUserIdLogin.setText(jUser.getString("Username"));
													mEtPasswordLogin.setText(AES256Cipher.AES_Decode(
																	jUser.getString("Password"),
																	Consts.deB64(Consts.MASTER_KEY_SDK)));
													mTgRemember.setChecked(true);
												}
									}
							}
						}
						renameTextFile(strFileNameTXT, strFileNameATP);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True when the text has at least one ASCII letter and at least one digit, e.g. "abc123" gives
	 * true and "abcdef" false.
	 */
	private boolean checkPasswordWV(String strText) {
		Pattern patternEng = Pattern.compile("[a-zA-Z]");
		Pattern patternNum = Pattern.compile("[0-9]");
		Matcher matcherEng = patternEng.matcher(strText);
		Matcher matcherNum = patternNum.matcher(strText);
		boolean bCheck = matcherEng.find() && matcherNum.find();
		return bCheck;
	}
	
	/**
	 * Applies the font to the form views, then labels, hints and validation messages for one of
	 * five languages; any other value changes only the fonts and leaves the messages "".
	 */
	private void setLanguage(String _strLanguage) {
		mTgLogin.setTypeface(typeFaceFont);
		mTgRegis.setTypeface(typeFaceFont);
		mTvForgotPassword.setTypeface(typeFaceFont);
		mBtRegis.setTypeface(typeFaceFont);
		mBtLogin.setTypeface(typeFaceFont);
		mTvRemember.setTypeface(typeFaceFont);
		mEtUserIdRegis.setTypeface(typeFaceFont);
		mEtUserIdLogin.setTypeface(typeFaceFont);
		mEtPasswordRegis.setTypeface(typeFaceFont);
		mEtConfirmPasswordRegis.setTypeface(typeFaceFont);
		mEtPasswordLogin.setTypeface(typeFaceFont);
		mEtEmailRegis.setTypeface(typeFaceFont);
		mTgLogin.setTypeface(typeFaceFont);

		if (_strLanguage.equals(Consts.TH)) {

			// Text, on-text and off-text are all set to the same label so the Login tab reads the
			// same whether checked or not.
			mTgLogin.setText(mContext.getString(R.string.back_to_home_th));
			mTgLogin.setTextOn(mContext.getString(R.string.back_to_home_th));
			mTgLogin.setTextOff(mContext.getString(R.string.back_to_home_th));
			
			// The Register tab, forgot link and remember label are underlined through
			// Html.fromHtml so they read as links.
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_th) + "</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_th) + "</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_th) + "</u>"));

			mBtRegis.setText(mContext.getString(R.string.text_regis_th));
			mBtLogin.setText(mContext.getString(R.string.text_login_th));
			mTvForgotPassword.setText(Html.fromHtml("<u>" + mContext.getString(R.string.text_forgot_password_th) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>" + mContext.getString(R.string.text_remember_th) + "</u>"));
			mEtPasswordRegis.setHint(mContext.getString(R.string.text_password_th));
			mEtConfirmPasswordRegis.setHint(mContext.getString(R.string.text_confirm_password_th));
			mEtPasswordLogin.setHint(mContext.getString(R.string.text_password_th));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_th);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_th);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_th);
			// "XXX" in the length message is replaced by the current limit, e.g. "12" for ID
			// accounts or "50" for email accounts.
			strNotificationLengthUserId = mContext.getString(R.string.id_length_th).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_th);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_th);
			strNotificationWinnerVipPassword = mContext.getString(R.string.password_aler_6_12_password_th);
			strNotificationRegisEmail = mContext.getString(R.string.please_enter_email_th);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_th);
		} else if (_strLanguage.equals(Consts.EN)) {
			
			mTgLogin.setText(mContext.getString(R.string.back_to_home));
			mTgLogin.setTextOn(mContext.getString(R.string.back_to_home));
			mTgLogin.setTextOff(mContext.getString(R.string.back_to_home));
			
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis) + "</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis) + "</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis) + "</u>"));
			
			mBtRegis.setText(mContext.getString(R.string.text_regis));
			mBtLogin.setText(mContext.getString(R.string.text_login));
			mTvForgotPassword.setText(Html.fromHtml("<u>" + mContext.getString(R.string.text_forgot_password) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>" + mContext.getString(R.string.text_remember) + "</u>"));
			mEtPasswordRegis.setHint(mContext.getString(R.string.text_password));
			mEtConfirmPasswordRegis.setHint(mContext.getString(R.string.text_confirm_password));
			mEtPasswordLogin.setHint(mContext.getString(R.string.text_password));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass);
			strNotificationLengthUserId = mContext.getString(R.string.id_length).replace("XXX",String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password);
			strNotificationWinnerVipPassword = mContext.getString(R.string.password_aler_6_12_password);
			strNotificationRegisEmail = mContext.getString(R.string.please_enter_email);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_en);
		} else if (_strLanguage.equals(Consts.ID)) {

			mTgLogin.setText(mContext.getString(R.string.back_to_home_id));
			mTgLogin.setTextOn(mContext.getString(R.string.back_to_home_id));
			mTgLogin.setTextOff(mContext.getString(R.string.back_to_home_id));
			
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_id) + "</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_id) + "</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_id) + "</u>"));
			
			mBtRegis.setText(mContext.getString(R.string.text_regis_in));
			mBtLogin.setText(mContext.getString(R.string.text_login_in));
			mTvForgotPassword.setText(Html.fromHtml("<u>" + mContext.getString(R.string.text_forgot_password_in) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>"	+ mContext.getString(R.string.text_remember_in) + "</u>"));
			mEtPasswordRegis.setHint(mContext.getString(R.string.text_password_in));
			mEtConfirmPasswordRegis.setHint(mContext.getString(R.string.text_confirm_password_in));
			mEtPasswordLogin.setHint(mContext.getString(R.string.text_password_in));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_in);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_in);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_in);
			strNotificationLengthUserId = mContext.getString(R.string.id_length_in).replace("XXX",String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_in);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_in);
			strNotificationWinnerVipPassword = mContext.getString(R.string.password_aler_6_12_password_in);
			strNotificationRegisEmail = mContext.getString(R.string.please_enter_email_in);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_in);
		} else if (_strLanguage.equals(Consts.TC)) {

			mTgLogin.setText(mContext.getString(R.string.back_to_home_tc));
			mTgLogin.setTextOn(mContext.getString(R.string.back_to_home_tc));
			mTgLogin.setTextOff(mContext.getString(R.string.back_to_home_tc));
			
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_tc) + "</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_tc) + "</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_tc) + "</u>"));
			
			mBtRegis.setText(mContext.getString(R.string.text_regis_tc));
			mBtLogin.setText(mContext.getString(R.string.text_login_tc));
			mTvForgotPassword.setText(Html.fromHtml("<u>" + mContext.getString(R.string.text_forgot_password_tc) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>"	+ mContext.getString(R.string.text_remember_tc) + "</u>"));
			mEtPasswordRegis.setHint(mContext.getString(R.string.text_password_tc));
			mEtConfirmPasswordRegis.setHint(mContext.getString(R.string.text_confirm_password_tc));
			mEtPasswordLogin.setHint(mContext.getString(R.string.text_password_tc));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_tc);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_tc);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_tc);
			strNotificationLengthUserId = mContext.getString(R.string.id_length_tc).replace("XXX",String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_tc);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_tc);
			strNotificationWinnerVipPassword = mContext	.getString(R.string.password_aler_6_12_password_tc);
			strNotificationRegisEmail = mContext.getString(R.string.please_enter_email_tc);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_tc);
		} else if (_strLanguage.equals(Consts.SC)) {

			mTgLogin.setText(mContext.getString(R.string.back_to_home_sc));
			mTgLogin.setTextOn(mContext.getString(R.string.back_to_home_sc));
			mTgLogin.setTextOff(mContext.getString(R.string.back_to_home_sc));
			
			mTgRegis.setText(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_sc) + "</u>"));
			mTgRegis.setTextOn(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_sc) + "</u>"));
			mTgRegis.setTextOff(Html.fromHtml("<u>" + mContext.getString(R.string.not_have_id_regis_sc) + "</u>"));
			
			
			mBtRegis.setText(mContext.getString(R.string.text_regis_sc));
			mBtLogin.setText(mContext.getString(R.string.text_login_sc));
			mTvForgotPassword.setText(Html.fromHtml("<u>" + mContext.getString(R.string.text_forgot_password_sc) + "</u>"));
			mTvRemember.setText(Html.fromHtml("<u>"	+ mContext.getString(R.string.text_remember_sc) + "</u>"));
			mEtPasswordRegis.setHint(mContext.getString(R.string.text_password_sc));
			mEtConfirmPasswordRegis.setHint(mContext.getString(R.string.text_confirm_password_sc));
			mEtPasswordLogin.setHint(mContext.getString(R.string.text_password_sc));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_sc);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_sc);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_sc);
			strNotificationLengthUserId = mContext.getString(R.string.id_length_sc).replace("XXX",String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_sc);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_sc);
			strNotificationWinnerVipPassword = mContext	.getString(R.string.password_aler_6_12_password_sc);
			strNotificationRegisEmail = mContext.getString(R.string.please_enter_email_sc);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_sc);
		}
	}

	/**
	 * Short toast on the shared context, used for the validation messages.
	 */
	private void showToast(String _strMessage) {
		Toast.makeText(mContext, _strMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Static so the static LoginFacebook can show the permission alert; uses the shared mContext
	 * with the CustomDialogTheme style, and its OK button only dismisses the dialog.
	 */
	static void alertMessage(String _strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(_strMessage);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();
	}
}
