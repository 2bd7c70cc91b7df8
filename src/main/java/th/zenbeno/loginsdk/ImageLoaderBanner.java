package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Loads banner pictures from their URLs in the background and keeps them in memory until clearCache.
public class ImageLoaderBanner {

	private Activity mActivity;
	private Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	public ImageLoaderBanner(Context context, Activity activity) {
		mActivity = activity;
	}

	// bLanScape is the banner's side flag from the caller; the picture fills the view the caller
	// sized either way.
	public void DisplayImage(final String strUrl, final ImageView imageView, boolean bLanScape) {
		Bitmap bitmap = mCache.get(strUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(strUrl).openConnection();
					con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					con.setReadTimeout(Consts.READ_TIME_OUT);
					InputStream in = con.getInputStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					if (loaded == null) {
						return;
					}
					mCache.put(strUrl, loaded);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(loaded);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void clearCache() {
		mCache.clear();
	}
}
