/*
 * Shows a list of venues for one city, fetched from ReserveConnectServer, sorted by lowest price
 * or by distance. Start-up runs in two background stages: view lookup and city data first, then
 * the court list. Each stage posts a message to a Handler on the main thread, and the list is
 * rebuilt there. Every background load calls RunProgressDialog first, because that call creates
 * the handler the worker thread posts to. courtList, curCityID and the last known coordinates are
 * fields shared by the loaders, the sort buttons and the detail screen.
 */
package com.lanletro.ui.reserve;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.entity.reserve.ReserveConnectServer.CityData;
import com.lanletro.entity.reserve.ReserveConnectServer.CourtBriefData;
import com.lanletro.ui.R;
import com.lanletro.ui.map.ReserveMapMain;

import java.util.ArrayList;

public class MainList extends ListActivity {

	private Button head_refresh = null;
	private Button btnSearch = null;
	private Button buttonCity = null;
	private Button buttonConfirm = null;
	private TextView textViewPriceName = null;
	private TextView textViewDistanceName = null;
	private EditText editTextSearch = null;
	/**
	 * Search text passed in by the caller; used only when the activity opens in search mode.
	 */
	private String keyWords = null;
	private Button head_desktop;
	/************************** 常用变量 ************************/
	private ArrayList<CityData> cityList;
	private ArrayList<CourtBriefData> courtList;
	private Button head_title;
	private LinearLayout linearLayoutSearch;
	private Context mContext;
	private boolean isSearchList;
	private ProgressDialog progressDialog;
	private Handler handler;

	/**
	 * City id from the caller's "cityID" extra in search mode; -1 until then.
	 */
	private int searchCityID = -1;
	private int curCityID = 0;
	/**
	 * Starts true. UpdateListView clears it and sets it again only if some court has a positive
	 * bottomPrice.
	 */
	public boolean isOnline = true;

	/**
	 * Stays 0 until a location fix arrives. UpdateCourtList asks for distances only when both
	 * coordinates are positive.
	 */
	private double myLatitude = 0;// 我的默认latitude(w)
	private double myLongitude = 0;// 我的默认longitude(j)

	private boolean sortedByPrice = true; // true value:按价格排序，false value:按距离排序。
										  // 初始状态 默认按价格
	private boolean searchLayoutIsVisible = false;
	
	/************************** 获取当前位置 ************************/
	private void getCurrentLocation() {
		// Picks the best enabled provider for a coarse, low-power, no-cost fix. The last known fix
		// seeds the coordinates at once, and later fixes arrive through locationListener.
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(false);
		String currentProvider = locationManager.getBestProvider(criteria, true);
		System.out.println("currentProvider: " + currentProvider);
		Location currentLocation = locationManager.getLastKnownLocation(currentProvider);		
		if (currentLocation != null) {
			myLatitude = currentLocation.getLatitude();
			myLongitude = currentLocation.getLongitude();
		}
		updateToNewLocation(currentLocation);
		// Asks for updates at most every 5000 ms and only after moving 500 m; onDestroy removes
		// this listener.
		locationManager.requestLocationUpdates(currentProvider, 5000, 500, locationListener);
	}
	
