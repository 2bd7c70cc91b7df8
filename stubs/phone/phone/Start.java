/*
 * The start: the phone's part under Robolectric, and no more. It starts the stand-in servers,
 * makes the stand-in billing service bindable, mounts storage, grants the permissions the app
 * asks for, launches mainActivity and lets the app run, printing the dialogs, toasts, the
 * activity in front and what reaches Lua. It ends once guagua is in front (or nothing more
 * happens). Run: mvn -B -q test -Dtest=Start (see README.md).
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import java.nio.file.Files;
import java.nio.file.Paths;

import net.calleto.handgame.myacts.guagua;
import net.calleto.handgame.myacts.mainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Start {
	public static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS };
	private static Dialog shownDialog;
	private static int shownToasts;

	@Test
	public void run() throws Exception {
		phoneUp(true);
		launch();
	}

	/** The phone: servers, store, storage, and (when asked) the start's permissions granted. */
	public static void phoneUp(boolean grantPermissions) throws Exception {
		Servers.start();
		// The install report's host (mainActivity.PrecheckUrl) is reached through this machine.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + Servers.PORT);
		Application app = RuntimeEnvironment.getApplication();
		BillingService.install(app);
		UpdateServer.apk = Files.readAllBytes(Paths.get(app.getApplicationInfo().sourceDir));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A phone names its networks and has an accelerometer; Robolectric's has neither.
		for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		if (grantPermissions) {
			shadowOf(app).grantPermissions(PERMISSIONS);
		}
		guagua.actInstance = null;
		shownDialog = null;
		shownToasts = 0;
	}

	public static Activity launch() throws Exception {
		return runApp(Robolectric.buildActivity(mainActivity.class).setup().get());
	}

	/**
	 * Idles the main looper while background work goes on, opens each activity the app starts,
	 * and returns the one in front once guagua is up or nothing has happened for five seconds.
	 */
	public static Activity runApp(Activity front) throws Exception {
		System.out.println("in front: " + front.getClass().getSimpleName());
		Application app = RuntimeEnvironment.getApplication();
		long quietSince = System.currentTimeMillis();
		while (!(front instanceof guagua) && System.currentTimeMillis() - quietSince < 5000) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean happened = printShown();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				happened = true;
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
					System.out.println("in front: " + front.getClass().getSimpleName());
				} else {
					System.out.println("started: " + next);
				}
			}
			if (happened) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		printShown();
		return front;
	}

	private static boolean printShown() {
		boolean happened = false;
		if (ShadowToast.shownToastCount() > shownToasts) {
			shownToasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			happened = true;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != shownDialog) {
			shownDialog = dialog;
			happened = true;
			StringBuilder text = new StringBuilder("dialog: ");
			if (dialog instanceof AlertDialog) {
				text.append(shadowOf((AlertDialog) dialog).getTitle()).append(" | ").append(shadowOf((AlertDialog) dialog).getMessage());
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getText().length() > 0) {
						text.append(" [").append(button.getText()).append("]");
					}
				}
			}
			System.out.println(text);
		}
		return happened;
	}
}
