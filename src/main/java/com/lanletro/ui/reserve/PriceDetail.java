/*
 * Shows one court's prices for one date as a fixed grid of 20 half-hour slots from 6:00 to 15:30,
 * and passes a chosen slot on to a reservation screen. onCreate builds the Handler and shows a
 * progress dialog on the main thread. A worker thread then runs InitVariable, which reads the
 * court name, ID and date from the starting Intent and fetches the slot prices from
 * ReserveConnectServer. The worker posts message 1 on success and 0 on failure; the handler builds
 * the grid through InitActivity only for 1, then dismisses the dialog in both cases. InitActivity
 * marks the cheapest slots red, greys out unusable slots, and wires the click handlers.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.account.Setting;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/***
 * 价格详情页面
 * */
public class PriceDetail extends Activity {
	private Button head_desktop,head_back;
	/**
	 * Price of each fetched slot, in slot order. InitActivity fills it, and every row click passes
	 * the whole array to the next screen.
	 */
	private double[] priceList;
	private TextView textViewGolfCourtName, textViewDate;
	private String golfCourtName, golfCourtID, courtDate;
	/**
	 * Starts empty, so InitActivity works on zero slots when the Intent lacks an ID or a date and
	 * no fetch takes place.
	 */
	private ArrayList<ReserveConnectServer.CourtTimePrice> courtTimePriceList = new ArrayList<ReserveConnectServer.CourtTimePrice>();
	/**
	 * The lists in this and the next field run in parallel: index i in each refers to the same
	 * half-hour row. InitWidgetList builds each list with 20 entries.
	 */
	private ArrayList<LinearLayout> linearLayoutPriceList;
	private ArrayList<TextView> textViewTimeList, textViewPriceList, textViewNList, textViewNumberList;
	private Setting userInfo;
	/**
	 * Filled from the server on each row click before the reservation screen opens.
	 */
	private String userName = "";
	/**
	 * Created on the main thread in RunProgressDialog and used by the worker thread to report its
	 * result, so it must exist before that thread starts.
	 */
	private Handler handler;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reserve_price_detail);
		MyApplication.getInstance().addActivity(PriceDetail.this);
		
		// Must run before the thread below, which sends messages through the handler this call
		// creates.
		RunProgressDialog();
		
		// The server fetch runs here, away from the main thread; all widget updates wait for the
		// handler.
		new Thread(){
			@Override
			public void run(){
				try {
					InitVariable();
					Message msg = new Message();
				    msg.what = 1;
				    handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the grid is never filled, so the layout keeps its default
					// contents. The handler still dismisses the dialog.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the worker thread. It looks up the header views and reads the three Intent extras,
	 * then fetches slot prices only when both the court ID and the date are present.
	 */
	private void InitVariable() {
		head_desktop = (Button) findViewById(R.id.head_desktop);
		head_back = (Button) findViewById(R.id.head_back);
		textViewGolfCourtName = (TextView) findViewById(R.id.textViewGolfCourtName);
		textViewDate = (TextView) findViewById(R.id.textViewDate);

		Intent intentPrevious = getIntent();
		golfCourtName = intentPrevious.getStringExtra("golfCourtName");
		golfCourtID = intentPrevious.getStringExtra("golfCourtID");
		courtDate = intentPrevious.getStringExtra("courtDate");
		if (golfCourtID != null && courtDate != null) {
			courtTimePriceList = ReserveConnectServer.getCourtTimePrice(golfCourtID, courtDate);
		}
	}
	
	/**
	 * Runs on the main thread from the handler, after InitVariable has set the fields. It resets
	 * the grid, then applies the prices, counts, highlighting, enabled states and listeners in
	 * that order.
	 */
	private void InitActivity(){
		if (golfCourtName != null) {
			textViewGolfCourtName.setText(golfCourtName);
		} else {
			textViewGolfCourtName.setText("");
		}
		if (courtDate != null) {
			textViewDate.setText(courtDate);
		} else {
			textViewDate.setText("");
		}
		// Sets all 20 rows to their default times, "￥0" and "0". Rows with no fetched data then
		// show these values.
		InitWidgetList();
		
		//取出最低价格
		double bottomPrice = courtTimePriceList.isEmpty() ? 0 : courtTimePriceList.get(0).price;
		// count tallies how many slots share the current minimum. The first slot compares equal to
		// itself, so count starts at 1. Example: prices 300, 200, 200 give bottom 300 with count
		// 1, then 200 with count 1, then 200 with count 2.
		int count = 0, i;
		for (i=0; i<courtTimePriceList.size(); i++){
			double tmpPrice = courtTimePriceList.get(i).price;
			if (bottomPrice > tmpPrice) {
				bottomPrice = tmpPrice;
				count = 1;
			} else if (bottomPrice == tmpPrice) {
				count++;
			}
		}
		// Sized to the number of fetched slots, so it is a zero-length array when nothing was
		// fetched.
		priceList = new double[courtTimePriceList.size()];
		for (i=0; i<courtTimePriceList.size(); i++){
			priceList[i] = courtTimePriceList.get(i).price;
			// The cast drops any fraction, so a price of 199.5 shows as "￥199". Index i must stay
			// below 20, the number of rows.
			String temp = Integer.toString((int) courtTimePriceList.get(i).price);
			textViewPriceList.get(i).setText("￥" + temp);
			// The lowest price is shown in red only when some slot costs more. If every slot has
			// the same price, count equals the size and no slot is highlighted.
			if (bottomPrice == courtTimePriceList.get(i).price && count != courtTimePriceList.size()) {
				textViewPriceList.get(i).setTextColor(Color.RED);
			}
			
			temp = Integer.toString(courtTimePriceList.get(i).peopleNumber);
			textViewNumberList.get(i).setText(temp);
			// A slot stays bookable only with a nonzero price and a nonzero people count.
			// Otherwise its row is disabled and only its time text is greyed.
			if (courtTimePriceList.get(i).price != 0 && courtTimePriceList.get(i).peopleNumber != 0)
	        {
	            linearLayoutPriceList.get(i).setBackgroundResource(R.drawable.bg_button_acitve);
	        }
	        else
	        {
	            linearLayoutPriceList.get(i).setEnabled(false);
	            textViewTimeList.get(i).setTextColor(Color.GRAY);
	        }
		}
		
		// Rows past the end of the fetched list get no data, so they are disabled and all four of
		// their texts are greyed.
		for (i=courtTimePriceList.size(); i<linearLayoutPriceList.size(); i++){
			linearLayoutPriceList.get(i).setEnabled(false);
            textViewTimeList.get(i).setTextColor(Color.GRAY);
            textViewPriceList.get(i).setTextColor(Color.GRAY);
            textViewNList.get(i).setTextColor(Color.GRAY);
            textViewNumberList.get(i).setTextColor(Color.GRAY);
		}
		
		//比较时间先后
		for (i=0; i<linearLayoutPriceList.size(); i++){
			// Times such as "6:00" are four characters long. They get a leading zero, "06:00", so
			// the text matches the two-digit HH:mm pattern after the date.
			String s = textViewTimeList.get(i).getText().toString();
			if (s.length() == 4){
				s = "0" + s;
			}
			// The "yyyy-MM-dd HH:mm" pattern below expects courtDate in yyyy-MM-dd form. If
			// parsing fails, for example because courtDate is null, the exception is only printed
			// and the row keeps its current state.
			String time = courtDate + " " + s;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        Date d;
			try {
				d = sdf.parse(time);
				Date now = new Date();
		        // A slot that has already started is disabled and greyed even if it has a price
		        // and free places.
		        if (d.before(now)) {
		        	linearLayoutPriceList.get(i).setEnabled(false);
		             textViewTimeList.get(i).setTextColor(Color.GRAY);
		             textViewPriceList.get(i).setTextColor(Color.GRAY);
		             textViewNList.get(i).setTextColor(Color.GRAY);
		             textViewNumberList.get(i).setTextColor(Color.GRAY);
		        }
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		//响应用户点击
		for (i=0; i<linearLayoutPriceList.size(); i++) {
			// Final copies of the loop index let each listener know its own row. strI is the text
			// form sent as "reserveTimeNum".
			final String strI = Integer.toString(i);
			final int tmpI = i;
			// Every row gets a listener, but Android does not deliver clicks to rows disabled
			// above.
			linearLayoutPriceList.get(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						userInfo = Setting.getInstance();
						// A member value below 1 means there is no logged-in user. The user sees a
						// toast and is sent to Login, and the reservation screen is not opened.
						if (userInfo.member < 1) {
							AlertDialogShowSth(getResources().getString(R.string.请先登录));
							Intent intent = new Intent();
						    intent.setClass(PriceDetail.this, Login.class);
						    startActivity(intent);
							return;
						}
						userName = ReserveConnectServer.getUserName(userInfo.member);
					} catch (Exception e1) {
						AlertDialogShowSth(getResources().getString(R.string.获取用户信息出错));
						return;
					}
					// Carries the court details, the row's time text and index, the user name, and
					// the Setting name (sent as "mobilePhone"). It also carries the full price
					// array and the row's people count.
					Intent intentNext = new Intent();
					intentNext.putExtra("golfCourtName", golfCourtName);
					intentNext.putExtra("golfCourtID", golfCourtID);
					intentNext.putExtra("courtDate", courtDate);
					intentNext.putExtra("reserveTime", textViewTimeList.get(tmpI).getText());
					intentNext.putExtra("reserveTimeNum", strI);
					intentNext.putExtra("userName", userName);
					intentNext.putExtra("mobilePhone", userInfo.name);
					intentNext.putExtra("priceList", priceList);
					intentNext.putExtra("peopleNumber", textViewNumberList.get(tmpI).getText());
					intentNext.setClass(PriceDetail.this, PriceReservation.class);
					startActivity(intentNext);
				}
			});
		}
		
		head_desktop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PriceDetail.this, MainTab.class);
				// CLEAR_TOP brings an existing MainTab instance forward and finishes the
				// activities stacked above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
		});
		head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	/**
	 * The Handler is created in onCreate, so it binds to the main thread's Looper and
	 * handleMessage runs where widgets may be touched.
	 */
	private void RunProgressDialog() {
		handler = new Handler() {  
			@Override
			public void handleMessage(Message msg) {   
		        switch (msg.what) {
		        	case 1:
		        		InitActivity();
		        		break;
		        	default:
		        		break;
		        }
		        // Dismissal happens after either message, so the dialog never outlives the load.
		        // Errors from dismiss are printed and ignored.
		        if (progressDialog != null && progressDialog.isShowing()){
	    			try {
	    				progressDialog.dismiss();
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    		}
			}   
		};  
		// Reuses an existing dialog and only shows it when it is hidden, so repeated calls do not
		// stack dialogs.
		if( progressDialog == null ){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.请稍等));
		}
		if( !progressDialog.isShowing() ){
			progressDialog.show();
		}
	}
	
	/**
	 * Shows the text as a long Toast, not a dialog.
	 */
	private void AlertDialogShowSth(String strSTH) {
		Toast toast = Toast.makeText(this, strSTH, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Collects the 20 rows' views in id order 1 to 20, so list index i matches layout row i+1,
	 * then fills every row with its default time and zeros.
	 */
	private void InitWidgetList() {
		textViewTimeList = new ArrayList<TextView>();
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime1));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime2));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime3));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime4));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime5));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime6));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime7));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime8));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime9));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime10));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime11));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime12));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime13));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime14));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime15));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime16));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime17));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime18));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime19));
        textViewTimeList.add((TextView) findViewById(R.id.textViewTime20));

        textViewPriceList = new ArrayList<TextView>();
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice1));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice2));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice3));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice4));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice5));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice6));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice7));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice8));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice9));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice10));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice11));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice12));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice13));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice14));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice15));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice16));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice17));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice18));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice19));
        textViewPriceList.add((TextView) findViewById(R.id.textViewPrice20));
        
        textViewNList = new ArrayList<TextView>();
        textViewNList.add((TextView) findViewById(R.id.textViewN1));
        textViewNList.add((TextView) findViewById(R.id.textViewN2));
        textViewNList.add((TextView) findViewById(R.id.textViewN3));
        textViewNList.add((TextView) findViewById(R.id.textViewN4));
        textViewNList.add((TextView) findViewById(R.id.textViewN5));
        textViewNList.add((TextView) findViewById(R.id.textViewN6));
        textViewNList.add((TextView) findViewById(R.id.textViewN7));
        textViewNList.add((TextView) findViewById(R.id.textViewN8));
        textViewNList.add((TextView) findViewById(R.id.textViewN9));
        textViewNList.add((TextView) findViewById(R.id.textViewN10));
        textViewNList.add((TextView) findViewById(R.id.textViewN11));
        textViewNList.add((TextView) findViewById(R.id.textViewN12));
        textViewNList.add((TextView) findViewById(R.id.textViewN13));
        textViewNList.add((TextView) findViewById(R.id.textViewN14));
        textViewNList.add((TextView) findViewById(R.id.textViewN15));
        textViewNList.add((TextView) findViewById(R.id.textViewN16));
        textViewNList.add((TextView) findViewById(R.id.textViewN17));
        textViewNList.add((TextView) findViewById(R.id.textViewN18));
        textViewNList.add((TextView) findViewById(R.id.textViewN19));
        textViewNList.add((TextView) findViewById(R.id.textViewN20));
        
        textViewNumberList = new ArrayList<TextView>();
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber1));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber2));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber3));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber4));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber5));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber6));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber7));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber8));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber9));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber10));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber11));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber12));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber13));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber14));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber15));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber16));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber17));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber18));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber19));
        textViewNumberList.add((TextView) findViewById(R.id.textViewNumber20));
        
        linearLayoutPriceList = new ArrayList<LinearLayout>();
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice1));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice2));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice3));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice4));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice5));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice6));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice7));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice8));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice9));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice10));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice11));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice12));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice13));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice14));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice15));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice16));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice17));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice18));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice19));
        linearLayoutPriceList.add((LinearLayout) findViewById(R.id.linearLayoutPrice20));
        
		// Even indices get the hour at :00 and odd indices get :30, with the hour at i/2 + 6. For
		// example, i=0 gives "6:00", i=1 gives "6:30" and i=19 gives "15:30".
		for (int i=0; i<20; i++){
			if( i%2 == 0 ){
				textViewTimeList.get(i).setText(String.valueOf((i/2)+6)+":00");
			}
			else{
				textViewTimeList.get(i).setText(String.valueOf((i/2)+6)+":30");
			}
			textViewPriceList.get(i).setText("￥" + "0");
			textViewNumberList.get(i).setText("0");
		}
	}
}
