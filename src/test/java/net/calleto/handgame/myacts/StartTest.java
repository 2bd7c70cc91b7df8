/*
 * Robolectric tests of the start-up flow. With permissions granted, Start.launch must return the
 * game activity. With one permission refused, the start activity requests Start.PERMISSIONS, shows
 * a dialog naming the storage permission inside the app name, and either dialog button finishes
 * it.
 */
package net.calleto.handgame.myacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evtator.warship.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.Start;
import phone.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWithPermissionsGrantedEndsWithTheGameInFront() throws Exception {
		Start.phoneUp(true);
		UpdateServer.version = 1;
		assertTrue(Start.launch() instanceof guagua);
	}

	@Test
	public void deniedPermissionShowsTheDialogNamingItAndEitherButtonClosesTheStart() throws Exception {
		Start.phoneUp(false);
		int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
		// Each button gets its own freshly built activity, since the one before is already
		// finishing after its click.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			mainActivity start = Robolectric.buildActivity(mainActivity.class).setup().get();
			assertArrayEquals(Start.PERMISSIONS, shadowOf(start).getLastRequestedPermission().requestedPermissions);
			// The first permission is granted and the other two are denied; this mix must lead to
			// the storage dialog checked next.
			start.onRequestPermissionsResult(101, Start.PERMISSIONS, new int[] { granted, denied, denied });
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(String.format(start.getString(R.string.soft_premission_storage), start.getString(R.string.app_name)),
					shadowOf(dialog).getMessage());
			dialog.getButton(which).performClick();
			// Drains work the click may post to the main looper, so the finish is visible to
			// isFinishing.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(start.isFinishing());
		}
	}
}
