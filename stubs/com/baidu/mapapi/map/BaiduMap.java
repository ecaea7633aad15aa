// Stand-in for the Baidu map SDK: the map; keeps its status and markers, to be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	private MapStatus status = new MapStatus(12f, null);
	final List<Marker> markers = new ArrayList<>();

	/**
	 * Ignored here; Baidu's map changes what it draws.
	 */
	public void setMapType(int type) { }
	public void setTrafficEnabled(boolean enabled) { }
	public void setMapStatus(MapStatusUpdate update) { status = update.applyTo(status); }

	/** Moves at once: nothing is drawn, so there is nothing to animate. */
	public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }
	public MapStatus getMapStatus() { return status; }
	public Overlay addOverlay(OverlayOptions options) { return options.addTo(this); }
	public List<Marker> getMarkers() { return new ArrayList<>(markers); }
}
