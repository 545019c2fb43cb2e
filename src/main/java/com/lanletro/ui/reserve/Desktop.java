/*
 * Home screen. onCreate shows a progress dialog and loads the news items on a background thread.
 * That thread then sends message 1 to a main-thread handler, which fills the news list and wires
 * three buttons to the court list, search and map screens. RunProgressDialog must run before the
 * thread starts because it creates the handler the thread sends to.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;
import com.lanletro.ui.map.ReserveMapMain;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页：最新资讯，以及球场列表、查找、地图的入口
 */
public class Desktop extends Activity {
	private ProgressDialog progressDialog;
	private Handler handler;
	private ListView newslist;
	private ArrayList<ReserveConnectServer.NewsData> newsData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_desktop);
		MyApplication.getInstance().addActivity(this);

		// Must come before the thread starts: it creates handler, which the thread uses to report
		// that loading is done.
		RunProgressDialog();
		new Thread() {
			public void run() {
				try {
					InitVariable();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs on the background thread; the ListView is only looked up here, and its adapter is set
	 * later on the main thread.
	 */
	private void InitVariable() {
		newslist = (ListView) findViewById(R.id.newslist1);
		newsData = ReserveConnectServer.getNewsData(this);
	}

	/**
	 * Runs on the main thread once newsData is loaded. Each news item becomes a map with keys
	 * "subject" and "issuetime", which SimpleAdapter binds to the row TextViews of the same ids.
	 */
	private void InitActivity() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (ReserveConnectServer.NewsData news : newsData) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("subject", news.subject);
			hashMap.put("issuetime", news.issuetime);
			list.add(hashMap);
		}
		newslist.setAdapter(new SimpleAdapter(this, list, R.layout.main_desktop_newslist,
				new String[] { "subject", "issuetime" }, new int[] { R.id.subject, R.id.issuetime }));

		// 球场列表、查找、地图
		int[] buttons = { R.id.reserve, R.id.search, R.id.map };
		// screens[i] is opened by buttons[i], so both arrays must keep the same length and order.
		final Class<?>[] screens = { MainList.class, Search.class, ReserveMapMain.class };
		for (int i = 0; i < buttons.length; i++) {
			// Copied into a final local so that each listener captures its own screen class.
			final Class<?> screen = screens[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Desktop.this, screen));
				}
			});
		}
	}

	private void RunProgressDialog() {
		// Created on the main thread with no Looper argument, so it runs on the main looper and
		// handleMessage may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					InitActivity();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		// One dialog per screen; it is created once and shown only if it is not already up.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.请稍等));
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
