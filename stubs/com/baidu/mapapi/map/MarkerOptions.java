// Stand-in for the Baidu map SDK: a marker to put on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) { this.position = position; return this; }
	public MarkerOptions title(String title) { this.title = title; return this; }

	@Override
	Overlay addTo(BaiduMap map) {
		Marker marker = new Marker(map, position, title);
		map.markers.add(marker);
		return marker;
	}
}
