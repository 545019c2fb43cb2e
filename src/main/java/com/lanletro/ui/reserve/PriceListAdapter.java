/*
 * Adapts a list of dated price summaries into rows with a date, a price label, a reserve button
 * and a share button. Button clicks call back into the hosting Activity: the context is cast to
 * AdminPriceList when isAdmin is true and to DetailTab otherwise, so the context must be of that
 * type. An isScheduled value of "1" disables the whole list. Rows are recycled through a ViewItem
 * holder stored in each view's tag.
 */
package com.lanletro.ui.reserve;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;

import java.util.ArrayList;

public class PriceListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<ReserveConnectServer.CourtDatePrice> dateList;
	private Context context;
	private boolean isAdmin;
	Resources r;
	/**
	 * Compared with equals below, so it must not be null. Only "1" disables the rows.
	 */
	private String isScheduled;

	public PriceListAdapter(Context c, ArrayList<ReserveConnectServer.CourtDatePrice> list, boolean isAdminUser, Resources res, String isScheduled) {
		this.context = c;
		layoutInflater = LayoutInflater.from(c);
		dateList = list;
		this.isAdmin = isAdminUser;
		this.r = res;
		this.isScheduled = isScheduled;
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewItem vItem;
		// Views are looked up once per new row and cached in the tag. Recycled rows reuse the
		// holder, so every state below is set again for the new position.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.reserve_price_item, null);
			vItem = new ViewItem();
			vItem.name = (TextView) convertView.findViewById(R.id.textViewName);
			vItem.price = (TextView) convertView.findViewById(R.id.textViewPrice);
			vItem.reserve = (Button) convertView.findViewById(R.id.buttonReserve);
			vItem.share = (Button) convertView.findViewById(R.id.buttonShare);
			convertView.setTag(vItem);
		} else {
			vItem = (ViewItem) convertView.getTag();
		}
		if (isScheduled.equals("1")) {
			vItem.reserve.setEnabled(false);
			vItem.share.setEnabled(false);
			convertView.setEnabled(false);
		}
		vItem.name.setText("    " + dateList.get(position).priceDate);
		// The order of checks matters: a topPrice of 0 shows the unpriced label before maxP is
		// checked. A full day shows the full label, and any other day shows bottomPrice with its
		// fraction dropped, so 180.9 shows as "￥180".
		if (dateList.get(position).topPrice == 0.0) {
			vItem.price.setText("未定价");
		} else if (dateList.get(position).maxP == 0) {
			vItem.price.setText("客满");
		} else {
			vItem.price.setText("￥" + (int) (dateList.get(position).bottomPrice));
		}

		// 封场或价钱为未定价、客满时候，要禁用分享按钮
		if (isScheduled.equals("1") || dateList.get(position).topPrice == 0.0 || dateList.get(position).maxP == 0) {
			vItem.share.setEnabled(false);
		} else {
			// Enabling again is needed because a recycled row may have been disabled for an
			// earlier position. Share passes the position, the trimmed date text and the price
			// text.
			vItem.share.setEnabled(true);
			vItem.share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isAdmin == true) {
						((AdminPriceList) context).startShare(position, vItem.name.getText().toString().trim(), vItem.price.getText().toString());
					} else {
						DetailTab tabActivity = (DetailTab)context;
						tabActivity.startShare(position, vItem.name.getText().toString().trim(), vItem.price.getText().toString());
					}
				}
			});
		}
		// For admins the reserve button is relabelled and opens AdminPriceList's edit flow for the
		// position. The unpriced, full and scheduled checks are not applied to it.
		if (isAdmin == true) {
			vItem.reserve.setText(r.getString(R.string.修改));
			vItem.reserve.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AdminPriceList) context).startNextActivity(position);
				}
			});
		} else {
			vItem.reserve.setText(r.getString(R.string.预订));
			// 封场或价钱为未定价、客满时候，要禁用预定按钮
			if (isScheduled.equals("1") || dateList.get(position).topPrice == 0.0 || dateList.get(position).maxP == 0) {
				vItem.reserve.setEnabled(false);
			} else {
				// Enabled again for the same reason as share: recycled rows keep their earlier
				// state.
				vItem.reserve.setEnabled(true);
				vItem.reserve.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((DetailTab) context).startNextActivity(position);
					}
				});
			}
		}
		
		// Even and odd positions alternate between two background drawables.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.reserve_bg_list_item1);
		} else {
			convertView.setBackgroundResource(R.drawable.reserve_bg_list_item2);
		}
		return convertView;
	}

	public final class ViewItem {
		public TextView name;
		public TextView price;
		public Button reserve;
		public Button share;
	}
}
