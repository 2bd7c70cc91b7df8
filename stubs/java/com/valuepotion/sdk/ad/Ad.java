/*
 * Stand-in for one ad of the ValuePotion ad service: a placeholder for a placement, at a size.
 */
package com.valuepotion.sdk.ad;

import com.valuepotion.sdk.AdDimension;

public class Ad {
	public final String placement;
	public final AdDimension dimension;

	public Ad(String placement, AdDimension dimension) {
		this.placement = placement;
		this.dimension = dimension;
	}
}
