// Stand-in for the Baidu map SDK (draws no map tiles).
package com.baidu.mapapi;

public class MKEvent {
	public static final int ERROR_NETWORK_CONNECT = 2;
	public static final int ERROR_PERMISSION_DENIED = 300;
}
