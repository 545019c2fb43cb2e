/*
 * Map overlay with one marker per court. Each marker's title is the full court name. Its snippet
 * is the short name, or the full name when the short one is empty, followed by a closed label when
 * isScheduled is "1" or else the floor price cut to a whole number. populate() runs last because
 * it reads the filled mGeoList back through size() and createItem().
 */
package com.lanletro.ui.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;
import com.lanletro.entity.reserve.ReserveConnectServer;

import java.util.ArrayList;
import java.util.List;

public class OverItemT1 extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	public static double myLatitude;
	public static double myLongitude;

	public OverItemT1(Drawable marker, Context context, ArrayList<ReserveConnectServer.CourtBriefData> courts) {
		super(marker);
		for (ReserveConnectServer.CourtBriefData court : courts) {
			String name = court.shortName == null || court.shortName.length() == 0 ? court.courtName : court.shortName;
			String price = "1".equals(court.isScheduled) ? "封场中" : "￥" + (int) court.bottomPrice;
			// Degrees become truncated microdegrees, so 31.5 becomes 31500000.
			GeoPoint point = new GeoPoint((int) (court.latitude * 1E6), (int) (court.longitude * 1E6));
			mGeoList.add(new OverlayItem(point, court.courtName, name + " " + price));
		}
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
}
