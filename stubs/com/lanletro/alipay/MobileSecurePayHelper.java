// Stand-in for Alipay's SDK: it always answers unpaid.
package com.lanletro.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	// The stand-in stands for the installed Alipay service.
	public boolean detectMobile_sp() {
		return true;
	}
}
