/*
 * Process-wide statics and small helpers. init must run first: it fills in the application
 * context, the screen density and a main-looper handler that other classes read. open calls the
 * app server and returns the reply as UTF-8 bytes, or null on any failure. enc URL-encodes a value
 * as UTF-8 and returns it unchanged if encoding throws.
 */
package com.lanletro.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TabWidget;

import com.lanletro.update.Config;
import com.lanletro.update.NetworkTool;

import java.net.URLEncoder;

/**
 * 全局公用变量与方法
 */
public class Common {
	public static float density = 1;
	public static Handler handler;
	public static Context context; // 应用Context，供Setting和Account读写本地数据

	public static void init(Context c) {
		context = c.getApplicationContext();
		density = c.getResources().getDisplayMetrics().density;
		handler = new Handler(Looper.getMainLooper());
	}

	/** 访问应用服务器，path中?后的参数（含密码）以表单POST发送，不放在URL里；失败时返回null */
	public static byte[] open(String path) {
		try {
			// For "/a.jsp?x=1&y=2" the URL becomes appServer + "/a.jsp" and "x=1&y=2" is sent as
			// the POST body; without a '?' the whole path is fetched with a plain GET.
			int i = path.indexOf('?');
			return NetworkTool.getContent(Config.appServer + (i < 0 ? path : path.substring(0, i)), i < 0 ? null : path.substring(i + 1)).getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** 标签栏：去掉分隔线 */
	public static void set(TabWidget tw) {
		tw.setStripEnabled(false);
	}
}
