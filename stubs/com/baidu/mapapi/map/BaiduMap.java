// Stand-in for the Baidu map SDK: the map; keeps what it is told, to be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean traffic;
	private MapStatus status = new MapStatus(12f, null);
	final List<Marker> markers = new ArrayList<>();

	public void setMapType(int type) { mapType = type; }
	public int getMapType() { return mapType; }
	public void setTrafficEnabled(boolean enabled) { traffic = enabled; }
	public boolean isTrafficEnabled() { return traffic; }
	public void setMapStatus(MapStatusUpdate update) { status = update.applyTo(status); }

	/** Moves at once: nothing is drawn, so there is nothing to animate. */
	public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }
	public MapStatus getMapStatus() { return status; }
	public Overlay addOverlay(OverlayOptions options) { return options.addTo(this); }
	public List<Marker> getMarkers() { return new ArrayList<>(markers); }
}
