/*
 * Shows a titleless portrait splash layout, initialises Common, and starts a background thread
 * that waits about two seconds before posting a task through Common.handler to open MainTab and
 * finish this activity. Portrait is reapplied on each start and configuration change unless the
 * orientation setting is true.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.lanletro.common.Common;
import com.lanletro.entity.account.Setting;
import com.lanletro.ui.R;

public class Launcher extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.wlauncher);
		mContext = this;
		Common.init(this);

		new Thread() {
			@Override
			public void run() {
				long lo = System.currentTimeMillis();
				try {

		          	// Subtracts the elapsed time from 2000 ms; since lo was read just before, the
		          	// sleep lasts close to two seconds, and a remainder of zero or less skips it.
		          	lo = 2000 - (System.currentTimeMillis() - lo);
					if (lo > 0) Thread.sleep(lo);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				Common.handler.post(new Runnable(){
					public void run() {
						startActivity(new Intent(Launcher.this, MainTab.class));
						// Finishing removes the splash, so going back from MainTab does not return
						// here.
						Launcher.this.finish();
					}
				});
			}
		}.start();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		onConfigurationChanged(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(!Setting.getInstance().orientation)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	

    @SuppressWarnings("unused")
	private Context mContext;
}
