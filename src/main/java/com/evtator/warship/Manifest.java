/*
 * Holds this package's permission name strings for C2D and JPUSH messages as constants for code to
 * reference.
 */
package com.evtator.warship;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.evtator.warship.permission.C2D_MESSAGE";
		public static final String JPUSH_MESSAGE = "com.evtator.warship.permission.JPUSH_MESSAGE";
	}
}
