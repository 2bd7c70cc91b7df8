/*
 * Stand-in for the cocos2d-x engine's helper: only terminateProcess, which ends the process as the
 * engine does and notes that it was asked to.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public static boolean terminated = false;

	public static void terminateProcess() {
		terminated = true;
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
