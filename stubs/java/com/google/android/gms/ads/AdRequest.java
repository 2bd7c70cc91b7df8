/*
 * Stand-in for Google Mobile Ads' ad request: a request for one ad, naming the test devices it is
 * for (an ad loaded with one is labelled a test ad).
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
	final List<String> mTestDevices;

	private AdRequest(Builder builder) {
		mTestDevices = new ArrayList<String>(builder.mTestDevices);
	}

	String placeholderText() {
		return mTestDevices.isEmpty() ? "Ad" : "Test Ad";
	}

	public static class Builder {
		private final List<String> mTestDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
