/*
 * Loads the more page in a WebView built in code and shown full screen, adding the server id extra
 * as a query parameter under that same key.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Shows the "more" page (Consts.URL_MORE) for the game server of the extra Consts.KEY_SERVER_ID.
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView mWvMore = new WebView(this);
		mWvMore.setWebViewClient(new WebViewClient());
		setContentView(mWvMore);
		String strServerId = getIntent().getStringExtra(Consts.KEY_SERVER_ID);
		// Uri.Builder percent-encodes the id, so characters such as & or spaces stay inside the
		// one parameter.
		mWvMore.loadUrl(Uri.parse(Consts.URL_MORE).buildUpon()
				.appendQueryParameter(Consts.KEY_SERVER_ID, strServerId).build().toString());
	}
}
