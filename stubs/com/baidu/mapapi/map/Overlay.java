// Stand-in for the Baidu map SDK: something put on a map.
package com.baidu.mapapi.map;

public abstract class Overlay {
	final BaiduMap map;

	Overlay(BaiduMap map) { this.map = map; }
	public void remove() { map.markers.remove(this); }
}
