// Stand-in for Alipay's SDK: it always answers unpaid.
package com.lanletro.alipay;

public class ResultChecker {
	private final String mResult;

	public ResultChecker(String result) {
		mResult = result;
	}

	// "1" when result={...} carries sign="..." matching its content, else "0".
	public String checkSign() {
		int start = mResult.indexOf(";result={");
		int sign = mResult.indexOf("&sign=\"", start);
		if (start < 0 || sign < 0)
			return "0";
		int end = mResult.indexOf('"', sign + 7);
		if (end < 0)
			return "0";
		String content = mResult.substring(start + 9, sign);
		int type = content.indexOf("&sign_type=");
		if (type >= 0)
			content = content.substring(0, type);
		return Rsa.sign(content).equals(mResult.substring(sign + 7, end)) ? "1" : "0";
	}
}
