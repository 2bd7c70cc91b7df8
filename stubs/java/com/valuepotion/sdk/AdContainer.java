/*
 * Stand-in for the ValuePotion ad service's container of fetched ads: popAd hands out the next
 * one, null when none is left.
 */
package com.valuepotion.sdk;

import com.valuepotion.sdk.ad.Ad;

import java.util.LinkedList;

public class AdContainer {
	private final LinkedList<Ad> ads = new LinkedList<Ad>();

	void add(Ad ad) {
		ads.add(ad);
	}

	public Ad popAd() {
		return ads.poll();
	}
}
