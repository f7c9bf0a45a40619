package com.veldarel.pn.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationManagerUtils {

	/**
	 * Asks every enabled provider but the passive one for a single fix and hands each fix to the
	 * callback on the main thread. Returns false when no such provider is enabled.
	 */
	public static boolean RequestLocationUpdate(Context context,
			final OnLocationChangedInterface callback) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// One listener serves every provider, so the callback may run once for each provider that
		// delivers a fix.
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				callback.callBackFun(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		boolean requested = false;
		for (String provider : manager.getProviders(true)) {
			// The passive provider only passes on fixes that other requests produce, so it gets no
			// request of its own.
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				// The main looper makes the callback run on the main thread, whichever thread
				// calls this.
				manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
				requested = true;
			}
		}
		return requested;
	}
}
