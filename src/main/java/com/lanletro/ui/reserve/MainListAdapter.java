/*
 * Binds a list of court summaries to list rows, showing each court's short name, a price or
 * closure label, and a distance. Rows are recycled through a ViewItem holder stored as the view's
 * tag, and backgrounds alternate by position.
 */
package com.lanletro.ui.reserve;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletro.entity.reserve.ReserveConnectServer.CourtBriefData;
import com.lanletro.ui.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MainListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	ArrayList<CourtBriefData> courtList;
	Resources r;
	public MainListAdapter(Context c, ArrayList<CourtBriefData> list, Resources res) {
		layoutInflater = LayoutInflater.from(c);
		courtList = list;
		r = res;
	}

	@Override
	public int getCount() {
		return courtList.size();
	}

	@Override
	public Object getItem(int position) {
		return courtList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, not a value taken from the court data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItem vItem = null;
		// A recycled row was created by this branch, so its tag is always a ViewItem holder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.reserve_main_item, null);
			vItem = new ViewItem();
			vItem.name = (TextView) convertView.findViewById(R.id.textViewName);
			vItem.price = (TextView) convertView.findViewById(R.id.textViewPrice);
			vItem.distance = (TextView) convertView.findViewById(R.id.textViewDistance);
			convertView.setTag(vItem);
		} else {
			vItem = (ViewItem) convertView.getTag();
		}
		vItem.name.setText(courtList.get(position).shortName);
		// A null isScheduled would throw here, because equals is called on the field.
		if(courtList.get(position).isScheduled.equals("1")) {
			vItem.price.setText("封场中");
		} else {
			// The int cast truncates, so 35.9 shows ￥35 and -0.5 becomes 0 and shows ￥0.
			if ((int) courtList.get(position).bottomPrice >= 0)
				vItem.price.setText("￥" + (int) courtList.get(position).bottomPrice);
			else
				vItem.price.setText(r.getString(R.string.暂无));
		}
		// Zero or negative distances show the 暂无 string, and 3.456 formats as "3.46 km".
		if (courtList.get(position).distance > 0) {
			DecimalFormat fmt = new DecimalFormat("#.##");
			vItem.distance.setText(fmt.format(courtList.get(position).distance) + " km");
		} else {
			vItem.distance.setText(r.getString(R.string.暂无));
		}
		
		// Even positions get the first background and odd positions the second.
		if (position % 2 == 0)
			convertView.setBackgroundResource(R.drawable.reserve_bg_list_item1);
		else
			convertView.setBackgroundResource(R.drawable.reserve_bg_list_item2);
		return convertView;
	}

	public final class ViewItem {
		public TextView name;
		public TextView price;
		public TextView distance;
	}

}
