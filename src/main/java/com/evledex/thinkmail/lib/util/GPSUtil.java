/*
 * Tracks the device position in static state. getLocationByAGPS picks the best enabled provider
 * for fine accuracy and low power, fills mLocation from its last known fix, then registers
 * locationListener for updates every 2000 ms or 10 m. Each new fix rewrites mLocation as
 * "latitude,longitude", and a disabled provider resets it to empty. removeAGPSLocation unregisters
 * the listener and does nothing before the manager exists.
 */
package com.evledex.thinkmail.lib.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GPSUtil {

	private static LocationManager locationManager;
	private static String provider;
	private static Location location;
	
	public static String mLocation = "";

	public static void getLocationByAGPS(Context context) {

		// The manager is fetched once from the first context passed in and reused on later calls.
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// The true flag limits the choice to enabled providers; null means none fits, and
		// mLocation is then left empty.
		provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			mLocation = "";
			return;
		}

		location = locationManager.getLastKnownLocation(provider);
		
		// getLastKnownLocation can return null, which getLocation turns into an empty string.
		mLocation = getLocation(location);

		locationManager.requestLocationUpdates(provider, 2000, 10, locationListener);

	}
	
	static LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			mLocation = getLocation(location);
		}

		public void onProviderDisabled(String provider) {
			mLocation = getLocation(null);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};
	
	private static String getLocation(Location location) {
		
		// Only latitude and longitude reach the result; e.g. 31.2 and 121.5 give "31.2,121.5", and
		// a null location gives "".
		String mLocation = "";
		
		if (location != null) {
			
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			float speed = location.getSpeed();
			float ac = location.getAccuracy();
			double altitude = location.getAltitude();
			float bearing = location.getBearing();
			long time = location.getTime();
			
			mLocation = latitude + "," + longitude;
		}
		
		return mLocation;
	}
	
	public static void removeAGPSLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
}
