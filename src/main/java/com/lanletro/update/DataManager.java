/*
 * Mirrors data files from the app server's /update area into a fixed local directory. Init creates
 * that directory and marks the class as ready. hasnewdata compares the number in the server's
 * version.txt with the locally saved one. excute downloads every name listed in files.txt and
 * saves the version last, so a download that fails partway keeps the old version number and the
 * next check reports new data again.
 */
package com.lanletro.update;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 本地数据（城市、球场、球道）的下载与更新
 */
public class DataManager {
	public static final String DIR = "/sdcard/fashiongolf/localdata/";
	private static boolean inited = false;

	public static boolean isInited() {
		return inited;
	}

	public static void Init(Context context) {
		new File(DIR).mkdirs();
		inited = true;
	}

	public DataManager(Context context) {
	}

	/** 服务器发布的数据版本比已安装的新 */
	public boolean hasnewdata() {
		try {
			// Any network or number-parsing failure is reported as no new data.
			return Integer.parseInt(NetworkTool.getContent(Config.appServer + "/update/version.txt").trim()) > installedVersion();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 下载全部数据文件并记录版本 */
	public void excute() {
		try {
			String version = NetworkTool.getContent(Config.appServer + "/update/version.txt").trim();
			// Blank lines in files.txt, including a trailing newline, are skipped.
			for (String name : NetworkTool.getContent(Config.appServer + "/update/files.txt").split("\n")) {
				name = name.trim();
				if (name.length() > 0) {
					write(name, NetworkTool.getContent(Config.appServer + "/update/data/" + name));
				}
			}
			write("version.txt", version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int installedVersion() {
		try {
			FileInputStream in = new FileInputStream(DIR + "version.txt");
			byte[] buf = new byte[in.available()];
			in.read(buf);
			in.close();
			return Integer.parseInt(new String(buf, "UTF-8").trim());
		} catch (Exception e) {
			// A missing or unreadable file counts as version 0, so any positive server version
			// triggers an update.
			return 0;
		}
	}

	private void write(String name, String content) throws Exception {
		// Only the last path segment is kept; for example, "a/b.txt" is written as DIR + "b.txt".
		FileOutputStream out = new FileOutputStream(DIR + new File(name).getName());
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
