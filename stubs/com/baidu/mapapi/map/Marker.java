// Stand-in for the Baidu map SDK: a marker on the map.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
	Marker(BaiduMap map) {
		super(map);
	}
}
