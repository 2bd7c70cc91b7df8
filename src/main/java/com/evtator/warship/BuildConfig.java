package com.evtator.warship;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
