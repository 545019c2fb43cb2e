/*
 * Shows an about screen without a title bar, displaying the app version from Config prefixed with
 * "V", and registers itself with the shared MyApplication. Header buttons either close it or close
 * it and open MainTab. Unless Setting's orientation flag is set, the screen is locked to portrait,
 * checked on start and on each configuration change.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.account.Setting;
import com.lanletro.ui.R;
import com.lanletro.update.Config;

public class About extends Activity implements OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wabout);
		MyApplication mMyApplication = MyApplication.getInstance();
		mMyApplication.addActivity(this);
		
		TextView tv = (TextView)findViewById(R.id.textView2);
		// A version name of 1.2, for example, shows as "V1.2".
		tv.setText("V"+Config.getVerName(About.this));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_desktop:
			About.this.finish();
			startActivity(new Intent(About.this, MainTab.class));
			break;
		case R.id.head_back:
			About.this.finish();
			break;
		}

	}

	public void onStart() {
		super.onStart();
		// Passing null runs the same orientation check at start-up, before any configuration
		// change arrives.
		this.onConfigurationChanged(null);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A false flag means rotation is not allowed, so portrait is forced.
		if (!Setting.getInstance().orientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
