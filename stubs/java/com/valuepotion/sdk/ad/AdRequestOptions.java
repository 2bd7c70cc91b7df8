/*
 * Stand-in for the ValuePotion ad service's ad request: placement, size and the listener that
 * gets the answer.
 */
package com.valuepotion.sdk.ad;

import android.content.Context;

import com.valuepotion.sdk.AdDimension;
import com.valuepotion.sdk.AdListener;

public class AdRequestOptions {
	private final String placement;
	private final AdDimension dimension;
	private final AdListener listener;

	private AdRequestOptions(Builder builder) {
		placement = builder.placement;
		dimension = builder.dimension;
		listener = builder.listener;
	}

	public String getPlacement() {
		return placement;
	}

	public AdDimension getDimension() {
		return dimension;
	}

	public AdListener getListener() {
		return listener;
	}

	public static class Builder {
		private final String placement;
		private final AdDimension dimension;
		private final AdListener listener;

		/**
		 * The context is dropped, and no argument is checked for null.
		 */
		public Builder(Context context, String placement, AdDimension dimension, AdListener listener) {
			this.placement = placement;
			this.dimension = dimension;
			this.listener = listener;
		}

		public AdRequestOptions build() {
			return new AdRequestOptions(this);
		}
	}
}
