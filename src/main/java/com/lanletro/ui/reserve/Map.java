/*
 * Shows a reserve map screen with a wait dialog while a worker thread looks up the header buttons.
 * The thread then messages a handler, which attaches the button listeners on the main thread and
 * closes the dialog.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lanletro.ui.R;

public class Map extends Activity {
	// 页面零件变量
	private ProgressDialog progressDialog = null;
	private Handler handler;
	// header部分
	private Button head_back; // 后退
	private Button head_desktop; // 首页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_map);
		// Must run before the thread starts, because it creates the handler the thread sends to.
		RunProgressDialog(); // 显示稍等

		new Thread() {
			@Override
			public void run() {

				try {
					InitVariable(); // 初始化画面零件变量
					Message msg = new Message();
					msg.what = 1;
					// If InitVariable throws, no message is sent, so listeners are never set and
					// the dialog stays open.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 画面零件变量的初期化
	 */
	private void InitVariable() {
		head_desktop = (Button) findViewById(R.id.head_desktop);
		head_back = (Button) findViewById(R.id.head_back);
	}

	/**
	 * 执行动作函数
	 */
	private void InitActivity() {
		// header部分
		// 桌面画面
		head_desktop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Map.this, MainTab.class);
				// If MainTab is already in the task, the activities above it are closed instead of
				// a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// 后退
		head_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Progress画面的表示
	 */
	private void RunProgressDialog() {
		// Built on the main thread, so handleMessage runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					InitActivity(); // 画面零件动作设定
					break;
				}

				// Any message, not just 1, closes the dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// 稍等画面表示
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources()
					.getString(R.string.请稍等));
		}
		if (!progressDialog.isShowing())
			progressDialog.show();
	}
}
