/*
 * Robolectric tests of booking. They cover PriceDetail's twenty half-hour slots from 6:00; the
 * reservation form and its total; placing orders, including one the server refuses because the
 * slot filled meanwhile; paying with MobileSecurePayer.paidForTest off and on; and MyReservation's
 * current and past lists, expanding rows and cancelling. Every test begins with Host.start. The
 * static helpers are shared with AdminTest: they open screens by intent, wait for the progress
 * dialog to close, and find views by id name.
 */
package com.lanletro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanletro.Host;
import com.lanletro.alipay.MobileSecurePayer;
import com.lanletro.entity.account.Setting;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.stub.StubServer;
import com.lanletro.ui.reserve.Login;
import com.lanletro.ui.reserve.MainTab;
import com.lanletro.ui.reserve.MyReservation;
import com.lanletro.ui.reserve.PriceDetail;
import com.lanletro.ui.reserve.PriceReservation;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	@Before
	public void setUp() {
		Host.start();
	}

	@After
	public void tearDown() {
		// Resets the payment flag so that a paid result does not carry into later tests.
		MobileSecurePayer.paidForTest = false;
	}

	static String day(int n) {
		// ISO date n days from today (yyyy-MM-dd), so day(1) is tomorrow and day(-10) is ten days
		// ago.
		return LocalDate.now().plusDays(n).toString();
	}

	static void login() {
		Setting s = Setting.getInstance();
		// Member 5001 is the account whose name and mobile appear in the reservation extras below.
		s.member = 5001;
		s.name = "13800000001";
		s.password = "123456";
		s.set();
	}

	/** Starts a screen and waits until its background load is shown (its progress dialog closed). */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		// The latest dialog is taken to be the screen's progress dialog; the wait ends once it is
		// dismissed.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static View v(Activity a, String id) {
		// Resolves an id from its resource name in package com.lanletro.ui; for example,
		// "textViewPrice3".
		return a.findViewById(a.getResources().getIdentifier(id, "id", "com.lanletro.ui"));
	}

	static String text(Activity a, String id) {
		return ((TextView) v(a, id)).getText().toString();
	}

	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * For example, "golfCourtName" and "golfCourtID" give "北京国际高尔夫俱乐部|1001|".
	 */
	static String extras(Intent i, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys)
			sb.append(i.getExtras().get(k)).append('|');
		return sb.toString();
	}

	static PriceDetail detail(String date) {
		return open(PriceDetail.class, new Intent().putExtra("golfCourtName", "北京国际高尔夫俱乐部")
				.putExtra("golfCourtID", "1001").putExtra("courtDate", date));
	}

	static View row(ListActivity a, int i) {
		// Builds the row directly from the adapter without a convertView, so it reflects the
		// adapter's current data.
		return a.getListAdapter().getView(i, null, a.getListView());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps and waits while the screen shows its 请稍等 dialog, which must be up right after the tap. */
	static void tapAndWait(Activity a, String id) {
		v(a, id).performClick();
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog must be showing 请稍等 right after the tap; then the helper waits for it to
		// close.
		assertTrue(d.isShowing() && a.getString(R.string.请稍等).equals(shadowOf(d).getMessage().toString()));
		Host.waitFor(() -> !d.isShowing());
	}

	@Test
	public void priceDetailShowsSlotsDisablesFullAndPastOnesAndStartsReservation() {
		PriceDetail a = detail(day(1));
		// Slot 1 (6:00) and slot 3 (7:00) each have 4 places; 6:00 costs ￥380 and is drawn red,
		// while 7:00 costs ￥440 and is not.
		assertEquals("￥380|4|￥440|4", text(a, "textViewPrice1") + "|" + text(a, "textViewNumber1") + "|"
				+ text(a, "textViewPrice3") + "|" + text(a, "textViewNumber3"));
		assertEquals(Color.RED, ((TextView) v(a, "textViewPrice1")).getCurrentTextColor());
		assertNotEquals(Color.RED, ((TextView) v(a, "textViewPrice3")).getCurrentTextColor());
		v(a, "linearLayoutPrice1").performClick();
		// Without login, a slot click shows a toast and opens Login instead of the form.
		assertEquals("请先登录", toast());
		next(a, Login.class);

		login();
		v(a, "linearLayoutPrice1").performClick();
		Intent i = next(a, PriceReservation.class);
		// Slot 1 passes time 6:00 with index 0, the member's name and mobile, and its 4 free
		// places.
		assertEquals("北京国际高尔夫俱乐部|1001|" + day(1) + "|6:00|0|王先生|13800000001|4|", extras(i, "golfCourtName",
				"golfCourtID", "courtDate", "reserveTime", "reserveTimeNum", "userName", "mobilePhone", "peopleNumber"));
		// priceList is indexed by slot, so index 2 (7:00) holds 440.
		assertEquals(440, i.getDoubleArrayExtra("priceList")[2], 0);

		// Every slot on day 4 is expected to be disabled.
		PriceDetail full = detail(day(4));
		PriceDetail today = detail(day(0));
		StubServer.stop(); // no slots without an answer, none without a court or date
		PriceDetail[] none = { detail(day(1)), open(PriceDetail.class, new Intent()) };
		LocalTime now = LocalTime.now();
		for (int k = 0; k < 20; k++) {
			assertFalse(v(full, "linearLayoutPrice" + (k + 1)).isEnabled());
			assertFalse(v(none[0], "linearLayoutPrice" + (k + 1)).isEnabled() || v(none[1], "linearLayoutPrice" + (k + 1)).isEnabled());
			// Slot k+1 starts at 6:00 plus k half hours; for example, k = 5 gives 8:30.
			LocalTime t = LocalTime.of(6 + k / 2, k % 2 * 30);
			// Slots within a minute of now are skipped; for today, only slots after now are
			// enabled.
			if (Math.abs(Duration.between(now, t).getSeconds()) > 60)
				assertEquals(t.isAfter(now), v(today, "linearLayoutPrice" + (k + 1)).isEnabled());
		}
	}

	@Test
	public void reservationShowsDayPartAndTotalAndPlacesOnlyCompleteOrders() {
		login();
		PriceDetail d = detail(day(1));
		// Slots 10, 11, 14 and 15 are 10:30, 11:00, 12:30 and 13:00, one for each of the four
		// day-part labels.
		int[] slot = { 10, 11, 14, 15 };
		String[] when = { "上午10:30", "中午11:00", "中午12:30", "下午13:00" };
		PriceReservation[] r = new PriceReservation[4];
		for (int k = 0; k < 4; k++) {
			v(d, "linearLayoutPrice" + slot[k]).performClick();
			r[k] = open(PriceReservation.class, next(d, PriceReservation.class));
			assertEquals(day(1) + "  " + when[k], text(r[k], "textViewDate"));
		}
		((EditText) v(r[0], "editTextName")).setText("");
		// An empty name blocks the order with a toast, and no screen is started.
		v(r[0], "buttonConfirm").performClick();
		assertEquals("请填写完整信息", toast());
		assertNull(shadowOf(r[0]).getNextStartedActivity());

		PriceReservation p = r[1];
		((Spinner) v(p, "spinnerPeopleNumber")).setSelection(2);
		// Idling delivers the spinner's selection callback, which updates the total.
		shadowOf(Looper.getMainLooper()).idle();
		// Selection 2 books 3 players, and ￥1320 is 3 × 440 for the 11:00 slot.
		assertEquals("￥1320", text(p, "textViewTotalPrice"));
		((EditText) v(p, "editTextName")).setText("王 先生");
		tapAndWait(p, "buttonConfirm");
		assertEquals("恭喜您订单提交成功", toast());
		assertTrue(p.isFinishing());
		// curTab "2" tells MainTab which tab to open.
		assertEquals("2", next(p, MainTab.class).getStringExtra("curTab"));

		MyReservation m = open(MyReservation.class, null);
		// Rows start with the date's month-day part (day(1).substring(5)), then the court, players
		// and total.
		assertTrue(Host.texts(row(m, 0)).startsWith(day(1).substring(5) + "\n北京国际高尔夫俱乐部\n3\n￥1320\n"));
		assertTrue(Host.texts(row(m, 0)).contains("\n王 先生\n"));
		d = detail(day(1));
		// 11:00 had 4 places and now has 1 after 3 were booked; 10:30 still has 4.
		assertEquals("4|1", text(d, "textViewNumber10") + "|" + text(d, "textViewNumber11"));

		// the 12:30 slot is taken by another booking meanwhile: the server refuses the order
		v(d, "linearLayoutPrice14").performClick();
		// late is opened while 12:30 still has free places; r[2] then books them first.
		PriceReservation late = open(PriceReservation.class, next(d, PriceReservation.class));
		((Spinner) v(r[2], "spinnerPeopleNumber")).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		// r[2]'s order goes through first, so late's later order for the same slot is refused.
		tapAndWait(r[2], "buttonConfirm");
		tapAndWait(late, "buttonConfirm");
		assertEquals("订单提交失败", toast());
		assertFalse(late.isFinishing());

		// no places left: there is no number of players to book
		PriceReservation none = open(PriceReservation.class, new Intent(late.getIntent()).putExtra("peopleNumber", "0"));
		v(none, "buttonConfirm").performClick();
		assertEquals("请填写完整信息", toast());
		assertFalse(none.isFinishing());
	}

	@Test
	public void paymentPlacesOrderAndShowsTheAnswerToUnpaidAndPaid() {
		login();
		PriceDetail d = detail(day(1));
		v(d, "linearLayoutPrice1").performClick();
		PriceReservation p = open(PriceReservation.class, next(d, PriceReservation.class));
		// With paidForTest false, payment ends in the check_sign_failed alert, yet the order is
		// kept and the screen returns to MainTab tab 2.
		tapAndWait(p, "buttonPay");
		Host.waitFor(() -> p.isFinishing());
		String failed = p.getString(R.string.check_sign_failed);
		assertEquals(failed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("2", next(p, MainTab.class).getStringExtra("curTab"));

		MyReservation m = open(MyReservation.class, null);
		// The new order is listed first, with 1 player at ￥380 for the 6:00 slot.
		assertTrue(Host.texts(row(m, 0)).startsWith(day(1).substring(5) + "\n北京国际高尔夫俱乐部\n1\n￥380\n"));
		row(m, 1).findViewById(R.id.buttonPay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(failed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Once paidForTest is set, the same pay button ends in 支付成功.
		MobileSecurePayer.paidForTest = true;
		row(m, 1).findViewById(R.id.buttonPay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// a paid order's row, reused for an unpaid one, shows its pay button again
		((ReserveConnectServer.Reservation) m.getListAdapter().getItem(0)).ispay = "1";
		// Passing row 0's view, now for a paid order, as convertView for row 1 checks that getView
		// restores the pay button's visibility and enabled state.
		View pay = m.getListAdapter().getView(1, row(m, 0), m.getListView()).findViewById(R.id.buttonPay);
		assertTrue(pay.getVisibility() == View.VISIBLE && pay.isEnabled());
	}

	@Test
	public void myReservationListsSwitchesShowsDetailsAndCancels() {
		MyReservation out = Robolectric.buildActivity(MyReservation.class).setup().get();
		// Without login, MyReservation opens Login with act "myreservation".
		assertEquals("myreservation", next(out, Login.class).getStringExtra("act"));

		login();
		MyReservation m = open(MyReservation.class, null);
		// The only current order: in 3 days, 2 players, ￥880.
		String current = day(3).substring(5) + "\n北京国际高尔夫俱乐部\n2\n￥880\n";
		assertEquals(1, m.getListAdapter().getCount());
		assertTrue(Host.texts(row(m, 0)).startsWith(current));
		// buttonChangeList switches to past orders, whose first row is 10 days ago at another
		// course, and a second click switches back.
		v(m, "buttonChangeList").performClick();
		assertTrue(Host.texts(row(m, 0)).startsWith(day(-10).substring(5) + "\n华彬庄园高尔夫球会\n2\n￥1160\n"));
		v(m, "buttonChangeList").performClick();
		assertTrue(Host.texts(row(m, 0)).startsWith(current));
		// the first row opens with the list; a click closes it, the next opens it again
		shadowOf(m.getListView()).performItemClick(0);
		// The first row starts expanded, so the first click collapses it.
		assertEquals(View.GONE, row(m, 0).findViewById(R.id.linearLayout0).getVisibility());
		shadowOf(m.getListView()).performItemClick(0);
		assertEquals(View.VISIBLE, row(m, 0).findViewById(R.id.linearLayout0).getVisibility());

		StubServer.stop(); // no answer: the order stays and the user is told
		row(m, 0).findViewById(R.id.buttonDelete).performClick();
		Host.waitFor(() -> "撤销订单失败".equals(toast()));
		// With the server back, the same delete succeeds.
		StubServer.start();
		row(m, 0).findViewById(R.id.buttonDelete).performClick();
		Host.waitFor(() -> "订单已成功撤销".equals(toast()));
		// A successful cancel returns to MainTab, empties the list, and puts that day's 8:00 slot
		// back to 4 places.
		next(m, MainTab.class);
		assertEquals(0, open(MyReservation.class, null).getListAdapter().getCount());
		assertEquals("4", text(detail(day(3)), "textViewNumber5"));
	}
}
