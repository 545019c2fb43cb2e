/*
 * Court detail screen with four swipeable pages inside a FlingGallery: intro, fairways, prices and
 * pictures. onCreate shows a progress dialog and, on a background thread, loads the court's data
 * and pictures using the intent extras. When loading succeeds, message 1 builds the pages on the
 * main thread; when it throws, message 0 only closes the dialog. Choosing a fairway fills the hole
 * list. showFairwayPic fetches one hole's picture on another thread, and message 2 then shows it
 * in a dialog or shows a toast. startNextActivity, startShare and showFairwayPic are public so
 * that other classes can call them.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;
import com.lanletro.ui.view.FlingGallery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 球场详情：简介、球道、价格、图片四页
 */
public class DetailTab extends Activity {
	private ProgressDialog progressDialog;
	private Handler handler;
	private FlingGallery mGallery;
	/**
	 * isScheduled falls back to "0" when the court intro has none, and is passed on to the price
	 * list adapter.
	 */
	private String golfCourtName, golfCourtID, isScheduled;
	private double latitude, longitude;
	/**
	 * curTab is the page shown first; fairwayNum is the fairway whose holes are listed; picHole is
	 * the 0-based hole whose picture was last requested.
	 */
	private int curTab, fairwayNum, picHole;
	private ArrayList<ReserveConnectServer.CourtDatePrice> datePriceList;
	private ArrayList<ReserveConnectServer.FairwayData> fairwayList;
	/**
	 * Holds only the pictures that came back as non-null bitmaps, in the order the server listed
	 * their URLs.
	 */
	private ArrayList<Bitmap> pictureList = new ArrayList<Bitmap>();
	/**
	 * Result of the latest showFairwayPic load, read when message 2 arrives; null means there is
	 * no picture to show.
	 */
	private Bitmap fairwayPic;
	private ListView listViewHoles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reserve_detail_tab);
		MyApplication.getInstance().addActivity(this);

		// Creates handler before the loading thread needs it.
		RunProgressDialog();
		new Thread() {
			public void run() {
				try {
					InitVariable();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Message 0 matches no case in handleMessage, so the handler only closes the
					// dialog and the pages are not built.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Runs off the main thread. Latitude and longitude must be numeric strings and golfCourtID an
	 * integer string; otherwise parsing throws and onCreate's catch sends message 0. A missing
	 * "curtab" extra means page 0.
	 */
	private void InitVariable() {
		Intent intentPrevious = getIntent();
		golfCourtName = intentPrevious.getStringExtra("golfCourtName");
		golfCourtID = intentPrevious.getStringExtra("golfCourtID");
		latitude = Double.parseDouble(intentPrevious.getStringExtra("golfCourtLatitude"));
		longitude = Double.parseDouble(intentPrevious.getStringExtra("golfCourtLongitude"));
		String tab = intentPrevious.getStringExtra("curtab");
		curTab = tab == null ? 0 : Integer.parseInt(tab);

		isScheduled = ReserveConnectServer.getCourtIntro(golfCourtID).isScheduled;
		if (isScheduled == null) {
			isScheduled = "0";
		}
		// All network calls run here one after another, before any view is touched.
		datePriceList = ReserveConnectServer.getCourtDatePrice(golfCourtID);
		fairwayList = ReserveConnectServer.getFairwayData(Integer.parseInt(golfCourtID), this);
		for (String url : ReserveConnectServer.getCourtImgUrl(golfCourtID)) {
			Bitmap bitmap = ReserveConnectServer.getBitmap(url);
			if (bitmap != null) {
				pictureList.add(bitmap);
			}
		}
	}

	/**
	 * Runs on the main thread after message 1, when every list it reads is already filled.
	 */
	private void InitActivity() {
		((TextView) findViewById(R.id.head_title)).setText(golfCourtName);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.head_desktop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DetailTab.this, MainTab.class);
				// CLEAR_TOP returns to an existing MainTab and closes the screens above it,
				// instead of stacking a new MainTab.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		LayoutInflater inflater = getLayoutInflater();
		View intro = inflater.inflate(R.layout.reserve_detail_introduction, null);
		View fairway = inflater.inflate(R.layout.reserve_detail_fairway, null);
		View price = inflater.inflate(R.layout.reserve_price, null);
		View pictures = inflater.inflate(R.layout.reserve_detail_pictures, null);
		mGallery = new FlingGallery(this);
		// The order of these pages sets the indices used by the menu and the "curtab" extra: 0
		// intro, 1 fairway, 2 price, 3 pictures.
		mGallery.addView(intro);
		mGallery.addView(fairway);
		mGallery.addView(price);
		mGallery.addView(pictures);
		((FrameLayout) findViewById(R.id.GalleryView)).addView(mGallery);

		// 简介
		new DetailIntroView(intro, golfCourtID, this, latitude, longitude, golfCourtName).InitActivity(mGallery);

		// 球道：选择球道后显示各洞的标准杆和码数
		listViewHoles = (ListView) fairway.findViewById(R.id.listView1);
		// Grid cell i names fairwayList[i], so a click position indexes fairwayList directly.
		ArrayList<String> fairwayNames = new ArrayList<String>();
		for (ReserveConnectServer.FairwayData data : fairwayList) {
			fairwayNames.add(data.fairwayName);
		}
		GridView gridViewFairway = (GridView) fairway.findViewById(R.id.gridViewFairway);
		gridViewFairway.setAdapter(new ArrayAdapter<String>(this, R.layout.reserve_detailmenu_item, R.id.textViewMenu, fairwayNames));
		gridViewFairway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFairway(position);
			}
		});
		// With no fairways the hole list stays empty, so the code never indexes an empty list.
		if (fairwayList.size() > 0) {
			showFairway(0);
		}

		// 价格
		((ListView) price.findViewById(R.id.listprice)).setAdapter(new PriceListAdapter(this, datePriceList, false, getResources(), isScheduled));

		// 图片
		((GridView) pictures.findViewById(R.id.gridViewPictures)).setAdapter(new ArrayAdapter<Bitmap>(this, 0, pictureList) {
			// Builds a fresh ImageView for each cell; the resource id 0 passed to ArrayAdapter is
			// never inflated because getView is overridden.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = new ImageView(DetailTab.this);
				imageView.setImageBitmap(pictureList.get(position));
				return imageView;
			}
		});

		// 页面菜单
		int[] menu = { R.string.简介, R.string.球道, R.string.价格, R.string.图片 };
		// The menu order matches the gallery page order, so a clicked menu position is used as the
		// page index.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < menu.length; i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("textViewMenu", getResources().getString(menu[i]));
			list.add(hashMap);
		}
		GridView gridViewMenu = (GridView) findViewById(R.id.gridViewMenu);
		gridViewMenu.setAdapter(new SimpleAdapter(this, list, R.layout.reserve_detailmenu_item, new String[] { "textViewMenu" }, new int[] { R.id.textViewMenu }));
		gridViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mGallery.showPage(position);
			}
		});
		// Opens the page named by the "curtab" extra; for example, "2" shows the prices.
		mGallery.showPage(curTab);
	}

	/**
	 * Records the fairway so that a later hole picture request and its dialog title use the same
	 * fairwayList entry.
	 */
	private void showFairway(int position) {
		fairwayNum = position;
		listViewHoles.setAdapter(new DetailFairwayTabAdapter(this, fairwayList, position));
	}

	/** 显示所选球道第hole洞的图片 */
	public void showFairwayPic(final int hole) {
		// Kept for the dialog title that is built when message 2 arrives.
		picHole = hole;
		// Replaces handler with one that handles messages 1 and 2 in the same way, and shows the
		// progress dialog again.
		RunProgressDialog();
		new Thread() {
			public void run() {
				String url = ReserveConnectServer.getFairwayImgUrl(Integer.toString(fairwayList.get(fairwayNum).fairwayID), hole);
				// A null URL skips the download; either way, a null fairwayPic becomes the
				// no-picture toast.
				fairwayPic = url == null ? null : ReserveConnectServer.getBitmap(url);
				// Sent whether or not a picture loaded; the handler decides between the toast and
				// the dialog.
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/** 进入价格详情（预订） */
	public void startNextActivity(int position) {
		// position indexes datePriceList, so it must come from the price list built from that same
		// list; PriceDetail receives the court and that row's date.
		Intent intentNext = new Intent();
		intentNext.putExtra("golfCourtName", golfCourtName);
		intentNext.putExtra("golfCourtID", golfCourtID);
		intentNext.putExtra("courtDate", datePriceList.get(position).priceDate);
		intentNext.setClass(this, PriceDetail.class);
		startActivity(intentNext);
	}

	/** 分享球场、日期和价格 */
	public void startShare(int position, String date, String price) {
		// Joins the court name, date and price with single spaces, for example name + " " + date +
		// " ￥380".
		startShare(this, golfCourtName + " " + date + " " + price);
	}

	/** 以文本分享，球场管理的价格列表也用它 */
	static void startShare(Activity activity, String text) {
		// A plain-text ACTION_SEND wrapped in a chooser titled with the 分享 string, so the user
		// picks the target app.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.分享)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until message 1 builds the gallery, mGallery is null and touches are reported as
		// unhandled.
		return mGallery != null && mGallery.onGalleryTouchEvent(event);
	}

	private void RunProgressDialog() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Case 1 builds the pages and case 2 shows a hole picture; any other what only
				// reaches the dismissal below.
				switch (msg.what) {
				case 1:
					InitActivity();
					break;
				case 2:
					if (fairwayPic == null) {
						Toast.makeText(DetailTab.this, R.string.暂无图片或者无网络连接, Toast.LENGTH_LONG).show();
						// break only leaves the switch, so the progress dialog is still dismissed
						// after the toast.
						break;
					}
					View view = getLayoutInflater().inflate(R.layout.reserve_detail_fairway_pic, null);
					((ImageView) view.findViewById(R.id.imageViewFairway)).setImageBitmap(fairwayPic);
					// The title is the fairway name plus the 1-based hole number; for example,
					// picHole 0 on fairway "A" gives "A 1".
					new AlertDialog.Builder(DetailTab.this).setTitle(fairwayList.get(fairwayNum).fairwayName + " " + (picHole + 1))
							.setView(view).setPositiveButton(R.string.返回, null).show();
					break;
				}
				// Runs after every message, so each background load ends with the dialog closed.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		// Created once and reused for the later hole picture loads.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.请稍等));
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
