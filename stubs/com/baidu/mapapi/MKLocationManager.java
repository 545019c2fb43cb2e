// Stand-in for the Baidu map SDK (draws no map tiles).
package com.baidu.mapapi;

public class MKLocationManager {
	private LocationListener mListener;

	public void requestLocationUpdates(LocationListener listener) {
		mListener = listener;
	}

	public void removeUpdates(LocationListener listener) {
		if (mListener == listener)
			mListener = null;
	}
}
