/*
 * Stand-in for the ValuePotion ad service's banner view: it shows a loaded ad as a plain
 * placeholder, the placement's name on a solid colour, at the ad's size.
 */
package com.valuepotion.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.valuepotion.sdk.ad.Ad;

public class VPAdView extends TextView {
	public VPAdView(Context context) {
		super(context);
	}

	public void load(Ad ad) {
		float density = getResources().getDisplayMetrics().density;
		setText("AD " + ad.placement);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x1e, 0x6f, 0x5c));
		setGravity(Gravity.CENTER);
		setWidth((int) (ad.dimension.width * density));
		setHeight((int) (ad.dimension.height * density));
	}
}
