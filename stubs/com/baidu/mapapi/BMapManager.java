// Stand-in for the Baidu map SDK (draws no map tiles).
package com.baidu.mapapi;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	private final MKLocationManager mLocationManager = new MKLocationManager();

	public BMapManager(Application app) {
	}

	// The licence server always refuses the key.
	public boolean init(String key, final MKGeneralListener listener) {
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(() -> listener.onGetPermissionState(MKEvent.ERROR_PERMISSION_DENIED));
		return false;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
