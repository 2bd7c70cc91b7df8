package th.zenbeno.loginsdk;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.login.FacebookLogin;

// Signs in with Facebook, then logs in to the extra "url" with the Facebook account and token.
public class LoginFacebookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookLogin.logIn(this);
		PageFragment.LoginFacebook(getIntent().getStringExtra("url"), FacebookLogin.getAccountName(),
				FacebookLogin.getAccessToken());
		finish();
	}
}
