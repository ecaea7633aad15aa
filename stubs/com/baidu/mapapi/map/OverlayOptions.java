// Stand-in for the Baidu map SDK: what to put on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay addTo(BaiduMap map);
}
