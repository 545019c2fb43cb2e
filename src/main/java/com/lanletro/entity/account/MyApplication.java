/*
 * Lazily created singleton that records started activities, so exit can finish every one of them
 * and then empty the list. addActivity first drops entries that are already finishing, so the list
 * does not keep closed screens.
 */
package com.lanletro.entity.account;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 记录已打开的画面，退出时全部关闭
 */
public class MyApplication {
	private static MyApplication instance;
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		for (Iterator<Activity> i = activities.iterator(); i.hasNext();)
			if (i.next().isFinishing())
				i.remove();
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
