// Stand-in for the Baidu location SDK: while started, hands each Android GPS fix to its listeners.
package com.baidu.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final LocationListener gps = location -> {
		for (BDLocationListener listener : listeners) {
			// Passes raw GPS coordinates unchanged; the real SDK returns the coordinate type set
			// through LocationClientOption.
			listener.onReceiveLocation(new BDLocation(location));
		}
	};
	private boolean started;

	public LocationClient(Context context) { manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); }
	public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }
	public boolean isStarted() { return started; }

	public void start() {
		if (!started) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
			started = true;
		}
	}

	public void stop() {
		manager.removeUpdates(gps);
		started = false;
	}
}
