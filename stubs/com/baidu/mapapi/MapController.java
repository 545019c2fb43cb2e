// Stand-in for the Baidu map SDK (draws no map tiles).
package com.baidu.mapapi;

public class MapController {
	public void setCenter(GeoPoint point) {
	}
}