	private void updateToNewLocation(Location location) {
		if (location != null) {
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
		}
	}
	
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateToNewLocation(location);
		}

		// Passing null keeps the last coordinates, so a disabled provider leaves the old position
		// in use.
		public void onProviderDisabled(String provider) {
			updateToNewLocation(null);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		setContentView(R.layout.reserve_main);

		// Any failure here, such as no usable provider, is only logged, and start-up continues
		// with the current coordinates.
		try {
			getCurrentLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化
		RunProgressDialog();
		new Thread() {
			@Override
			public void run() {
				try {
					InitVariable();// 初始化运行变量
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Message 0 only dismisses the progress dialog. InitActivity never runs, so no
					// click listeners are attached.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void InitVariable() {
		head_refresh = (Button) findViewById(R.id.head_refresh);
		btnSearch = (Button) findViewById(R.id.buttonSearch);
		buttonCity = (Button) findViewById(R.id.buttonCity);
		textViewPriceName = (TextView) findViewById(R.id.textViewPriceName);
		head_title = (Button) findViewById(R.id.head_title);
		textViewDistanceName = (TextView) findViewById(R.id.textViewDistanceName);
		linearLayoutSearch = (LinearLayout) findViewById(R.id.linearLayoutSearch);
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		head_desktop = (Button) findViewById(R.id.head_desktop);

		isSearchList = false;
		// A "type" extra switches to search mode. The "cityID" extra must then be a parsable
		// integer, or parseInt throws and the start-up thread ends in its catch.
		String type = this.getIntent().getStringExtra("type");
		if (type != null) {
			isSearchList = type.equals("search");
			searchCityID = Integer.parseInt(getIntent().getStringExtra("cityID"));
			keyWords = getIntent().getStringExtra("keywords");
		}
		cityList = ReserveConnectServer.getCityData(this);
	}

	private void InitActivity() {
		if (linearLayoutSearch != null) {
			linearLayoutSearch.setVisibility(View.GONE);
		}

		// 从上一页面传递过来curCityID
		Intent intentPrevious = getIntent();
		// Defaults to city 101 when the caller passes no "cityid". The button label falls back to
		// "北京" when "cityname" is missing or empty.
		curCityID = intentPrevious.getIntExtra("cityid", 101);
		String temp = intentPrevious.getStringExtra("cityname");
		if (temp != null && !temp.equals(""))
			buttonCity.setText(temp);
		else
			buttonCity.setText("北京");
		head_title.setText("地图");
		// In search mode, a city whose id matches searchCityID overrides both the label and
		// curCityID. If none matches, the intent values stay.
		if (isSearchList) {
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).cityID == this.searchCityID) {
					buttonCity.setText(cityList.get(i).cityName);
					curCityID = cityList.get(i).cityID;
					break;
				}
			}
		}

		RunProgressDialog();
		new Thread() {
			public void run() {
				try {
					// Search mode filters by the passed keywords. Otherwise the full priced,
					// sorted list is loaded. Either way, message 2 redraws the list.
					if (isSearchList) SearchCourtList(keyWords);
					else UpdateCourtList();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}.start();

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!searchLayoutIsVisible) {
					linearLayoutSearch.setVisibility(View.VISIBLE);
					searchLayoutIsVisible = true;
				} else {
					linearLayoutSearch.setVisibility(View.GONE);
					searchLayoutIsVisible = false;
				}
			}
		});
		head_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainList.this, ReserveMapMain.class);
				intent.putExtra("cityid", curCityID);
				intent.putExtra("cityname", buttonCity.getText());
				MainList.this.startActivity(intent);
			}
		});

		head_desktop.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainList.this, MainTab.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on the main thread before the worker starts, so the thread uses the text as
				// it was at the click.
				final String keyWords = editTextSearch.getText().toString();
				RunProgressDialog();
				new Thread() {
					public void run() {
						try {
							SearchCourtList(keyWords);
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}
				}.start();
			}
		});

		// 按价格排序 默认从低到高
		// 每按一次，反置排序顺序
		textViewPriceName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverses the price order and then moves courts with isScheduled "1" to the end,
				// keeping their relative order. With prices 300, 100 (scheduled), 200 on an
				// ascending list, the descending sort gives 300, 200, 100, and 100 stays last.
				if (courtList != null && courtList.size() > 0) {
					SortCourtList(courtList, false, true);
					ArrayList<CourtBriefData> templist = new ArrayList<CourtBriefData>();
					for(int i = 0; i < courtList.size(); i++) {
						CourtBriefData tmpdata = courtList.get(i);
						if(courtList.get(i).isScheduled.equals("1"))
							templist.add(tmpdata);
					}
					for(int i = 0; i < courtList.size(); i++) {
						if(courtList.get(i).isScheduled.equals("1")) {
							// Stepping i back rechecks the element that shifted into slot i after
							// the removal.
							courtList.remove(i);
							i--;
						}
					}
					courtList.addAll(templist);
					UpdateListView();
				}
			}
		});

		// 按距离排序 默认从近到远
		// 每按一次，反置排序顺序
		textViewDistanceName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (courtList != null && courtList.size() > 0) {
					
					// Same toggle as the price header, keyed on distance.
					SortCourtList(courtList, false, false);
					ArrayList<CourtBriefData> templist = new ArrayList<CourtBriefData>();
					for(int i = 0; i < courtList.size(); i++) {
						CourtBriefData tmpdata = courtList.get(i);
						if(courtList.get(i).isScheduled.equals("1"))
							templist.add(tmpdata);
					}
					for(int i = 0; i < courtList.size(); i++) {
						if(courtList.get(i).isScheduled.equals("1")) {
							courtList.remove(i);
							i--;
						}
					}
					courtList.addAll(templist);
					UpdateListView();
				}
			}
		});

		// 刷新逻辑
		head_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the current city's full list and drops any keyword filter.
				RunProgressDialog();
				new Thread() {
					public void run() {
						try {
							UpdateCourtList();
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}
				}.start();
			}
		});

		// 跳到城市选择页面
		buttonCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainList.this, CitySelectActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK acts, and the request code is not checked. The picked city becomes
		// curCityID, and the list reloads the same way as the refresh button.
		switch (resultCode) {
		case RESULT_OK:// answer yes
			// the same code as the refresh button
			Bundle b = data.getExtras();
			int cityid = b.getInt("cityid");
			String cityname = b.getString("cityname");
			// assign new cityID to curCity
			curCityID = cityid;
			buttonCity.setText(cityname);
			RunProgressDialog();
			new Thread() {
				public void run() {
					try {
						UpdateCourtList();
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps courts whose name contains the trimmed text. An empty string matches every court.
	 * Unlike UpdateCourtList, this keeps courts without a price and does not sort or add
	 * distances.
	 */
	private void SearchCourtList(String keyWords) {
		String s = keyWords.trim();
		courtList = new ArrayList<ReserveConnectServer.CourtBriefData>();
		ArrayList<CourtBriefData> tmpCBI = ReserveConnectServer.getCourtBriefData(this.curCityID, this);
		for (int i = 0; i < tmpCBI.size(); i++) {
			if (tmpCBI.get(i).courtName.indexOf(s) >= 0) {
				courtList.add(tmpCBI.get(i));
			}
		}
	}

	private void UpdateCourtList() {
		// Drops courts with a non-positive bottomPrice. Stepping i back after each removal keeps
		// adjacent unpriced entries from being skipped.
		courtList = ReserveConnectServer.getCourtBriefData(this.curCityID, this);
		for (int i = 0; i < courtList.size(); i++) {
			if (courtList.get(i).bottomPrice <= 0) {
				courtList.remove(i);
				i--;
			}
		}

		if (this.myLatitude > 0 && this.myLongitude > 0) {
			// Replaces the list with the one getLocationData returns, which supplies the distance
			// values the distance sort reads.
			courtList = ReserveConnectServer.getLocationData(courtList, myLatitude, myLongitude, this);//获取距离
		}

		// First sort is always ascending by price. Scheduled courts are then moved to the end in
		// their sorted order.
		SortCourtList(courtList, true, true);
		ArrayList<CourtBriefData> templist = new ArrayList<CourtBriefData>();
		for(int i = 0; i < courtList.size(); i++) {
			CourtBriefData tmpdata = courtList.get(i);
			if(courtList.get(i).isScheduled.equals("1"))
				templist.add(tmpdata);
		}
		for(int i = 0; i < courtList.size(); i++) {
			if(courtList.get(i).isScheduled.equals("1")) {
				courtList.remove(i);
				i--;
			}
		}
		courtList.addAll(templist);
		
	}

	private void UpdateListView() {
		isOnline = false;
		Resources resource = getApplicationContext().getResources();
		// A new adapter is built on every redraw from the current courtList.
		MainListAdapter mlAdapter = new MainListAdapter(this, courtList, resource);
		setListAdapter(mlAdapter);
		if(courtList != null && courtList.size() > 0)
		{
			// The arrow shows the direction by comparing the first court with the last court not
			// marked scheduled. ↑ means first <= last, so equal ends show ascending. The other
			// header loses its arrow.
			if(sortedByPrice) {
				if(courtList.get(0).bottomPrice <= lastOpenCourt(courtList).bottomPrice)
					this.textViewPriceName.setText(getResources().getString(R.string.price) + "↑");
				else
					this.textViewPriceName.setText(getResources().getString(R.string.price) + "↓");
				
				this.textViewDistanceName.setText(getResources().getString(R.string.距离));
			} else {
				if(courtList.get(0).distance <= lastOpenCourt(courtList).distance)
					this.textViewDistanceName.setText(getResources().getString(R.string.距离) + "↑");
				else
					this.textViewDistanceName.setText(getResources().getString(R.string.距离) + "↓");
				
				this.textViewPriceName.setText(getResources().getString(R.string.价格));
			}
		}
		// Any court with a positive bottomPrice counts as online. A list that is empty or has no
		// price triggers the failure toast.
		for (int i = 0; i < courtList.size(); i++) {
			if (courtList.get(i).bottomPrice > 0) {
				isOnline = true;
			}
		}
		if (!isOnline) {
			AlertDialogShowSth(getResources().getString(R.string.获取价格数据失败));
		}
	}

	/** 封场的球场排在最后，取最后一个未封场的球场 */
	private CourtBriefData lastOpenCourt(ArrayList<CourtBriefData> list) {
		// Walks back past scheduled courts but stops at index 0. When every court is scheduled,
		// the first court is returned. The list must not be empty.
		int i = list.size() - 1;
		while (i > 0 && list.get(i).isScheduled.equals("1"))
			i--;
		return list.get(i);
	}

	/** 首次为升序，之后每次反置当前顺序 */
	private void SortCourtList(ArrayList<CourtBriefData> list, boolean isFirstSort, boolean sortByPrice) {
		// Records the key so UpdateListView knows which header gets the arrow.
		sortedByPrice = sortByPrice;
		boolean isSortUp = true;// true:升序，false:反之
		// Descends only when the list now runs strictly upward from the first court to the last
		// open court, for example price 100 to 300. Otherwise it sorts ascending, so equal ends or
		// a descending list flip to ascending.
		if (!isFirstSort) {
			if (sortByPrice && list.get(0).bottomPrice < lastOpenCourt(list).bottomPrice) {
				isSortUp = false;
			}

			if (!sortByPrice && list.get(0).distance < lastOpenCourt(list).distance) {
				isSortUp = false;
			}
		}

		// Compares every later element with position i and swaps when out of order. This takes
		// O(n²) swaps, and courts with equal keys may change their relative order.
		for (int i = 0; i < list.size(); i++)
			for (int j = i + 1; j < list.size(); j++) {
				if (isSortUp) {
					if (sortByPrice && list.get(i).bottomPrice > list.get(j).bottomPrice) {
						CourtBriefData tmpCBD = list.get(i);
						list.set(i, list.get(j));
						list.set(j, tmpCBD);
					}

					if (!sortByPrice && list.get(i).distance > list.get(j).distance) {
						CourtBriefData tmpCBD = list.get(i);
						list.set(i, list.get(j));
						list.set(j, tmpCBD);
					}
				}

				if (!isSortUp) {
					if (sortByPrice && list.get(i).bottomPrice < list.get(j).bottomPrice) {
						CourtBriefData tmpCBD = list.get(i);
						list.set(i, list.get(j));
						list.set(j, tmpCBD);
					}

					if (!sortByPrice && list.get(i).distance < list.get(j).distance) {
						CourtBriefData tmpCBD = list.get(i);
						list.set(i, list.get(j));
						list.set(j, tmpCBD);
					}
				}
			}

	}

	/************************** 列表响应事件 ************************/
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intentNext = new Intent();
		// The detail screen gets the id and coordinates as strings, and "curtab" "2" picks its
		// starting tab. position indexes courtList, which must match the adapter built in
		// UpdateListView.
		intentNext.putExtra("golfCourtName", courtList.get(position).courtName);
		intentNext.putExtra("golfCourtID", Integer.toString(courtList.get(position).courtID));
		intentNext.putExtra("golfCourtLatitude", String.valueOf(courtList.get(position).latitude));
		intentNext.putExtra("golfCourtLongitude", String.valueOf(courtList.get(position).longitude));
		intentNext.setClass(this, DetailTab.class);
		intentNext.putExtra("curtab", String.valueOf(2));
		startActivity(intentNext);

	}

	/************************** 打印功能 ************************/
	private void AlertDialogShowSth(String strSTH) {
		Toast.makeText(this, strSTH, Toast.LENGTH_LONG).show();// 普通信息提示框
	}

	/************************** 自定义进进度条 ************************/
	private void RunProgressDialog() {
		// Replaced on every call. A worker thread started earlier posts to whichever handler is in
		// the field when it sends. Each handled message, including 0, ends by dismissing the
		// dialog.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					InitActivity();// 初始化界面
					break;
				case 2:
					UpdateListView();
					break;
				default:
					break;
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// One dialog is created and then reused. It is shown only if it is not already showing, so
		// overlapping loads share it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.请稍等));
		}

		if (!progressDialog.isShowing())
			progressDialog.show();
	}
}
