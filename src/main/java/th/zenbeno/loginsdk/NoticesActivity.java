package th.zenbeno.loginsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Shows the page of the extra "url" (notices, a banner's page).
public class NoticesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView mWvNotices = new WebView(this);
		mWvNotices.setWebViewClient(new WebViewClient());
		setContentView(mWvNotices);
		mWvNotices.loadUrl(getIntent().getStringExtra("url"));
	}
}
