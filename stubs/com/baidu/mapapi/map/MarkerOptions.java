// Stand-in for the Baidu map SDK: a marker to put on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	/**
	 * Both ignored, unlike Baidu's.
	 */
	public MarkerOptions position(LatLng position) { return this; }
	public MarkerOptions title(String title) { return this; }

	@Override
	Overlay addTo(BaiduMap map) {
		Marker marker = new Marker(map);
		map.markers.add(marker);
		return marker;
	}
}
