/*
 * Builds the WebView in code, makes it the whole content view, then loads the address passed in
 * the starting intent, so the page fills the screen.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Shows the login entry's forgot-password page under the game's name.
public class ForgotPasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(Consts.KEY_GAME_NAME));
		WebView mWvForgotPassword = new WebView(this);
		// A plain WebViewClient keeps clicked links inside this view rather than handing them to a
		// browser.
		mWvForgotPassword.setWebViewClient(new WebViewClient());
		setContentView(mWvForgotPassword);
		mWvForgotPassword.loadUrl(getIntent().getStringExtra(Consts.KEY_FORGOT_PASSWORD_FOR_ACTIVITY));
	}
}
