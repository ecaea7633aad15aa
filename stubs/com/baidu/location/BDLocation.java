// Stand-in for the Baidu location SDK: one fix, taken from an Android Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location fix;

	public BDLocation(Location location) { fix = location; }
	public double getLatitude() { return fix.getLatitude(); }
	public double getLongitude() { return fix.getLongitude(); }
}
