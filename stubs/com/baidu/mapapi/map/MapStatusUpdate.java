// Stand-in for the Baidu map SDK: a change of zoom or centre (null keeps it).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final Float zoom;
	private final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target) { this.zoom = zoom; this.target = target; }
	MapStatus applyTo(MapStatus status) { return new MapStatus(zoom != null ? zoom : status.zoom, target != null ? target : status.target); }
}
