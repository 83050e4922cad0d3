/*
 * Asks the system LocationManager for position updates and hands each fix's latitude and longitude
 * to the OnResultListenner. Callers set the provider with setLocationOption, then call
 * startLocation, and stopLocation when done.
 */
package com.elridex.music.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 定位：从网络定位取一次粗略位置交给监听者
 */
public class LocationInfo implements LocationListener {
	private final LocationManager locationManager;
	private final OnResultListenner listenner;
	private String provider;

	public interface OnResultListenner {
		void onResult(double latitude, double longitude);
	}

	public LocationInfo(Context context, OnResultListenner listenner) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listenner = listenner;
	}

	/**
	 * Has to run before startLocation; until then provider is null.
	 */
	public void setLocationOption() {
		provider = LocationManager.NETWORK_PROVIDER;
	}

	/**
	 * 没有定位权限或定位服务时不定位
	 */
	public void startLocation() {
		try {
			// Zero minimum time and distance request every update, and the main looper delivers
			// the callbacks on the UI thread. With no permission or a null provider the call
			// throws, which is caught below, so no result ever arrives.
			locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void stopLocation() {
		locationManager.removeUpdates(this);
	}

	/**
	 * Runs for every fix until stopLocation removes this listener, not just for the first.
	 */
	public void onLocationChanged(Location location) {
		listenner.onResult(location.getLatitude(), location.getLongitude());
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
