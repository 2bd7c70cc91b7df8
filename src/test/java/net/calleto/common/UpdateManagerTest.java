/*
 * Robolectric tests of the launch-time update check: setUp resets the UpdateServer fields and the
 * termination flag, and each test sets some fields, calls Start.launch and checks the toast,
 * dialogs, files and the activity reached. Data files go under sdPath, the files directory
 * prefixed with /sdcard. tapUpdate polls with sleeps and looper idles until the work a button
 * press starts posts back.
 */
package net.calleto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import net.calleto.handgame.myacts.guagua;
import net.calleto.handgame.myacts.mainActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Start;
import phone.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private String sdPath;

	@Before
	public void setUp() throws Exception {
		Start.phoneUp(true);
		UpdateServer.version = 1;
		UpdateServer.message = "";
		UpdateServer.dataVersions = new String[] { "1" };
		UpdateServer.answer = true;
		UpdateServer.status = 200;
		UpdateServer.reply = null;
		UpdateServer.requests.clear();
		Cocos2dxHelper.terminated = false;
		sdPath = "/sdcard" + RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";
	}

	@Test
	public void noNewerVersionFetchesTheDataFilesShowsTheMessageThenOpensTheGame() throws Exception {
		// Two data versions mean two files, data1.bin and data2.bin, and the second must come out
		// the same length as the version 7 file the server serves.
		UpdateServer.dataVersions = new String[] { "4", "7" };
		UpdateServer.message = "Server maintenance at noon";
		Activity front = Start.launch();
		assertEquals("Already the latest version", ShadowToast.getTextOfLatestToast());
		assertTrue(UpdateManager.getDownloadedBinFiles().contains("data1.bin,data2.bin,"));
		assertEquals(UpdateServer.dataFile("7").length, new File(sdPath + "data2.bin").length());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Server maintenance at noon", shadowOf(notice).getMessage());
		// The message dialog holds the game back: until its positive button is pressed the front
		// activity is not guagua.
		assertFalse(front instanceof guagua);
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Start.runApp(front) instanceof guagua);
	}

	@Test
	public void dataFileOfWrongSizeOrVersionIsFetchedAgainAndAGoodOneIsKept() throws Exception {
		UpdateServer.dataVersions = new String[] { "2", "2", "2" };
		new File(sdPath).mkdirs();
		// All three are expected at version 2: data1 has the wrong size, data2 has version 1's
		// content and data3 already matches, so only the first two are requested.
		write("data1.bin", new byte[] { 1, 2, 3 });
		write("data2.bin", UpdateServer.dataFile("1"));
		write("data3.bin", UpdateServer.dataFile("2"));
		assertTrue(Start.launch() instanceof guagua);
		String requests = UpdateServer.requests.toString();
		assertTrue(requests.contains("/update/data1.bin") && requests.contains("/update/data2.bin"));
		assertFalse(requests.contains("/update/data3.bin"));
	}

	@Test
	public void serverDownOrEmptyOrUnreadableAnswerStillOpensTheGame() throws Exception {
		UpdateServer.status = 503;
		assertTrue(Start.launch() instanceof guagua);
		// setUp is rerun by hand to restore the defaults between the three cases inside this one
		// test.
		setUp();
		UpdateServer.answer = false;
		assertTrue(Start.launch() instanceof guagua);
		setUp();
		UpdateServer.reply = "<html><body>502 Bad Gateway</body></html>";
		assertTrue(Start.launch() instanceof guagua);
	}

	@Test
	public void newerVersionUpdateDownloadsTheApkAndOpensTheInstallerOrOffersItAgain() throws Exception {
		UpdateServer.version = 2;
		byte[] apk = UpdateServer.apk;
		Start.launch();
		// A missing apk and then a half-length one must both fail and bring the same notice back,
		// which tapUpdate reports as null.
		UpdateServer.apk = null;
		assertNull(tapUpdate());
		UpdateServer.apk = Arrays.copyOf(apk, apk.length / 2);
		assertNull(tapUpdate());
		UpdateServer.apk = apk;
		Intent installer = tapUpdate();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The complete download is kept as update.apk in the files directory, as long as the
		// served apk.
		assertEquals(apk.length, new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk").length());
	}

	@Test
	public void newerVersionLaterEndsTheProcess() throws Exception {
		UpdateServer.version = 2;
		Start.launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets whatever the negative button posted run before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Cocos2dxHelper.terminated);
	}

	@Test
	public void installReportCarriesTheApkMd5AndTheChannel() throws Exception {
		Start.launch();
		mainActivity.PrecheckUrl();
		String apkMd5 = GameHelper.getFileMD5(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
		assertEquals(32, apkMd5.length());
		String report = UpdateServer.requests.get(UpdateServer.requests.size() - 1);
		assertTrue(report, report.contains("/allgames/alipay/KSH/android/check_test.php?&serial="));
		// Passing report as the assertion message prints the actual request on failure; the
		// channel values and the apk's MD5 must end it.
		assertTrue(report, report.endsWith("&channel=google&channelclass=1&apkmd5=" + apkMd5));
	}

	// Taps Update on the notice: the installer's intent, or null when the notice is offered again.
	private static Intent tapUpdate() throws Exception {
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is available. Update now?", shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// At most 200 rounds of 20 ms, about four seconds, before giving up.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			// && binds tighter than ||: done when an activity was started, or when a dialog other
			// than the tapped notice shows the same message.
			if (installer != null || shown != notice && shadowOf(notice).getMessage().equals(shadowOf(shown).getMessage())) {
				return installer;
			}
		}
		throw new AssertionError("nothing came of Update");
	}

	private void write(String name, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(sdPath + name);
		out.write(bytes);
		out.close();
	}
}
