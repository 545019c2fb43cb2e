/*
 * Application entry point that calls Common.init with itself when the process starts. Its nested
 * listener shows a long toast for a map SDK network connection error or a refused licence key and
 * ignores every other code.
 */
package com.lanletro.ui.map;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKEvent;
import com.baidu.mapapi.MKGeneralListener;
import com.lanletro.common.Common;

public class BMapApiApp extends Application {
	public BMapManager mBMapMan = null;
	// No key: the map SDK's licence check refuses it.
	public String mStrKey = "";

	@Override
	public void onCreate() {
		super.onCreate();
		Common.init(this);
	}

	public static class MyGeneralListener implements MKGeneralListener {
		public void onGetNetworkState(int iError) {
			if (iError == MKEvent.ERROR_NETWORK_CONNECT)
				Toast.makeText(Common.context, "您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		public void onGetPermissionState(int iError) {
			if (iError == MKEvent.ERROR_PERMISSION_DENIED)
				Toast.makeText(Common.context, "地图授权Key验证失败", Toast.LENGTH_LONG).show();
		}
	}
}
