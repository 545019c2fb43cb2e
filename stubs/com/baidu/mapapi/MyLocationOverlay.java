// Stand-in for the Baidu map SDK (draws no map tiles).
package com.baidu.mapapi;

import android.content.Context;

// No GPS: the overlay never has a location to show.
public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableMyLocation() {
	}

	public void disableMyLocation() {
	}

	public void enableCompass() {
	}

	public void disableCompass() {
	}
}
