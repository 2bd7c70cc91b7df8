package net.calleto.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import net.calleto.handgame.myacts.guagua;

/**
 * Looks up the phone's location once for guagua.getGpsPosition: the last known location of the
 * first enabled provider that has one. When one is had, canGetLocation is true and the location
 * goes to guagua.cb_getGpsPosition; otherwise canGetLocation stays false.
 */
public class GPSTracker {
	public boolean canGetLocation = false;

	public GPSTracker(Context context, guagua activity) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				canGetLocation = true;
				activity.cb_getGpsPosition(location.getLatitude(), location.getLongitude());
				return;
			}
		}
	}
}
