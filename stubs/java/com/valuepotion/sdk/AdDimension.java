/*
 * Stand-in for the ValuePotion ad service's banner sizes, in dp.
 */
package com.valuepotion.sdk;

public enum AdDimension {
	_320x100(320, 100);

	public final int width;
	public final int height;

	AdDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
