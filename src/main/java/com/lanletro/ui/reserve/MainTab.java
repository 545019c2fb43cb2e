/*
 * Builds the app's three-tab main screen once a background check finds the server reachable.
 * onCreate initializes DataManager if needed, then a worker thread applies any new data, reads a
 * flag file from the server and posts its outcome through Common.handler. A negative outcome shows
 * a dialog whose buttons both end the process; a positive one adds and styles the tabs.
 * onTabChanged restyles tab indicators, and onStart with onConfigurationChanged locks portrait
 * when the setting is off.
 */
package com.lanletro.ui.reserve;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lanletro.common.Common;
import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.account.Setting;
import com.lanletro.ui.R;
import com.lanletro.ui.account.AccountMain;
import com.lanletro.update.Config;
import com.lanletro.update.DataManager;
import com.lanletro.update.NetworkTool;

public class MainTab extends TabActivity implements
	android.widget.TabHost.OnTabChangeListener {

    TabHost th;
    TabWidget tw;
    boolean isnetopen;
    private ListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	MyApplication.getInstance().addActivity(this);
	// The shared DataManager setup runs only when not already done, so later creations of this
	// activity skip it.
	if (!DataManager.isInited()) {
	    DataManager.Init(this);
	}
	final DataManager dm = new DataManager(this);
	setContentView(R.layout.reserve_main_tabhost);
	new Thread() {
	    public void run() {
		if (dm.hasnewdata()) {
		    dm.excute();
		}
		// Reset before the check so an exception, or any reply other than "1" after trimming,
		// leaves the app treated as offline.
		isnetopen = false;
		try {
		    if (NetworkTool.getContent(
			    Config.appServer + "/update/isconnect.txt").trim()
			    .equals("1")) {
			isnetopen = true;
		    }
		} catch (Exception e) {
		}
		// Dialog and tab work is handed to Common.handler instead of being done on this worker
		// thread.
		Common.handler.post(new Runnable() {
		    public void run() {
			if (!isnetopen) {
			    Dialog noticeDialog;
			    AlertDialog.Builder builder = new AlertDialog.Builder(MainTab.this);
			    builder.setTitle("无法连接到Internet");
			    builder.setMessage("请设置网络后重新运行程序");
			    builder.setPositiveButton("设置网络 ",
				    new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					    Intent mIntent = new Intent("/");
					    ComponentName comp = new ComponentName(
						    "com.android.settings",
						    "com.android.settings.WirelessSettings");

					    // 链接Activity
					    mIntent.setComponent(comp);
					    mIntent.setAction("android.intent.action.VIEW");
					    // Opens the wireless settings screen, then finishes and kills the process,
					    // so the user must relaunch the app after enabling the network.
					    startActivityForResult(mIntent, 0);
					    finish();
					    android.os.Process.killProcess(android.os.Process
						    .myPid());
					}
				    });
			    builder.setNegativeButton("关闭程序",
				    new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					    finish();
					    android.os.Process.killProcess(android.os.Process
						    .myPid());
					}
				    });
			    noticeDialog = builder.create();
			    noticeDialog.show();
			} else {
			    // Tabs are added only in the online branch; tw stays null otherwise, so
			    // onTabChanged depends on this branch having run.
			    th = (TabHost) findViewById(android.R.id.tabhost);
			    tw = (TabWidget) findViewById(android.R.id.tabs);
			    th.addTab(th.newTabSpec("0").setIndicator(
				    getResources().getString(R.string.首页),
				    getResources().getDrawable(R.drawable.micro)).setContent(
				    new Intent(MainTab.this, Desktop.class)));
			    th.addTab(th.newTabSpec("1").setIndicator(
				    getResources().getString(R.string.我的预订),
				    getResources().getDrawable(R.drawable.profile)).setContent(
				    new Intent(MainTab.this, MyReservation.class)));
			    th.addTab(th.newTabSpec("2").setIndicator(
				    getResources().getString(R.string.我的账户),
				    getResources().getDrawable(R.drawable.more)).setContent(
				    new Intent(MainTab.this, AccountMain.class)));
			    Common.set(tw);
			    th.setOnTabChangedListener(MainTab.this);
			    // Called directly to style the first tab, since registering the listener does not
			    // invoke it.
			    onTabChanged("0");
			}
		    }
		});
	    }
	}.start();
    }

    public void onTabChanged(String tabId) {
	// Every indicator gets a 52 dp height scaled by Common.density (density 1.5 gives 78 px),
	// white title text, and the focus background only when its index equals the current tab.
	for (int i = 0; i < tw.getChildCount(); i++) {
	    View v = tw.getChildAt(i);
	    v.getLayoutParams().height = (int) (52 * Common.density);
	    TextView tv = (TextView) v.findViewById(android.R.id.title);
	    tv.setTextColor(Color.WHITE);
	    v.setBackgroundDrawable(getResources().getDrawable(
		    th.getCurrentTab() == i ? R.drawable.focus
			    : R.drawable.unfocus));
	}
    }

    @Override
    public void onStart() {
	super.onStart();
	Common.init(this);
	// Passing null applies the orientation rule at every start, not only on real configuration
	// changes.
	onConfigurationChanged(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
    	// When Setting's orientation flag is false portrait is forced; when true the requested
    	// orientation is left as it is.
    	if (!Setting.getInstance().orientation)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
}
