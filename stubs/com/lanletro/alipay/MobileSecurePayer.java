// Stand-in for Alipay's SDK: it always answers unpaid.
package com.lanletro.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
	// Only a test may set this; then the payment answers paid.
	public static boolean paidForTest = false;

	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		String result = "resultStatus={6001};memo={操作已经取消。};result={}";
		if (paidForTest) {
			int i = orderInfo.indexOf("&sign=");
			String content = (i < 0 ? orderInfo : orderInfo.substring(0, i)) + "&success=\"true\"";
			result = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
					+ Rsa.sign(content) + "\"}";
		}
		callback.sendMessage(callback.obtainMessage(what, result));
		return true;
	}
}
