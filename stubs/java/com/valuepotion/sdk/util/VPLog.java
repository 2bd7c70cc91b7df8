/*
 * Stand-in for the ValuePotion service's log switch: it keeps the level it is given.
 */
package com.valuepotion.sdk.util;

public class VPLog {
	public static int level;

	public static void setLevel(int level) {
		VPLog.level = level;
	}
}
