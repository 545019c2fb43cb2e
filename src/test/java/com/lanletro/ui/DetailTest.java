/*
 * Exercises the court detail screen, whose pages sit in a FlingGallery inside the GalleryView
 * frame. Covered are the price page with seven days, booking and sharing, a swipe to the pictures
 * page, the menu's introduction and holes pages, the map handoff and a hole's picture dialog.
 * setUp first registers an installed package named com.baidu.BaiduMap, then opens court 1001 on
 * page 2 through BrowseTest.open. page() finds the one visible page, which is how each test learns
 * what the gallery shows.
 */
package com.lanletro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanletro.Host;
import com.lanletro.ui.reserve.DetailTab;
import com.lanletro.ui.reserve.PriceDetail;
import com.lanletro.ui.view.FlingGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	DetailTab detail;
	FlingGallery pages;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// A PackageInfo holding only a package name is enough for the shadow package manager to
		// report that app as installed.
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTab.class);
		// Name and value pairs; every value is a string, including the coordinates and curtab,
		// which picks the page shown first.
		String[] extras = { "golfCourtName", "北京国际高尔夫俱乐部", "golfCourtID", "1001", "golfCourtLatitude", "39.95", "golfCourtLongitude", "116.40", "curtab", "2" };
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		detail = (DetailTab) BrowseTest.open(intent);
		// The pages are the gallery's children in order: 0 introduction, 1 holes, 2 prices, 3
		// pictures.
		pages = (FlingGallery) ((FrameLayout) detail.findViewById(R.id.GalleryView)).getChildAt(0);
	}

	/** The only visible page. */
	View page() {
		View shown = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Fails if more than one page is visible, and returns null if none is.
				assertEquals(null, shown);
				shown = pages.getChildAt(i);
			}
		}
		return shown;
	}

	@Test
	public void pricePageListsTheDaysBooksSharesAndFlingsOn() throws Exception {
		assertEquals(pages.getChildAt(2), page());
		ListView days = page().findViewById(R.id.listprice);
		String expected = "";
		for (int d = 0; d < 7; d++) {
			// Day 2 has no price (未定价) and day 4 is full (客满); every other day of the seven costs
			// ￥380.
			expected += LocalDate.now().plusDays(d) + " " + (d == 2 ? "未定价" : d == 4 ? "客满" : "￥380") + ";";
		}
		// The rows pad their texts with four spaces, which are stripped before comparing.
		assertEquals(expected, BrowseTest.rows(days).replace("    ", ""));
		for (int d : new int[] { 2, 4 }) {
			// Reserving is disabled on both the unpriced day and the full day.
			assertFalse(days.getAdapter().getView(d, null, days).findViewById(R.id.buttonReserve).isEnabled());
		}

		View row = days.getAdapter().getView(1, null, days);
		// Reserving day 1 opens PriceDetail with the court's name and id and that date as an ISO
		// string.
		row.findViewById(R.id.buttonReserve).performClick();
		Intent book = shadowOf(detail).getNextStartedActivity();
		assertEquals(PriceDetail.class.getName(), book.getComponent().getClassName());
		String day = LocalDate.now().plusDays(1).toString();
		assertEquals("北京国际高尔夫俱乐部 1001 " + day, book.getStringExtra("golfCourtName") + " " + book.getStringExtra("golfCourtID") + " " + book.getStringExtra("courtDate"));
		row.findViewById(R.id.buttonShare).performClick();
		// Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent; its text joins
		// the name, the date and the price.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("北京国际高尔夫俱乐部 " + day + " ￥380", share.getStringExtra(Intent.EXTRA_TEXT));

		// a closed court's priced days cannot be booked
		DetailTab closed = (DetailTab) BrowseTest.open(new Intent(detail.getIntent()).putExtra("golfCourtID", "1004").putExtra("golfCourtName", "长安国际高尔夫俱乐部"));
		ListView shut = ((FlingGallery) ((FrameLayout) closed.findViewById(R.id.GalleryView)).getChildAt(0)).getChildAt(2).findViewById(R.id.listprice);
		// Day 1 of the closed court has a price of ￥450, yet its reserve button is disabled, so
		// the closure outweighs the price.
		assertEquals(LocalDate.now().plusDays(1) + " ￥450", BrowseTest.rows(shut).split(";")[1].trim());
		assertFalse(shut.getAdapter().getView(1, null, shut).findViewById(R.id.buttonReserve).isEnabled());

		// A drag from x 400 to x 100 over 40 ms, right to left, moves the gallery on from page 2
		// to page 3.
		pages.onGalleryTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
		pages.onGalleryTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
		pages.onGalleryTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(pages.getChildAt(3), page());
		assertEquals(3, ((GridView) page().findViewById(R.id.gridViewPictures)).getAdapter().getCount());
	}

	@Test
	public void menuShowsTheIntroductionAndTheHolesWithTheirPictures() throws Exception {
		GridView menu = detail.findViewById(R.id.gridViewMenu);
		menu.performItemClick(null, 0, 0);
		assertEquals(pages.getChildAt(0), page());
		String intro = Host.texts(page());
		assertTrue(intro, intro.contains("1998-05-01") && intro.contains("昌平区十三陵") && intro.contains("位于十三陵水库旁。\n球场共18洞"));
		// The map button opens a chooser dialog, and its item 0 picks the map app.
		page().findViewById(R.id.invokemap).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.namelist)).performItemClick(null, 0, 0);
		// Idling the main looper runs the queued work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent map = shadowOf(detail).getNextStartedActivity();
		// The longitude extra "116.40" reaches the URI as 116.4, so it passes through a number;
		// the name is URL-encoded as UTF-8 and the zoom is 15.
		assertEquals("com.baidu.BaiduMap geo:39.95,116.4?q=" + URLEncoder.encode("北京国际高尔夫俱乐部", "UTF-8") + "&z=15", map.getPackage() + " " + map.getDataString());

		menu.performItemClick(null, 1, 1);
		assertEquals(pages.getChildAt(1), page());
		assertEquals("A场", ((GridView) page().findViewById(R.id.gridViewFairway)).getAdapter().getItem(0));
		ListView holes = page().findViewById(R.id.listView1);
		String rows = "";
		for (int i = 0; i < holes.getAdapter().getCount(); i++) {
			// Each hole row is reduced to its runs of digits, for example "1 4 380".
			rows += Host.texts(holes.getAdapter().getView(i, null, holes)).replaceAll("\\D+", " ").trim() + ";";
		}
		assertEquals("1 4 380;2 3 160;3 5 520;4 4 410;5 4 395;6 3 175;7 5 540;8 4 365;9 4 400;", rows);

		// Clicks the third hole; its dialog title joins the fairway name and the hole number, as
		// in "A场 3".
		holes.getAdapter().getView(2, null, holes).performClick();
		// the progress dialog is an AlertDialog too: wait for the one holding the picture
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageViewFairway) != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A场 3", shadowOf(dialog).getTitle());
		ImageView picture = dialog.findViewById(R.id.imageViewFairway);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	/** Without the court's coordinates the screen still closes its progress dialog. */
	@Test
	public void detailClosesItsDialogWithoutCoordinates() {
		// Gives only the court id, with no name and no coordinates.
		Robolectric.buildActivity(DetailTab.class, new Intent().putExtra("golfCourtID", "1001")).setup();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
