/*
 * Binds a list of reservations to rows, expanding at most one row's detail panel and showing
 * delete and pay buttons only for current orders. MyReservation creates a new adapter for every
 * expansion or list switch, passing the row to expand and whether the list is current. The row
 * buttons cast context to MyReservation and call its startNextActivity or startPayActivity with
 * the row position.
 */
package com.lanletro.ui.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;

import java.util.ArrayList;

public class MyReservationAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private ArrayList<ReserveConnectServer.Reservation> orderList;
	private Context context;
	/**
	 * Row whose detail panel is visible. -1, or any value that is not a row index, hides every
	 * panel.
	 */
	private int curPosition;
	/**
	 * True only for current orders. It enables delete and, for unpaid orders, pay.
	 */
	private boolean canOperate;

	public MyReservationAdapter(Context c, int position, ArrayList<ReserveConnectServer.Reservation> orders, boolean isCurOrders, String phone) {
		this.context = c;
		this.layoutInflater = LayoutInflater.from(c);

		// The caller's list is kept by reference, not copied, so the sorting and court names the
		// activity applied are what gets shown.
		this.orderList = orders;
		this.curPosition = position;
		this.canOperate = isCurOrders;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView carries its ViewItem holder in its tag, so findViewById runs only on
	 * inflation. Every text and visibility is set on each call because a recycled row still shows
	 * its previous contents.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewItem vItem;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.reserve_myreservation_item, null);

			vItem = new ViewItem();
			vItem.date = (TextView) convertView.findViewById(R.id.textViewDate);
			vItem.court = (TextView) convertView.findViewById(R.id.textViewCourt);
			vItem.number = (TextView) convertView.findViewById(R.id.textViewNumber);
			vItem.price = (TextView) convertView.findViewById(R.id.textViewPrice);

			vItem.detail = (LinearLayout) convertView.findViewById(R.id.linearLayout0);
			vItem.detailDate = (TextView) convertView.findViewById(R.id.textViewDetailDate);
			vItem.detailNumber = (TextView) convertView.findViewById(R.id.textViewDetailNumber);
			vItem.detailName = (TextView) convertView.findViewById(R.id.textViewDetailName);
			vItem.detailPhone = (TextView) convertView.findViewById(R.id.textViewDetailPhone);
			vItem.detailPrice = (TextView) convertView.findViewById(R.id.textViewDetailPrice);
			vItem.detailTotalPrice = (TextView) convertView.findViewById(R.id.textViewDetailTotalPrice);

			vItem.update = (Button) convertView.findViewById(R.id.buttonUpdate);
			vItem.delete = (Button) convertView.findViewById(R.id.buttonDelete);
			vItem.pay = (Button) convertView.findViewById(R.id.buttonPay);
			
			convertView.setTag(vItem);
		} else {
			vItem = (ViewItem) convertView.getTag();
		}

		// 列表中的日期去掉年份
		String temp = orderList.get(position).date;
		// Drops everything up to and including the first "-": "a-b-c" becomes "b-c". With no "-",
		// indexOf gives -1+1=0 and the whole string stays.
		temp = temp.substring(temp.indexOf("-")+1, temp.length());
		vItem.date.setText(temp);
		vItem.court.setText(orderList.get(position).courtName);
		vItem.number.setText(Integer.toString(orderList.get(position).peopleNumber));
		// The cast truncates the fraction: a price of 35.9 is shown as ￥35.
		vItem.price.setText("￥"+(int)(orderList.get(position).totalPrice));

		vItem.detailDate.setText(orderList.get(position).date+"  "+orderList.get(position).time);
		vItem.detailNumber.setText(Integer.toString(orderList.get(position).peopleNumber));
		vItem.detailName.setText(orderList.get(position).name);
		// The phone line shows the reservation's message field.
		vItem.detailPhone.setText(orderList.get(position).message);
		vItem.detailPrice.setText("￥"+(int)(orderList.get(position).price));
		vItem.detailTotalPrice.setText("￥"+(int)(orderList.get(position).totalPrice));

		if(curPosition == position){
			vItem.detail.setVisibility(View.VISIBLE);
		}
		else{
			vItem.detail.setVisibility(View.GONE);
		}

		vItem.update.setEnabled(false);
		vItem.update.setVisibility(View.GONE);
		
		if(canOperate == false){
			vItem.delete.setEnabled(false);
			vItem.delete.setVisibility(View.GONE);
			vItem.pay.setEnabled(false);
			vItem.pay.setVisibility(View.GONE);
		}
		
		// For current orders, pay is hidden when ispay equals "1" and shown otherwise.
		if(canOperate == true && orderList.get(position).ispay.equals("1")){
			vItem.pay.setEnabled(false);
			vItem.pay.setVisibility(View.GONE);			
		}
		else if(canOperate == true){
			vItem.pay.setEnabled(true);
			vItem.pay.setVisibility(View.VISIBLE);
		}

		// Listeners are set on every bind so they capture this row's position rather than the one
		// a recycled view last had.
		vItem.delete.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MyReservation)(context)).startNextActivity(position);
			}
		});
		vItem.pay.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MyReservation)(context)).startPayActivity(position);
			}
		});
		// Even and odd rows alternate between two backgrounds.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.reserve_bg_list_item1);
		} else {
			convertView.setBackgroundResource(R.drawable.reserve_bg_list_item2);
		}

		return convertView;
	}

	public final class ViewItem {
		public TextView date;
		public TextView court;
		public TextView number;
		public TextView price;

		public LinearLayout detail;
		public TextView detailDate;
		public TextView detailNumber;
		public TextView detailName;
		public TextView detailPhone;
		public TextView detailPrice;
		public TextView detailTotalPrice;

		public Button update;
		public Button delete;
		public Button pay;
	}
}
