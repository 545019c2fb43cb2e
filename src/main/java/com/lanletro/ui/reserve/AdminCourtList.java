/*
 * Lists the courts that getAdminCourt returns for the current user's name, and opens the price
 * screen for a tapped court. onCreate reads a coarse location, shows a progress dialog and loads
 * the courts on a worker thread. When the load finishes, message 1 goes to the handler, which sets
 * up the header buttons and fills the list on the main thread. The refresh button repeats the load
 * and sends message 2, which only rebuilds the list. Location updates keep myLatitude and
 * myLongitude current, and the next load uses them.
 */
package com.lanletro.ui.reserve;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.account.Setting;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.entity.reserve.ReserveConnectServer.CityData;
import com.lanletro.entity.reserve.ReserveConnectServer.CourtBriefData;
import com.lanletro.ui.R;

import java.util.ArrayList;

public class AdminCourtList extends ListActivity {
	private Button head_refresh, head_desktop, head_back;
	private TextView head_title;
	
	private ArrayList<CourtBriefData> courtList = new ArrayList<CourtBriefData>();
	private ArrayList<CityData> cityList;
	/**
	 * Set to true only when at least one loaded court has a bottomPrice above zero.
	 */
	public boolean isOnline = true;
	private Setting userInfo;
	private LinearLayout linearLayout1;
	
	/**
	 * 0.0 means there is no fix yet. UpdateCourtList needs both values above zero, so a coordinate
	 * of zero or less leaves the list as getAdminCourt returned it.
	 */
	private double myLatitude = 0.0;
	private double myLongitude = 0.0;

