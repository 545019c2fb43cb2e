/*
 * Follows the app's start from Launcher to MainTab, then checks the labels of MainTab's tabs,
 * whose tags are "0", "1" and "2".
 */
package com.lanletro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.lanletro.Host;
import com.lanletro.ui.reserve.Launcher;
import com.lanletro.ui.reserve.MainTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void setUp() {
		Host.start();
	}

	@Test
	public void launcherLeadsToMainTabWithItsThreeTabs() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Thread.sleep(2100);
		Host.waitFor(() -> launcher.isFinishing());
		// The intent Launcher started is handed to MainTab, so the tabs are built as they would be
		// after a real launch.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), next.getComponent().getClassName());

		MainTab tab = DataTest.mainTab(next);
		// Robolectric's TabHost keeps the tab specs instead of filling the TabWidget
		ShadowTabHost tabHost = shadowOf((TabHost) tab.findViewById(android.R.id.tabhost));
		String[] labels = { "首页", "我的预订", "我的账户" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], shadowOf(tabHost.getSpecByTag(String.valueOf(i))).getIndicatorLabel());
		}
	}
}
