/*
 * Robolectric tests of the admin's court management. The first test goes from AccountMain's 球场管理
 * item to the court list and to one court's price list. It shares a day's price, changes that
 * day's places and price, sees the change in PriceDetail, and sees a change fail after StubServer
 * stops. A second test opens the court list without login, checks that it is empty, and checks
 * that it removes its location listener when destroyed. Helpers come from BookingTest.
 */
package com.lanletro.ui;

import static com.lanletro.ui.BookingTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.lanletro.Host;
import com.lanletro.stub.StubServer;
import com.lanletro.ui.account.AccountMain;
import com.lanletro.ui.reserve.AdminCourtList;
import com.lanletro.ui.reserve.AdminPriceList;
import com.lanletro.ui.reserve.PriceDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {
	@Before
	public void setUp() {
		Host.start();
	}

	/** Clicks 修改 on the list's row for today+1, fills the dialog and confirms it. */
	static void change(AdminPriceList a, String people, String price) {
		// Row 1 is the day after today.
		Button b = row(a, 1).findViewById(R.id.buttonReserve);
		assertEquals("修改", b.getText().toString());
		b.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.editTextAdminPeople)).setText(people);
		((EditText) d.findViewById(R.id.editTextAdminPrice)).setText(price);
		// The positive button sends the change, and idling the looper delivers what the click
		// posted.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adminChangesPlacesAndPriceOfADay() {
		login();
		AccountMain acc = open(AccountMain.class, null);
		// Item 6 is 球场管理, which appears only for the admin.
		shadowOf(acc.getListView()).performItemClick(6);
		AdminCourtList courts = open(AdminCourtList.class, next(acc, AdminCourtList.class));
		assertEquals("北京国际高尔夫俱乐部\n￥380\n暂无\n", Host.texts(row(courts, 0)));
		shadowOf(courts.getListView()).performItemClick(0);
		Intent i = next(courts, AdminPriceList.class);
		// extras joins the values with '|' after each one.
		assertEquals("北京国际高尔夫俱乐部|1001|", extras(i, "golfCourtName", "golfCourtID"));
		AdminPriceList a = open(AdminPriceList.class, i);
		row(a, 1).findViewById(R.id.buttonShare).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		// Sharing wraps ACTION_SEND in a chooser titled 分享.
		assertEquals(Intent.ACTION_CHOOSER + " 分享", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TITLE));
		share = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("北京国际高尔夫俱乐部 " + day(1) + " ￥380", share.getStringExtra(Intent.EXTRA_TEXT));

		change(a, "2", "");
		// An empty price is refused with a toast after a single idle, so no waiting is needed.
		assertEquals("请填写完整信息", toast());
		change(a, "2", "300");
		Host.waitFor(() -> "修改已成功".equals(toast()));
		// Removing the button labels leaves the row's indented date and its new price.
		assertEquals("    " + day(1) + "\n￥300\n", Host.texts(row(a, 1)).replace("修改\n分享\n", ""));
		PriceDetail d = detail(day(1));
		// Each of that day's 20 slots now shows ￥300 and 2 places.
		for (int k = 1; k <= 20; k++)
			assertEquals("￥300 2", text(d, "textViewPrice" + k) + " " + text(d, "textViewNumber" + k));

		StubServer.stop();
		// With the server stopped, the change request fails and the list reports 修改失败.
		change(a, "2", "250");
		Host.waitFor(() -> "修改失败".equals(toast()));
	}

	@Test
	public void courtListWithoutLoginIsEmptyAndStopsLocationUpdatesWhenClosed() {
		ActivityController<AdminCourtList> c = Robolectric.buildActivity(AdminCourtList.class).setup();
		// Waits until the load's progress dialog closes.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, c.get().getListAdapter().getCount());
		ShadowLocationManager lm = shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE));
		// One location listener is registered while the screen is open, and none remain after
		// destroy.
		assertEquals(1, lm.getLocationUpdateListeners().size());
		c.pause().stop().destroy();
		assertEquals(0, lm.getLocationUpdateListeners().size());
	}
}
