/*
 * Drives the browsing screens under Robolectric against data prepared by Host.start before each
 * test: the desktop tab, the court list with its sort, search and city controls, the city picker,
 * the search form and the opening of a court's detail screen. The static open and rows helpers are
 * also used by DetailTest. open builds whatever activity an intent names and waits for its loading
 * to end. rows flattens a list into one string, so a whole list is checked by a single
 * assertEquals. Screens are linked by taking the intent each click starts and passing it to open,
 * so no real navigation happens.
 */
package com.lanletro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanletro.Host;
import com.lanletro.ui.map.ReserveMapMain;
import com.lanletro.ui.reserve.CitySelectActivity;
import com.lanletro.ui.reserve.DetailTab;
import com.lanletro.ui.reserve.MainList;
import com.lanletro.ui.reserve.MainTab;
import com.lanletro.ui.reserve.Search;
import com.lanletro.update.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Before
	public void setUp() {
		Host.start();
	}

	/** Starts the screen the intent names and waits for its list or views to fill. */
	static Activity open(Intent intent) throws Exception {
		// The class comes from the intent's component, so open works for intents captured with
		// getNextStartedActivity as well as for ones built here; setup() runs create, start and
		// resume before the wait.
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Loading counts as done when the latest dialog is hidden and, for a ListActivity, an
		// adapter has been set; other activities wait only for the dialog.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && (!(a instanceof ListActivity) || ((ListActivity) a).getListAdapter() != null));
		return a;
	}

	/** A list's rows, each ended by ';': name and price for court or day rows, else the row's texts. */
	static String rows(ListView list) {
		return rows(list, R.id.textViewPrice);
	}

	/** As rows(list), with the given column in place of the price. */
	static String rows(ListView list, int column) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is inflated fresh, with no recycled view, so it holds position i's data
			// alone.
			View row = list.getAdapter().getView(i, null, list);
			// Rows without a name view, such as the city list's letter headers, are read as all
			// their texts on one line, giving for example "B;北京;".
			s += row.findViewById(R.id.textViewName) == null ? Host.texts(row).trim().replace('\n', ' ')
					: ((TextView) row.findViewById(R.id.textViewName)).getText() + " " + ((TextView) row.findViewById(column)).getText();
			s += ";";
		}
		return s;
	}

	/**
	 * Clicks the view and returns the class name of the activity it started; the click is expected
	 * to start one.
	 */
	static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void desktopShowsNewsAndOpensTheBrowsingScreens() throws Exception {
		MainTab tab = DataTest.mainTab(null);
		// Tab "0" of MainTab holds the desktop as an intent, which is opened here as a standalone
		// activity.
		Activity desktop = open(shadowOf(shadowOf((TabHost) tab.findViewById(android.R.id.tabhost)).getSpecByTag("0")).getContentAsIntent());
		String news = Host.texts(((ListView) desktop.findViewById(R.id.newslist1)).getAdapter().getView(0, null, null));
		// The first news row is a title and then a date two days before today, so the expected
		// text is built from the current date.
		assertEquals("春季会员预订优惠开始\n" + LocalDate.now().minusDays(2) + "\n", news);
		assertEquals(3, ((ListView) desktop.findViewById(R.id.newslist1)).getAdapter().getCount());
		assertEquals(MainList.class.getName(), click(desktop, R.id.reserve));
		assertEquals(Search.class.getName(), click(desktop, R.id.search));
		assertEquals(ReserveMapMain.class.getName(), click(desktop, R.id.map));
	}

	@Test
	public void mainListSortsSearchesChangesCityAndOpensACourt() throws Exception {
		MainList main = (MainList) open(new Intent(RuntimeEnvironment.getApplication(), MainList.class));
		ListView list = main.getListView();
		TextView price = main.findViewById(R.id.textViewPriceName);
		// The list loads sorted by price ascending (380, 520, 760); the closed court shows 封场中
		// instead of a price.
		assertEquals("北京国际 ￥380;华彬庄园 ￥520;顺义乡村 ￥760;长安国际 封场中;", rows(list));
		assertEquals("价格↑", price.getText());
		// One press reverses the order to 760, 520, 380 and flips the arrow; the closed court
		// stays last in both orders, and a second press restores the first.
		price.performClick();
		assertEquals("顺义乡村 ￥760;华彬庄园 ￥520;北京国际 ￥380;长安国际 封场中;", rows(list));
		assertEquals("价格↓", price.getText());
		price.performClick();
		assertEquals("北京国际 ￥380;华彬庄园 ￥520;顺义乡村 ￥760;长安国际 封场中;", rows(list));
		assertEquals("价格↑", price.getText());

		main.findViewById(R.id.buttonSearch).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutSearch).getVisibility());
		((EditText) main.findViewById(R.id.editTextSearch)).setText("国际");
		main.findViewById(R.id.buttonConfirm).performClick();
		// The filter finishes later, so the test waits for the count to drop from four to the two
		// courts whose names hold 国际.
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("北京国际 ￥380;长安国际 封场中;", rows(list));

		main.findViewById(R.id.buttonCity).performClick();
		// The city button starts the picker for a result; the request is kept so that its intent
		// can be handed back to the list later.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		CitySelectActivity cities = (CitySelectActivity) open(request.intent);
		ListView cityList = cities.getListView();
		// Letter headers come between the cities, so position 4 is the header S.
		assertEquals("B;北京;G;广州;S;上海;", rows(cityList));
		assertFalse(cityList.getAdapter().isEnabled(4));
		// Clicking the disabled header leaves the picker open; position 5, 上海, then finishes it
		// with city id 102 and ps 5.
		cityList.performItemClick(null, 4, 4);
		assertFalse(cities.isFinishing());
		cityList.performItemClick(null, 5, 5);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		Bundle city = shadowOf(cities).getResultIntent().getExtras();
		assertEquals("102 上海 5", city.getInt("cityid") + " " + city.getString("cityname") + " " + city.getInt("ps"));

		// Delivers the picker's result to the list as onActivityResult would; the list then
		// reloads with that city's courts and relabels its city button.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		Host.waitFor(() -> rows(list).contains("佘山"));
		assertEquals("滨海 ￥480;佘山 ￥600;", rows(list));
		assertEquals("上海", ((Button) main.findViewById(R.id.buttonCity)).getText());

		// Row 1 is 佘山; the started intent carries its full name, court id 2001 and curtab "2", all
		// as strings.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailTab.class.getName(), detail.getComponent().getClassName());
		assertEquals("上海佘山高尔夫俱乐部 2001 2", detail.getStringExtra("golfCourtName") + " " + detail.getStringExtra("golfCourtID") + " " + detail.getStringExtra("curtab"));
	}

	/** Local data as a server may write it: indented, with an entity in a name. */
	@Test
	public void mainListReadsIndentedLocalDataWithEntities() throws Exception {
		// One court record with newlines and tabs between its elements; it is filled in twice to
		// make a two-court file.
		String court = "\n\t<gi>%s</gi>\n\t<n>%s</n>\n\t<r>%s</r>\n\t<map>39.95,116.40</map>\n\t<g>10011</g>\n\t<gn>A场</gn>";
		// Overwrites the court list file the screen reads, so only these two courts load.
		Files.writeString(new File(DataManager.DIR, "GetCourseList_0101_0.xml").toPath(), "<l>"
				+ String.format(court, 1001, "北京国际高尔夫俱乐部", "A&amp;B国际") + String.format(court, 1002, "华彬庄园高尔夫球会", "华彬庄园") + "\n</l>\n");
		MainList main = (MainList) open(new Intent(RuntimeEnvironment.getApplication(), MainList.class));
		// The shown name comes from the <r> element, with &amp; decoded to &; the prices 380 and
		// 520 still appear although the file holds none.
		assertEquals("A&B国际 ￥380;华彬庄园 ￥520;", rows(main.getListView()));
	}

	/** 距离: the first press sorts near to far from the current location, the next reverses it; closed courts stay last. */
	@Test
	public void mainListSortsByDistanceFromTheCurrentLocation() throws Exception {
		// Both providers get the same last known location, so the screen finds it whichever
		// provider it asks.
		ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.08);
		here.setLongitude(116.58);
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			locations.setProviderEnabled(provider, true);
			locations.setLastKnownLocation(provider, here);
		}
		MainList main = (MainList) open(new Intent(RuntimeEnvironment.getApplication(), MainList.class));
		TextView distance = main.findViewById(R.id.textViewDistanceName);
		// The first press sorts near to far: 2.8, 11.58, 21.08 km. The second reverses these
		// three, while the closed court at 31.17 km stays last both times.
		distance.performClick();
		assertEquals("顺义乡村 2.8 km;华彬庄园 11.58 km;北京国际 21.08 km;长安国际 31.17 km;", rows(main.getListView(), R.id.textViewDistance));
		assertEquals("距离↑", distance.getText());
		distance.performClick();
		assertEquals("北京国际 21.08 km;华彬庄园 11.58 km;顺义乡村 2.8 km;长安国际 31.17 km;", rows(main.getListView(), R.id.textViewDistance));
		assertEquals("距离↓", distance.getText());

		// a closed list stops its location updates
		ActivityController<MainList> other = Robolectric.buildActivity(MainList.class).setup();
		Host.waitFor(() -> other.get().getListAdapter() != null);
		// With the first list and this one open there are two update listeners; destroying this
		// one leaves one, so each list removes its own listener.
		assertEquals(2, locations.getLocationUpdateListeners().size());
		other.destroy();
		assertEquals(1, locations.getLocationUpdateListeners().size());
	}

	/** A search without its city still closes the progress dialog. */
	@Test
	public void mainListClosesItsDialogWhenTheSearchHasNoCity() {
		// Marks the start as a search and gives keywords, but no cityID.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainList.class).putExtra("type", "search").putExtra("keywords", "国际");
		Robolectric.buildActivity(MainList.class, intent).setup();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchOpensTheCityListOfCourtsHoldingTheKeyword() throws Exception {
		Activity search = open(new Intent(RuntimeEnvironment.getApplication(), Search.class));
		// Each case is the city to pick, the keyword, the cityID the search intent must carry, and
		// the rows the resulting list must show.
		String[][] cases = { { "上海", "佘山", "102", "佘山 ￥600;" }, { "北京", "国际", "101", "北京国际 ￥380;长安国际 封场中;" } };
		for (String[] c : cases) {
			Button city = search.findViewById(R.id.buttonCity);
			city.performClick();
			ListView names = ShadowDialog.getLatestDialog().findViewById(R.id.namelist);
			for (int i = 0; i < names.getAdapter().getCount(); i++) {
				// The picker dialog lists city names; the entry equal to the case's city is
				// clicked.
				if (c[0].equals(names.getAdapter().getItem(i))) {
					names.performItemClick(null, i, i);
				}
			}
			// The button's text changes after the pick, so the test waits for it.
			Host.waitFor(() -> city.getText().equals(c[0]));
			((EditText) search.findViewById(R.id.editTextKeywords)).setText(c[1]);
			search.findViewById(R.id.buttonSearch).performClick();
			Intent next = shadowOf(search).getNextStartedActivity();
			// The search intent carries type, cityID and keywords as string extras, for example
			// "search 102 佘山".
			assertEquals("search " + c[2] + " " + c[1], next.getStringExtra("type") + " " + next.getStringExtra("cityID") + " " + next.getStringExtra("keywords"));
			MainList main = (MainList) open(next);
			assertEquals(c[3], rows(main.getListView()));
			assertEquals(c[0], ((Button) main.findViewById(R.id.buttonCity)).getText());
		}
	}
}
