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

	/** 访问应用服务器，失败时返回null */
	public static byte[] open(String path) {
		try {
			return NetworkTool.getContent(Config.appServer + path).getBytes("UTF-8");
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
