/*
 * Robolectric tests of the court map and the reserve map header. The first test opens the map for
 * city 101 and checks the key-failure toast, the four price pop-ups and the two overlays. It then
 * follows a pop-up to the court detail tab and the title to the court list, and searches until one
 * marker is left. The second test checks that the desktop button goes back to the main tab and
 * that the back button finishes the screen.
 */
package com.lanletro.ui;

import static com.lanletro.ui.BookingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.lanletro.Host;
import com.lanletro.ui.map.OverItemT1;
import com.lanletro.ui.map.ReserveMapMain;
import com.lanletro.ui.reserve.DetailTab;
import com.lanletro.ui.reserve.MainList;
import com.lanletro.ui.reserve.MainTab;
import com.lanletro.ui.reserve.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	@Before
	public void setUp() {
		Host.start();
	}

	@Test
	public void courtMapShowsPopupsAndLeadsToCourtAndList() {
		ReserveMapMain m = open(ReserveMapMain.class, new Intent().putExtra("cityid", 101));
		ViewGroup map = m.findViewById(R.id.bmapView);
		// The stub map manager always reports ERROR_PERMISSION_DENIED, so the screen must show
		// this toast and still keep running, as the next assert checks.
		assertEquals("地图授权Key验证失败", toast());
		assertFalse(m.isFinishing());
		// There is one pop-up per court of the city, and the court marked as closed shows that
		// status in place of a price.
		assertEquals("北京国际 ￥380\n华彬庄园 ￥520\n顺义乡村 ￥760\n长安国际 封场中\n", Host.texts(map));
		List<Overlay> layers = ((MapView) map).getOverlays();
		// Overlay 0 is the my-location layer and overlay 1 holds the four court markers, and the
		// search below checks this layout again.
		assertTrue(layers.get(0) instanceof MyLocationOverlay);
		assertEquals(4, ((OverItemT1) layers.get(1)).size());

		// Clicking the first pop-up adds a view at the end of the map, and that view's text is the
		// full court name.
		map.getChildAt(0).performClick();
		TextView second = (TextView) map.getChildAt(map.getChildCount() - 1);
		assertEquals("北京国际高尔夫俱乐部", second.getText().toString());
		second.performClick();
		// The values are expected in this order: name, id, latitude, longitude, then tab 2 of the
		// detail screen.
		assertEquals("北京国际高尔夫俱乐部|1001|39.95|116.4|2|", extras(next(m, DetailTab.class), "golfCourtName",
				"golfCourtID", "golfCourtLatitude", "golfCourtLongitude", "curtab"));

		v(m, "head_title").performClick();
		// The title leads to the court list for the same city id the map was opened with.
		assertEquals(101, next(m, MainList.class).getIntExtra("cityid", 0));

		// a search replaces the pop-ups and the markers
		((EditText) v(m, "editTextSearch")).setText("长安");
		v(m, "buttonConfirm").performClick();
		// The search runs behind a progress dialog, so the test waits until that dialog is hidden
		// before it reads the results.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("长安国际 封场中\n", Host.texts(map));
		// The layers list was fetched before the search, so the map must have updated that same
		// list, which keeps two overlays with one marker for the matching court.
		assertEquals(2, layers.size());
		assertEquals(1, ((OverItemT1) layers.get(1)).size());
	}

	@Test
	public void reserveMapHeadButtons() {
		Map m = open(Map.class, null);
		v(m, "head_desktop").performClick();
		// The flags are compared for equality, so FLAG_ACTIVITY_CLEAR_TOP must be the only flag
		// set on the intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(m, MainTab.class).getFlags());
		v(m, "head_back").performClick();
		assertTrue(m.isFinishing());
	}
}
