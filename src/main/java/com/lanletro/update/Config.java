/*
 * Holds the two server base addresses, each of which can be overridden by a Java system property.
 * Also reads the app's version name, giving an empty string if the package lookup fails.
 */
package com.lanletro.update;

import android.content.Context;

/**
 * 服务器地址与版本信息
 */
public class Config {
	// 订场服务器与应用服务器，可由系统属性指定
	public static final String bookingServer = System.getProperty("lanletro.booking.server", "http://www.tee-booking.example");
	public static final String appServer = System.getProperty("lanletro.app.server", "http://203.0.113.10");

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
