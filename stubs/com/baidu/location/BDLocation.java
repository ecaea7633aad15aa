// Stand-in for the Baidu location SDK: one fix, taken from an Android Location.
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	private final Location fix;

	public BDLocation(Location location) { fix = location; }
	public double getLatitude() { return fix.getLatitude(); }
	public double getLongitude() { return fix.getLongitude(); }
	public String getTime() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime())); }
}
