/*
 * Shows the page named by the intent's "url" extra in a WebView with JavaScript on. The plain
 * WebViewClient keeps link clicks inside this view instead of handing them to another app, and the
 * back button closes the screen.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.ui.R;

/**
 * 网页画面：显示intent中"url"指定的页面
 */
public class Web extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wweb);
		MyApplication.getInstance().addActivity(this);

		WebView web = (WebView) findViewById(R.id.web_web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));

		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
