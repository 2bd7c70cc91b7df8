/*
 * Lets a user turn an existing account, whose id and type arrive as intent extras, into a verified
 * one by choosing a username, password and optional email. onCreate picks a layout, setObject
 * binds the views and the submit checks, and setLanguage fills in the hints and messages for the
 * current language and account type. A valid submit builds a JSON body that the
 * CallWebServerVerified task POSTs. Its onPostExecute checks the server code and a double-MD5 key,
 * then reports to VerifiedAccountListener.mVerifiedListener with JSON from GenJsonVerifiedToGame.
 * Views and context sit in static fields so that task can reach them.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class VerifiedAccountActivity extends Activity {

	/**
	 * JSON keys read from the verification response; CODE and MESSAGE are read in every branch
	 * that parses a 200 body, the other three only when the code is "1101".
	 */
	static final String USER_ID = "userid";
	static final String TIME_LINE = "timeline";
	static final String S_KEY = "SKey";
	static final String CODE = "code";
	static final String MESSAGE = "message";
	static String TAG = VerifiedAccountActivity.class.getSimpleName();

	/**
	 * Static so the static nested task and alertMessage can reach the activity; onCreate sets
	 * both, so each new instance replaces the one stored before.
	 */
	private static Context mContext;
	public static Activity mActivity;

	/**
	 * Static so the static task can clear these fields and read the password after the request
	 * returns.
	 */
	private static EditText mEtUsername;
	private static EditText mEtPassword;
	private static EditText mEtConfirmPassword;

	private static EditText mEtEmail;
	private LinearLayout mLlEmail;

	private static Button mBtSubmit;
	private Button mBtClose;

	private ImageView mIvClearUsername;
	private ImageView mIvClearPassword;
	private ImageView mIvClearConfirmPassword;
	private ImageView mIvClearEmail;

	/**
	 * Filled by setLanguage from string resources; if the language matches none of its branches
	 * they stay empty and the toasts show blank text.
	 */
	String strNotificationUserIdDifferentPassword = "";
	String strNotificationPasswordExiteConfirmPassword = "";
	String strNotificationEnterUserId = "";
	String strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "";
	String strNotificationLengthPassword = "";
	/**
	 * Static because the static task sends it to the listener on connection or parsing failure.
	 */
	static String strNotificationCannotConnectInternet = "";

	/**
	 * Upper username length, used by the input filter, the submit length check and the length
	 * message; setObject sets 12 and setLanguage raises it to 50 for the H1 account type.
	 */
	int intUserNameLenght = 0;
	
	/**
	 * Id and type of the account being verified; an empty id makes submit report a failure without
	 * contacting the server.
	 */
	static String USER_ID_FOR_VERIFIED = "";
	static String ACCOUNT_TYPE = "";

	/**
	 * Holds the most recent request; each submit that passes every check replaces it with a new
	 * task.
	 */
	static CallWebServerVerified callWebServerVerified = null;

	public static void setUserIdForVerified(String strUserId, String strAccountType) {
		USER_ID_FOR_VERIFIED = strUserId;
		ACCOUNT_TYPE = strAccountType;
	}

	Typeface typeFaceFont;
	Typeface typeFaceFontBold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window animation and background come from resources, set before the content view is
		// inflated.
		getWindow().getAttributes().windowAnimations = R.style.FilpDialogAnimation;
		getWindow().setBackgroundDrawableResource(R.color.black_trin);

		mContext = this;
		mActivity = this;

		// These extras overwrite anything stored earlier through setUserIdForVerified.
		Intent mIntent=getIntent();  
		USER_ID_FOR_VERIFIED=mIntent.getStringExtra("user_id"); 
		ACCOUNT_TYPE=mIntent.getStringExtra("account_type");


		// Four layouts are chosen from two flags; each must define every view id that setObject
		// looks up.
		if (Consts.bThaiPlay) {
			// /// Set view layout for ThaiPlay
			if (Consts.isTablet(mContext)) {
				// /// Set content view for /tablet
				setContentView(R.layout.layout_verified_account_tablet_thaiplay);
			}
			else {
				// /// Set content view for /handset
				setContentView(R.layout.layout_verified_account_thaiplay);
			}
		} else {
			// /// Set view layout for WinConnect
			if (Consts.isTablet(mContext)) {
				// /// Set content view for /tablet
				setContentView(R.layout.layout_verified_account_tablet);
			}
			else {
				// /// Set content view for /handset
				setContentView(R.layout.layout_verified_account);
			}
		}

		// /// Set Object on View
		setObject();

		/// / Set Language
		setLanguage(Consts.LANGUAGE);
		// Reapplies the length filter because setLanguage runs after setObject and may raise the
		// limit from 12 to 50; without this an email-style username would still be cut at 12
		// characters.
		mEtUsername.setFilters(new InputFilter[] { new InputFilter.LengthFilter(intUserNameLenght) });
	}

	/**
	 * Loads fonts, binds views and wires the clear, close and submit buttons; it must run before
	 * setLanguage, which writes hints into the views bound here.
	 */
	private void setObject() {
		// /// Set font
		if (Consts.bThaiPlay) {
			// ///  Set font for ThaiPlay
			typeFaceFont = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/PSL-Similanya.ttf");
			typeFaceFontBold = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/PSL-SimilanyaBold.ttf");
		} else {
			// ///  Set font for WinConnect
			typeFaceFont = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/RSU_light.ttf");
			typeFaceFontBold = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/RSU_BOLD.ttf");
		}

		TextView mTvHeader = (TextView) findViewById(R.id.mTvHeader);
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFontBold);

		TextView mTvVerifiedHeader = (TextView) findViewById(R.id.mTvVerifiedHeader);
		mTvVerifiedHeader.setTypeface(typeFaceFont);

		mEtUsername = (EditText) findViewById(R.id.mEtUsername);
		mEtPassword = (EditText) findViewById(R.id.mEtPassword);
		mEtConfirmPassword = (EditText) findViewById(R.id.mEtConfirmPassword);

		mEtEmail = (EditText) findViewById(R.id.mEtEmail);
		mLlEmail = (LinearLayout) findViewById(R.id.mLlEmail);

		// Default limit of 12 characters, applied now and possibly raised later by setLanguage.
		intUserNameLenght = 12;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(intUserNameLenght);
		mEtUsername.setFilters(FilterArray);


		mEtUsername.setTypeface(typeFaceFont);
		mEtPassword.setTypeface(typeFaceFont);
		mEtConfirmPassword.setTypeface(typeFaceFont);
		mEtEmail.setTypeface(typeFaceFont);

		mBtSubmit = (Button) findViewById(R.id.mBtSubmit);
		mBtClose = (Button) findViewById(R.id.mBtClose);

		mBtSubmit.setTypeface(typeFaceFont);

		// Closing only finishes the activity; no result is sent to the listener.
		mBtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mIvClearUsername = (ImageView) findViewById(R.id.mIvClearUsername);
		mIvClearUsername.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtUsername.setText("");
			}
		});

		mIvClearPassword = (ImageView) findViewById(R.id.mIvClearPassword);
		mIvClearPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtPassword.setText("");
			}
		});

		mIvClearConfirmPassword = (ImageView) findViewById(R.id.mIvClearConfirmPassword);
		mIvClearConfirmPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtConfirmPassword.setText("");
			}
		});

		mIvClearEmail = (ImageView) findViewById(R.id.mIvClearEmail);
		mIvClearEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtEmail.setText("");
			}
		});

		// /// Action Button Submit
		mBtSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: empty username, username
				// length 6 to intUserNameLenght, empty password, password length 6 to 12, username
				// equal to password, password differing from confirmation. Each failure shows a
				// toast, focuses the field and opens the keyboard. For example "abc" fails the
				// length check with the limit named in the message. Length checks use the raw text
				// while the equality checks compare trimmed text.
				if (mEtUsername.length() == 0) {
					showToast(strNotificationEnterUserId);
					mEtUsername.requestFocus();
					Utils.showKeyboard(mContext, mEtUsername);
				} else {
					if (mEtUsername.length() < 6 || mEtUsername.length() > intUserNameLenght) {
						showToast(strNotificationLengthUserId);
						mEtUsername.requestFocus();
						Utils.showKeyboard(mContext, mEtUsername);
					} else {
						if (mEtPassword.length() == 0) {
							showToast(strNotificationEnterPassword);
							mEtPassword.requestFocus();
							Utils.showKeyboard(mContext, mEtPassword);
						} else {
							if (mEtPassword.length() < 6 || mEtPassword.length() > 12) {
								showToast(strNotificationLengthPassword);
								mEtPassword.requestFocus();
								Utils.showKeyboard(mContext, mEtPassword);
							} else {
								if (mEtUsername.getText().toString().trim().equals(mEtPassword.getText().toString().trim())) {
									showToast(strNotificationUserIdDifferentPassword);
									mEtUsername.requestFocus();
									Utils.showKeyboard(mContext, mEtUsername);
								} else {
									if (!mEtPassword.getText().toString().trim().equals(mEtConfirmPassword.getText().toString().trim())) {
										showToast(strNotificationPasswordExiteConfirmPassword);
										mEtPassword.requestFocus();
										Utils.showKeyboard(mContext, mEtPassword);
									} else {
										// With no account id there is nothing to verify, so the
										// listener gets the connection-failure message and the
										// screen closes without a request.
										if (USER_ID_FOR_VERIFIED.equals("")) {
											VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(
													strNotificationCannotConnectInternet,
													"",
													"",
													"",
													"",
													"").toString());
											finish();
										} else {
											// An empty device id is taken as missing permission;
											// the alert text has "XXXX" replaced by the game name
											// and no request is sent.
											String checkImei = Consts.getUUID(mContext);
											if(checkImei.equals("")){
												alertMessage(mContext.getString(R.string.alert_read_phone_state_permission).replace("XXXX", Consts.GAME_NAME));
											}else{
												Consts.Log("Consts.URL_VERIFIED: " + Consts.URL_VERIFIED);
												// The body uses trimmed field values; the task shows
												// its loading dialog before posting.
												callWebServerVerified = new CallWebServerVerified(
														genJsonVerified(mEtUsername.getText().toString().trim(),
																mEtPassword.getText().toString().trim(),
																mEtConfirmPassword.getText().toString().trim(),
																mEtEmail.getText().toString().trim(),
																checkImei,
																USER_ID_FOR_VERIFIED),
																Consts.URL_VERIFIED);
												callWebServerVerified.execute();
											}
										}
									}
								}
							}
						}
					}
				}
			}

		});

	}

	/**
	 * Posts one JSON body to a URL in the background, showing a cancelable loading dialog
	 * meanwhile, then interprets the reply on the UI thread. Being static it keeps no implicit
	 * activity reference and reaches the UI only through the static fields.
	 */
	protected static class CallWebServerVerified extends AsyncTask<String, Void, String> {

		private final String TAG = getClass().getSimpleName();
		/**
		 * Loop flag; both the success path and the exception handler clear it, so the request body
		 * runs once.
		 */
		boolean bRunning = true;
		String strParams;
		String strUrl;
		/**
		 * Collects response lines joined with no separator, which is enough for a single JSON
		 * object.
		 */
		StringBuffer strResponseResult = null;
		/**
		 * Stays 0 when the connection fails before a status arrives, which onPostExecute treats as
		 * a non-200 failure.
		 */
		int intResponseCode = 0;
		Dialog builder;

		public CallWebServerVerified(String strParams, String strUrl) {
			this.strParams = strParams;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();
			Consts.Log("strURL: " + strUrl);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_process_dialog, null);
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText("Loading...");
			builder = new Dialog(mContext, R.style.CustomTheme);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(layout);
			builder.setCancelable(true);
			// Cancelling the dialog, for example with back, cancels the task, so onCancelled runs
			// instead of onPostExecute and no result reaches the listener.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					dialog.cancel();
				}
			});
			builder.show();
		}

		@Override
		protected void onCancelled() {
			// Stops the loop, closes the loading dialog if still open and re-enables submit.
			bRunning = false;
			if (builder.isShowing()) {
				builder.cancel();
			}
			mBtSubmit.setEnabled(true);
		}

		@Override
		protected String doInBackground(String... params) {
			while (bRunning && !isCancelled()) {
				try {

					Consts.Log(TAG + " Verify URL " + strUrl);
					URL obj = new URL(strUrl);
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();

					// /// add reuqest header
					con.setRequestMethod("POST");
					con.setReadTimeout(Consts.READ_TIME_OUT);
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setRequestProperty("Content-Type", "application/json");

					// Send post request
					con.setDoOutput(true);
					// The body is sent as UTF-8 bytes with a JSON content type.
					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					wr.write(strParams.getBytes("UTF-8"));
					wr.flush();
					wr.close();

					// For status codes of 400 and up, getInputStream below throws; the exception
					// is caught, the body stays empty and the stored code leads to a failure
					// report.
					intResponseCode = con.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
					Consts.Log(TAG + " Response Code : " + intResponseCode);

					// Reads with the platform default charset.
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String response;
					while ((response = in.readLine()) != null) {
						strResponseResult.append(response);
					}
					in.close();
					Consts.Log(strResponseResult.toString());
					bRunning = false;
				} catch (Exception ex) {
					ex.printStackTrace();
					bRunning = false;
				}
			}

			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// Three outcomes: non-200 reports the connection message; 200 with a code other
				// than "1101" reports the server message and code; "1101" goes on to check the
				// returned key.
				if (intResponseCode == 200) {
					Consts.Log(TAG + " RESULT: " + result);

					JSONObject jResult = new JSONObject(result);

					if (jResult.getString(CODE).equals("1101")) {
						boolean bHaveTimeline = false;
						// Scans keys to see whether a trimmed "timeline" key exists with a
						// non-blank value; that choice decides which key formula is expected.
						Iterator itCheckTimeLine = jResult.keys();
						while (itCheckTimeLine.hasNext()) {
							String key = itCheckTimeLine.next().toString();
							Consts.Log("key --> " + key + " | value --> " + jResult.get(key));
							if (key.trim().equals(TIME_LINE)) {
								if (!jResult.get(key).toString().trim().equals("")) {
									bHaveTimeline = true;
								}
							}
						}

						if (bHaveTimeline) {
							Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" +
									jResult.getString(USER_ID).toString() +
									"|" +
									jResult.getString(TIME_LINE).toString()));
							Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" +
									jResult.getString(USER_ID).toString() +
									"|" +
									jResult.getString(TIME_LINE).toString())));
							// Expected key is MD5 applied twice to SECRET_KEY|userid|timeline; for
							// userid "u1" and timeline "t" it is MD5(MD5(SECRET_KEY + "|u1|t")),
							// compared against the trimmed SKey.
							String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" +
									jResult.getString(USER_ID).toString() +
									"|" +
									jResult.getString(TIME_LINE).toString()));
							// On mismatch the listener gets Consts.FAILED with the secret key
							// error code, the fields are cleared and the method returns before the
							// shared cleanup.
							if (!strCheckSKey.equals(jResult.getString(S_KEY).toString().trim())) {
								/// SKey does not match
								VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(
										Consts.FAILED,
										Consts.RETURN_SECRET_KEY_ERROR,
										"",
										"",
										"",
										"").toString());
								if (builder.isShowing()) {
									builder.cancel();
								}

								mEtUsername.setText("");
								mEtPassword.setText("");
								mEtConfirmPassword.setText("");
								mEtEmail.setText("");

								mBtSubmit.setEnabled(true);
								return;
							} else {
								/// SKey matches
								VerifiedAccountListener.mVerifiedListener.onSuccessListener(GenJsonVerifiedToGame(
										jResult.getString(MESSAGE),
										jResult.getString(CODE),
										jResult.getString(USER_ID),
										MD5.CMD5(mEtPassword.getText().toString()),
										jResult.getString(S_KEY),
										jResult.getString(TIME_LINE)).toString());
								// The success payload hashed the untrimmed password before the
								// fields are cleared below, so this order must hold. Finishing the
								// activity here means the shared cleanup is skipped by the return.
								mActivity.finish();
								if (builder.isShowing()) {
									builder.cancel();
								}
								mEtUsername.setText("");
								mEtPassword.setText("");
								mEtConfirmPassword.setText("");
								mEtEmail.setText("");

								mBtSubmit.setEnabled(true);
								return;
							}
						} else {
							// Without a timeline the expected key is MD5(MD5(SECRET_KEY|userid)),
							// compared with the untrimmed SKey, unlike the timeline branch.
							String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jResult.getString(USER_ID).toString()));
							Consts.Log(TAG + " strCheckIt: " + strCheckIt);
							Consts.Log(TAG + " sKEY: " + jResult.getString(S_KEY).toString());
							if (strCheckIt.equals(jResult.getString(S_KEY).toString())) {
								VerifiedAccountListener.mVerifiedListener.onSuccessListener(GenJsonVerifiedToGame(
										jResult.getString(MESSAGE),
										jResult.getString(CODE),
										jResult.getString(USER_ID),
										MD5.CMD5(mEtPassword.getText().toString()),
										jResult.getString(S_KEY),
										"").toString());
								// Both outcomes of this branch fall through to the shared cleanup
								// below.
								mActivity.finish();
							} else {
								VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(
										Consts.FAILED,
										Consts.RETURN_SECRET_KEY_ERROR,
										"",
										"",
										"",
										"").toString());
							}
						}
					} else {
						VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(
								jResult.getString(MESSAGE),
								jResult.getString(CODE),
								"",
								"",
								"",
								"").toString());
					}
				} else {
					VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(
							strNotificationCannotConnectInternet,
							"",
							"",
							"",
							"",
							"").toString());
				}
				// Shared cleanup for branches that did not return early: close the dialog, clear
				// every field and re-enable submit.
				if (builder.isShowing()) {
					builder.cancel();
				}
				mEtUsername.setText("");
				mEtPassword.setText("");
				mEtConfirmPassword.setText("");
				mEtEmail.setText("");
				mBtSubmit.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a body that is not JSON or a missing key, is reported as
				// a connection failure; the fields keep their text so the user can retry.
				VerifiedAccountListener.mVerifiedListener.onFailedListener(GenJsonVerifiedToGame(
						strNotificationCannotConnectInternet,
						"",
						"",
						"",
						"",
						"").toString());
				if (builder.isShowing()) {
					builder.cancel();
				}
				mBtSubmit.setEnabled(true);
			}
		}

	}

	/**
	 * Shows a message with a single OK button that only dismisses it; it uses the static context,
	 * so it targets the latest activity instance.
	 */
	static void alertMessage(String strMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CustomDialogTheme);
		AlertDialog alertDialog = builder.create();
		alertDialog.setMessage(strMessage);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	/**
	 * Show Toast
	 * 
	 * @param strMessage
	 */
	private void showToast(String strMessage) {
		Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Set Language
	 * 
	 * @param strLanguage
	 */
	private void setLanguage(String strLanguage) {
		// Five language branches repeat the same work with different resources: username hint by
		// account type, password hints and messages. Only the H1 type changes state beyond the
		// hint: it hides the email row, since the username is the email, and raises the limit to
		// 50. The length message replaces "XXX" with the limit, so 12 for most types and 50 for
		// H1. A language matching no branch changes nothing.
		if (strLanguage.equals(Consts.TH)) {
			if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_T1)) {
				mEtUsername.setHint("ThaiPlay ID");	
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W1)) {
				mEtUsername.setHint("WinnerVIP ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W2)) {
				mEtUsername.setHint("WinnerConnect ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_Z1)) {
				mEtUsername.setHint("Zenta ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_R1)) {
				mEtUsername.setHint("Roomz ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_I1)) {
				mEtUsername.setHint("iShow ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_NY)) {
				mEtUsername.setHint("Independent ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_PK)) {
				mEtUsername.setHint("Kingsoft Pokcer ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_H1)) {
				mEtUsername.setHint("Email");
				mLlEmail.setVisibility(View.GONE);
				intUserNameLenght = 50;
			} else {
				mEtUsername.setHint("Username");
			}
			mEtPassword.setHint(mContext.getString(R.string.text_password_th));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password_th));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_th);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_th);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_th);
			// The limit must already be final here, so the H1 branch above sets it before this
			// replacement.
			strNotificationLengthUserId = mContext.getString(R.string.id_length_th).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_th);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_th);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_th);
		} else if (strLanguage.equals(Consts.EN)) {
			if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_T1)) {
				mEtUsername.setHint("ThaiPlay ID");	
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W1)) {
				mEtUsername.setHint("WinnerVIP ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W2)) {
				mEtUsername.setHint("WinnerConnect ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_Z1)) {
				mEtUsername.setHint("Zenta ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_R1)) {
				mEtUsername.setHint("Roomz ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_I1)) {
				mEtUsername.setHint("iShow ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_NY)) {
				mEtUsername.setHint("Independent ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_PK)) {
				mEtUsername.setHint("Kingsoft Pokcer ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_H1)) {
				mEtUsername.setHint("Email");
				mLlEmail.setVisibility(View.GONE);
				intUserNameLenght = 50;
			}  else {
				mEtUsername.setHint("Username");
			}
			mEtPassword.setHint(mContext.getString(R.string.text_password));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass);
			strNotificationLengthUserId = mContext.getString(R.string.id_length).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_en);
		} else if (strLanguage.equals(Consts.ID)) {
			if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_T1)) {
				mEtUsername.setHint("ThaiPlay ID");	
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W1)) {
				mEtUsername.setHint("WinnerVIP ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W2)) {
				mEtUsername.setHint("WinnerConnect ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_Z1)) {
				mEtUsername.setHint("Zenta ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_R1)) {
				mEtUsername.setHint("Roomz ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_I1)) {
				mEtUsername.setHint("iShow ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_NY)) {
				mEtUsername.setHint("Independent ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_PK)) {
				mEtUsername.setHint("Kingsoft Pokcer ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_H1)) {
				mEtUsername.setHint("Email");
				mLlEmail.setVisibility(View.GONE);
				intUserNameLenght = 50;
			} else {
				mEtUsername.setHint("Username");
			}
			mEtPassword.setHint(mContext.getString(R.string.text_password_in));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password_in));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_in);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_in);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_in);
			strNotificationLengthUserId = mContext.getString(R.string.id_length_in).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_in);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_in);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_in);
		} else if (strLanguage.equals(Consts.TC)) {
			if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_T1)) {
				mEtUsername.setHint("ThaiPlay ID");	
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W1)) {
				mEtUsername.setHint("WinnerVIP ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W2)) {
				mEtUsername.setHint("WinnerConnect ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_Z1)) {
				mEtUsername.setHint("Zenta ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_R1)) {
				mEtUsername.setHint("Roomz ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_I1)) {
				mEtUsername.setHint("iShow ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_NY)) {
				mEtUsername.setHint("Independent ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_PK)) {
				mEtUsername.setHint("Kingsoft Pokcer ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_H1)) {
				mEtUsername.setHint("Email");
				mLlEmail.setVisibility(View.GONE);
				intUserNameLenght = 50;
			} else {
				mEtUsername.setHint("Username");
			}
			mEtPassword.setHint(mContext.getString(R.string.text_password_tc));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password_tc));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_tc);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_tc);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_tc);
			strNotificationLengthUserId = mContext.getString(R.string.id_length_tc).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_tc);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_tc);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_tc);
		} else if (strLanguage.equals(Consts.SC)) {
			if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_T1)) {
				mEtUsername.setHint("ThaiPlay ID");	
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W1)) {
				mEtUsername.setHint("WinnerVIP ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W2)) {
				mEtUsername.setHint("WinnerConnect ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_Z1)) {
				mEtUsername.setHint("Zenta ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_R1)) {
				mEtUsername.setHint("Roomz ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_I1)) {
				mEtUsername.setHint("iShow ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_NY)) {
				mEtUsername.setHint("Independent ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_PK)) {
				mEtUsername.setHint("Kingsoft Pokcer ID");
			} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_H1)) {
				mEtUsername.setHint("Email");
				mLlEmail.setVisibility(View.GONE);
				intUserNameLenght = 50;
			} else {
				mEtUsername.setHint("Username");
			}
			mEtPassword.setHint(mContext.getString(R.string.text_password_sc));
			mEtConfirmPassword.setHint(mContext.getString(R.string.text_confirm_password_sc));

			strNotificationUserIdDifferentPassword = mContext.getString(R.string.userid_different_password_sc);
			strNotificationEnterUserId = mContext.getString(R.string.please_enter_id_sc);
			strNotificationEnterPassword = mContext.getString(R.string.please_enter_pass_sc);
			strNotificationLengthUserId = mContext.getString(R.string.id_length_sc).replace("XXX", String.valueOf(intUserNameLenght));
			strNotificationLengthPassword = mContext.getString(R.string.pass_length_sc);
			strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_exite_confirm_password_sc);
			strNotificationCannotConnectInternet = mContext.getString(R.string.text_alert_sc);
		}

	}

	/**
	 * Builds the JSON handed to the listener. Status, MsgCode, UserID and SKey are always present;
	 * callers pass Consts.FAILED, the server message or the localized connection message as
	 * Status. UserAccount and Password are added only when Consts.bReturnUsernamePassword is set,
	 * with the username read untrimmed from the field at call time. timeline is added only when
	 * non-empty. A put failure is printed and the partly filled object returned.
	 */
	private static JSONObject GenJsonVerifiedToGame(String strStatus,
			String strMessageCode,
			String strUserId,
			String strPassword,
			String strSKey,
			String strTimeline) {
		JSONObject json = new JSONObject();
		try {
			json.put("Status", strStatus);
			json.put("MsgCode", strMessageCode);
			json.put("UserID", strUserId);
			if(Consts.bReturnUsernamePassword) {
				json.put("UserAccount", mEtUsername.getText().toString());
				json.put("Password", strPassword);
			}
			json.put("SKey", strSKey);
			if (!strTimeline.equals("")) {
				json.put("timeline", strTimeline);
			}
			Consts.Log("GenJsonVerifiedToGame: " + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Builds the request body: username, account id, email and device id as given, both passwords
	 * as separate MD5 hashes, and an skey that is the MD5 of a fixed string. Any exception yields
	 * an empty string, which the task still posts.
	 */
	private String genJsonVerified(String strUsername,
			String strPassword,
			String strConfirmPassword,
			String strEmail,
			String strImei,
			String strUId) {
		JSONObject json = new JSONObject();
		String strJsonVerified = null;
		try {
			Consts.Log("strUsername : " + strUsername);
			Consts.Log("strUId : " + strUId);

			json.put("username", strUsername);
			json.put("uid", strUId);
			json.put("passwd", MD5.CMD5(strPassword));
			json.put("confirm_passwd", MD5.CMD5(strConfirmPassword));
			json.put("email", strEmail);
			json.put("imei", strImei);
			json.put("skey", MD5.CMD5("YOUR_APP_SECRET"));
			strJsonVerified = json.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			strJsonVerified = "";
		}
		return strJsonVerified;
	}
}