	/**
	 * Replaced on every RunProgressDialog call. Worker threads post to whichever instance is
	 * current.
	 */
	private Handler handler;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_reserve_main);
		
		MyApplication mMyApplication = MyApplication.getInstance();
        mMyApplication.addActivity(this);
		
		// A location failure is swallowed so the court list still loads, just without coordinates.
		try {
			getCurrentLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Must run before the thread starts, because it assigns the handler that the thread sends
		// to.
		this.RunProgressDialog();
        new Thread() {  
            public void run() {  
                try {  
                	InitVariable();
                	Message msg = new Message();
    				msg.what = 1;
     				handler.sendMessage(msg);
                } catch (Exception e) {  
                    e.printStackTrace();  
                    // Message 0 matches no case, so the handler only dismisses the dialog.
                    // InitActivity never runs, so the header buttons get no listeners.
                    handler.sendEmptyMessage(0); // 关闭ProgressDialog
                }  
            }  
        }.start();  
	}
	/**
	 * Runs on the worker thread. If member is below 1 or name is null, it returns early and
	 * courtList stays empty. Message 1 is still sent, so the list shows empty and UpdateListView
	 * shows the price-failure toast.
	 */
	private void InitVariable() {		
		// 获得头部按钮
		head_desktop = (Button) this.findViewById(R.id.head_desktop);
		head_back = (Button) this.findViewById(R.id.head_back);
		head_refresh = (Button) this.findViewById(R.id.head_refresh);
		head_title = (TextView) this.findViewById(R.id.head_title);
		
		try {
			userInfo = Setting.getInstance();
			if (userInfo.member < 1) {
				return;
			}
			if (userInfo.name == null) {
				return;
			}
		} catch (Exception e) {
			// The toast is posted through the handler because this code is off the main thread.
			handler.post(new Runnable() {
				public void run() {
					AlertDialogShowSth(getResources().getString(R.string.获取用户信息出错));
				}
			});
			return;
		}		
		UpdateCourtList();
	}
	/**
	 * Runs on the main thread when message 1 arrives, after head_title and the buttons were found
	 * in InitVariable.
	 */
	private void InitActivity() {
		head_title.setText(R.string.球场管理);
		UpdateListView();
		
		head_refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Creates a new handler but reuses the existing dialog, showing it only if it is
				// hidden.
				AdminCourtList.this.RunProgressDialog();
		        new Thread() {  
		            public void run() {  
		                try {  
		                	UpdateCourtList();
		                	Message msg = new Message();
		    				msg.what = 2;
		     				handler.sendMessage(msg);
		                } catch (Exception e) {  
		                    e.printStackTrace();  
		                    handler.sendEmptyMessage(0); // 关闭ProgressDialog
		                }  
		            }  
		        }.start();
			}
		});
		
		head_desktop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AdminCourtList.this, MainTab.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});		
	}
	
	/**
	 * Replaces courtList outright. If getLocationData runs, its result replaces the server list.
	 */
	private void UpdateCourtList() {
		courtList = ReserveConnectServer.getAdminCourt(userInfo.name);
		
		if (myLatitude > 0 && myLongitude > 0) {
			courtList = ReserveConnectServer.getLocationData(courtList, myLatitude, myLongitude, this);
		}
	}
	
	/**
	 * isOnline is recomputed on every call. For example, if three courts all have bottomPrice 0.0
	 * the flag stays false and the toast appears. An empty list gives the same toast.
	 */
	private void UpdateListView() {
		isOnline = false;
		Resources resource = getApplicationContext().getResources();
		MainListAdapter mlAdapter = new MainListAdapter(this, courtList, resource);
		setListAdapter(mlAdapter);
		
		for (int i=0; i<courtList.size(); ++i) {
			if (courtList.get(i).bottomPrice > 0.0) {
				isOnline = true;
			}
		}
		if (!isOnline) {
			this.AlertDialogShowSth(this.getResources().getString(R.string.获取价格数据失败));
		}
	}
	//各种键的监控
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// position indexes courtList, which is the same list the adapter was built from.
		Intent intentNext = new Intent();
		intentNext.putExtra("golfCourtName", courtList.get(position).courtName);
		// The ID is sent as a String, so the receiving screen must read a String extra.
		intentNext.putExtra("golfCourtID", Integer.toString(courtList.get(position).courtID));
		intentNext.setClass(AdminCourtList.this, AdminPriceList.class);
		startActivity(intentNext);		
	}
	
	/**
	 * Does the same as onListItemClick, but is public so other code can open the price screen by
	 * list position.
	 */
	public void startPriceListActivity(int position) {			
		Intent intentNext = new Intent();
		intentNext.putExtra("golfCourtName", courtList.get(position).courtName);
		intentNext.putExtra("golfCourtID", Integer.toString(courtList.get(position).courtID));
		intentNext.setClass(AdminCourtList.this, AdminPriceList.class);
		startActivity(intentNext);		
	}
	
	private void AlertDialogShowSth(String strSTH) {
		Toast.makeText(this, strSTH, Toast.LENGTH_LONG).show();
	}
	
	private void RunProgressDialog() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only 1 and 2 have work. Any other value just falls through to the dismiss below.
				switch (msg.what) {
				case 1:
					InitActivity();
					break;
				case 2:
					UpdateListView();
					break;
				}
				if (progressDialog!=null&&progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();// 关闭ProgressDialog
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The dialog is built once and reused across refreshes.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(this.getResources().getString(R.string.请稍等));
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}	
	
	
	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * 定位关键代码############
	 */
	private void getCurrentLocation() {
		/** Provider determination code */
		// Get LocationManager by system server
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(false);
		// Passing true limits the choice to enabled providers that fit the coarse, low-power
		// criteria.
		String currentProvider = locationManager.getBestProvider(criteria, true);
		System.out.println("currentProvider: " + currentProvider);
		Location currentLocation = locationManager
				.getLastKnownLocation(currentProvider);
		// Seeds the coordinates from the last known fix before any update arrives.
		if (currentLocation != null) {
			myLatitude = currentLocation.getLatitude();
			myLongitude = currentLocation.getLongitude();
		}	
		updateToNewLocation(currentLocation);
		
		// Asks for updates no more than every 5000 ms and only after a move of 500 metres.
		locationManager.requestLocationUpdates(currentProvider, 5000, 500,
				locationListener);
	}
	
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateToNewLocation(location);
		}

		public void onProviderDisabled(String provider) {
			// Passing null keeps the last coordinates rather than clearing them.
			updateToNewLocation(null);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	// 刷新地址
	private void updateToNewLocation(Location location) {
		// A null location is ignored, so the previous fix stays in use.
		if (location != null) {
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
		}
	}	
}
