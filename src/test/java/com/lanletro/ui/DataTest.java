/*
 * Checks when the local data files in DataManager.DIR get installed: at MainTab start after the
 * directory is emptied, not when only the city list is missing, and again from the account menu.
 * It also checks the no-Internet dialog shown once the stub server is stopped. The static mainTab
 * helper is reused by BrowseTest and LauncherTest.
 */
package com.lanletro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.lanletro.Host;
import com.lanletro.entity.account.Setting;
import com.lanletro.stub.StubServer;
import com.lanletro.ui.account.AccountMain;
import com.lanletro.ui.reserve.MainTab;
import com.lanletro.update.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	@Before
	public void setUp() {
		Host.start();
	}

	static void deleteData() {
		// Removes every file in the directory, so the next install has to write all of them.
		for (File f : new File(DataManager.DIR).listFiles())
			f.delete();
		assertFalse(new File(DataManager.DIR, "Citylist_0.xml").exists());
	}

	static void assertDataInstalled() throws Exception {
		assertTrue(new File(DataManager.DIR, "Citylist_0.xml").exists());
		assertTrue(new File(DataManager.DIR, "GetCourseList_0101_0.xml").exists());
		// An install writes the version "1" next to the two XML files.
		assertEquals("1", Files.readString(new File(DataManager.DIR, "version.txt").toPath()).trim());
	}

	/** Starts MainTab and waits for its network check to end in its tabs or its no-Internet dialog. */
	static MainTab mainTab(Intent i) {
		MainTab tab = Robolectric.buildActivity(MainTab.class, i).setup().get();
		// Either outcome ends the wait, so the helper returns both when the tabs are built and
		// when the no-Internet dialog appears instead.
		Host.waitFor(() -> shadowOf((TabHost) tab.findViewById(android.R.id.tabhost)).getSpecByTag("0") != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		return tab;
	}

	@Test
	public void mainTabInstallsMissingData() throws Exception {
		deleteData();
		mainTab(null);
		assertDataInstalled();
	}

	@Test
	public void mainTabKeepsDataOfTheServersVersion() {
		// With the rest of the data left in place, removing only the city list does not make
		// MainTab install it again.
		new File(DataManager.DIR, "Citylist_0.xml").delete();
		mainTab(null);
		assertFalse(new File(DataManager.DIR, "Citylist_0.xml").exists());
	}

	@Test
	public void mainTabWithoutServerSaysNoInternet() {
		StubServer.stop();
		mainTab(null);
		assertEquals("无法连接到Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void accountMenuUpdatesData() throws Exception {
		Setting s = Setting.getInstance();
		// A member id and login are saved through set() so that AccountMain loads its menu.
		s.member = 5002;
		s.name = "13800000002";
		s.password = "654321";
		s.set();
		AccountMain main = Robolectric.buildActivity(AccountMain.class).setup().get();
		Host.waitFor(() -> main.getListAdapter() != null);
		deleteData();
		// The data was deleted after the menu loaded, so any files found next come from this click
		// on menu item 2.
		shadowOf(main.getListView()).performItemClick(2);
		assertDataInstalled();
	}
}
