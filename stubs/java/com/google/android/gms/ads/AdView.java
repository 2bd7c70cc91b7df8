/*
 * Stand-in for Google Mobile Ads' banner view: loading an ad shows a plain placeholder of the
 * banner's size (there is no ad network here).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private String mAdUnitId;
	private AdSize mAdSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView placeholder = new TextView(getContext());
		placeholder.setText(request.placeholderText() + " " + mAdUnitId);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.rgb(0, 100, 0));
		placeholder.setTextColor(Color.WHITE);
		float density = getResources().getDisplayMetrics().density;
		addView(placeholder, new LayoutParams((int) (mAdSize.mWidth * density), (int) (mAdSize.mHeight * density)));
	}

	public void destroy() {
		removeAllViews();
	}
}
