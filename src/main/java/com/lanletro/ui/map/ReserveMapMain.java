/*
 * Loads a list of courts for the current city on a background thread and shows each one on the map
 * as a marker plus a clickable text label. Each load path (start-up, refresh, city change and
 * keyword search) first calls RunProgressDialog, which creates a fresh Handler and shows the
 * dialog. The worker thread then fills courtList and sends message 2, which runs UpdateView on the
 * UI thread, or message 0 on failure. Tapping a label opens a second popup through onTap, whose
 * text opens DetailTab. Location fixes are copied into fields here and into OverItemT1 while the
 * activity is resumed.
 */
package com.lanletro.ui.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;
import com.lanletro.ui.reserve.CitySelectActivity;
import com.lanletro.ui.reserve.DetailTab;
import com.lanletro.ui.reserve.MainList;
import com.lanletro.ui.reserve.MainTab;

import java.util.ArrayList;
import java.util.List;

public class ReserveMapMain extends MapActivity{
	int iZoom = 0;
	OverItemT1 overitem = null;
	TextView courtinfo = null;
	MyLocationOverlay mLocationOverlay = null;
	/**
	 * Static, so it is shared by every instance of this activity. onTap swaps it for the detail
	 * popup it inflates.
	 */
	static View mPopView = null;
	static MapView mMapView = null;
	LocationListener mLocationListener = null;
	private Handler handler;
	private Button btnSearch;
	private Button buttonCity;
	private Button buttonConfirm;
	private Button head_desktop;
	private Button head_refresh;
	private Button head_title;
	private EditText editTextSearch;
	private LinearLayout linearLayoutSearch;
	/**
	 * Reassigned by the worker threads; UpdateView and onTap read it on the UI thread only after
	 * message 2 arrives.
	 */
	private ArrayList<ReserveConnectServer.CourtBriefData> courtList;
	private ArrayList<ReserveConnectServer.CityData> cityList;
	private ProgressDialog progressDialog;
	/**
	 * Starts false, which matches the search bar being set to GONE in onCreate.
	 */
	private boolean searchLayoutIsVisible;
	private boolean isSearchList;
	private int curCityID;
	BMapApiApp declare;
	/**
	 * Stays 0 until the first location fix arrives through mLocationListener.
	 */
	private double myLatitude = 0;
	private double myLongitude = 0;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_map_main);
		declare = ((BMapApiApp)this.getApplicationContext());
		
		linearLayoutSearch = (LinearLayout)findViewById(R.id.linearLayoutSearch);
		if(linearLayoutSearch!=null)
			linearLayoutSearch.setVisibility(LinearLayout.GONE);
		head_title = (Button)findViewById(R.id.head_title);
		head_refresh = (Button)findViewById(R.id.head_refresh);
        btnSearch = (Button)findViewById(R.id.buttonSearch);
        buttonCity = (Button)findViewById(R.id.buttonCity);
        editTextSearch = (EditText)findViewById(R.id.editTextSearch);
        buttonConfirm = (Button)findViewById(R.id.buttonConfirm);
        head_desktop = (Button)findViewById(R.id.head_desktop);
        isSearchList=false;
		Intent intentPrevious = getIntent();
        // Falls back to 101 when the caller passed no "cityid" extra.
        curCityID = intentPrevious.getIntExtra("cityid", 101);
        // Must run before the thread starts: it assigns the handler field that the thread posts
        // to, and it builds that Handler on the UI thread so handleMessage runs there.
        RunProgressDialog();
		new Thread(){
	    	public void run(){
	    		try {
	    			UpdateCourtList();
	    			Message msg = new Message();
					// Message 2 triggers UpdateView; message 0 only dismisses the dialog.
					msg.what = 2;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
	    	}
	    }.start();
        String temp = intentPrevious.getStringExtra("cityname");
        // A missing or empty "cityname" extra leaves the button with the default label.
        if(temp!=null&&!temp.equals("")) buttonCity.setText(temp);
        else buttonCity.setText("北京");
      //设置标题和各个按钮的显示情况
        head_title.setText("列表");
        //搜索按钮
        btnSearch.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!searchLayoutIsVisible){
					linearLayoutSearch.setVisibility(LinearLayout.VISIBLE);
					searchLayoutIsVisible = true;
				}else{
					linearLayoutSearch.setVisibility(LinearLayout.GONE);
					searchLayoutIsVisible = false;
				}
			}
        });
        //列表按钮
        head_title.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ReserveMapMain.this, MainList.class);
				intent.putExtra("cityid", curCityID);
				// Passes the button's current text, so a city picked through onActivityResult
				// carries over to the list screen.
				intent.putExtra("cityname", buttonCity.getText());
				startActivity(intent);
			}
        });
        buttonCity.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ReserveMapMain.this, CitySelectActivity.class);
				// The picked city comes back through onActivityResult, which reads only
				// resultCode.
				startActivityForResult(intent, 0);
			}	
        });
        head_desktop.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ReserveMapMain.this, MainTab.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}	
        });
        buttonConfirm.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Read on the UI thread before the worker starts; the final copy is what the
				// thread sees.
				final String keyWords =editTextSearch.getText().toString();
				RunProgressDialog();
				new Thread(){
			    	public void run(){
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
        head_refresh.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears and hides the search bar, then reloads the full price-filtered list for
				// the current city.
				editTextSearch.setText("");
				linearLayoutSearch.setVisibility(LinearLayout.GONE);
				searchLayoutIsVisible = false;
				RunProgressDialog();
				new Thread(){
			    	public void run(){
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
	BMapApiApp app = (BMapApiApp)this.getApplication();
	// The map manager lives on the application object, so it is created and initialised with the
	// key only once and reused by later activities.
	if(app.mBMapMan == null){
		app.mBMapMan = new BMapManager(getApplication());
		app.mBMapMan.init(app.mStrKey, new BMapApiApp.MyGeneralListener());
	}
	app.mBMapMan.start();
	// The manager is started before being handed to the map activity, and onPause and onResume
	// stop and restart it later.
	super.initMapActivity(app.mBMapMan);    
	mMapView = (MapView)findViewById(R.id.bmapView);
	//设置启用内置的缩放控件
	mMapView.setBuiltInZoomControls(true);
    //设置在缩放动画过程中也显示overlay,默认为不绘制
    mMapView.setDrawOverlayWhenZooming(true);
    //显示实时交通
    mMapView.setTraffic(true);
 	//初始显示的中心点
    GeoPoint point = new GeoPoint(39909230, 116397428);
    mMapView.getController().setCenter(point);
    //我当前位置
    mLocationOverlay = new MyLocationOverlay(this, mMapView);
    mMapView.getOverlays().add(mLocationOverlay);
    // Only stores coordinates; it is registered in onResume and removed in onPause.
    mLocationListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	if (location != null) {
		        myLatitude=location.getLatitude();
		        myLongitude=location.getLongitude();
		        // Also written into OverItemT1's static fields so the overlay can read the current
		        // position.
		        OverItemT1.myLatitude=location.getLatitude();
		        OverItemT1.myLongitude=location.getLongitude();
	    	}
	    }
   	};
   //创建弹出窗口
   mPopView = this.getLayoutInflater().inflate(R.layout.map_popview, null);
   // Added at the top left with no map point and then hidden; it stays as a placeholder until
   // onTap replaces it.
   mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
	                   MapView.LayoutParams.WRAP_CONTENT,
	                   null, MapView.LayoutParams.TOP_LEFT));
   mPopView.setVisibility(View.GONE);
   iZoom = mMapView.getZoomLevel();
}
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Any result other than RESULT_OK, such as backing out of the picker, leaves the city and list
	// unchanged.
	switch (resultCode) {
		case RESULT_OK:
			Bundle b=data.getExtras();
			int cityid = b.getInt("cityid");
   		 	String cityname = b.getString("cityname");
   		 	curCityID = cityid;
   		 	buttonCity.setText(cityname);
   		 	RunProgressDialog();
			new Thread(){
	    	public void run(){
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
}
//更新图标和列表
private void UpdateView()
{
	//移除上次的弹出窗口
	for (int i = mMapView.getChildCount() - 1; i >= 0; i--)
		if (mMapView.getChildAt(i).findViewById(R.id.courtinfo) != null) mMapView.removeViewAt(i);
	// The loop above walks backward so removing a child does not shift the ones not yet checked.
	// It removes every child holding a courtinfo view: the old labels, the placeholder and any
	// onTap popup. On a null or empty list it returns after that, leaving the overlays and map
	// centre as they were.
	if (courtList == null || courtList.isEmpty()) 
	{
	 	return;
	}
	Drawable marker = getResources().getDrawable(R.drawable.iconmarka);  //得到需要标在地图上的资源
    marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());   //为maker定义位置和边界
    overitem = new OverItemT1(marker, this,courtList);
    
    //清除图层所有内容
    mMapView.getOverlays().clear();
    // Clearing also drops the location overlay, so it is added back before the court markers.
    mMapView.getOverlays().add(mLocationOverlay);
    mMapView.getOverlays().add(overitem);
    //用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
  	GeoPoint point = new GeoPoint((int) (courtList.get(0).latitude * 1E6), (int) (courtList.get(0).longitude * 1E6));
 	// Centres on the first court. Degrees are scaled to micro-degrees, so a latitude of 39.9
 	// becomes 39900000.
 	mMapView.getController().setCenter(point);
 	
 	
	List<OverlayItem>  mGeoList = overitem.mGeoList;
 	for(int i = 0; i < mGeoList.size(); i++)
 	{
 		// This index is passed to onTap, which uses it to index courtList.
 		final int position1 = i;
 		OverlayItem item = mGeoList.get(position1);
 		// This local shadows the static mPopView, so these labels are not tracked by that field.
 		// The next UpdateView removes them through the courtinfo search.
 		View mPopView = this.getLayoutInflater().inflate(R.layout.map_popview, null);
 		TextView courtinfo = (TextView)mPopView.findViewById(R.id.courtinfo);
 		courtinfo.setText(item.getSnippet());   //显示某个球场的信息
 		final GeoPoint pt = item.getPoint();
 		courtinfo.setOnClickListener(new View.OnClickListener(){
 		//在i,pt 上面触发事件
 		@Override
			public void onClick(View v) 
		    {
			onTap(position1,pt);
		    }
		});
 		
 		// BOTTOM_CENTER at the item's point places the label's bottom edge on the marker's
 		// location.
 		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT,
                pt, MapView.LayoutParams.BOTTOM_CENTER));

 		mPopView.setVisibility(View.VISIBLE);
 	}
}

//点击图标时
protected boolean onTap(int i,GeoPoint pt) 
{	
	// Removes the previous detail popup or the placeholder, so only one detail popup shows at a
	// time; the per-court labels stay.
	mMapView.removeView(mPopView); 
	mPopView = this.getLayoutInflater().inflate(R.layout.map_popview1, null);
		
	
	//球场信息
    TextView web = (TextView)mPopView.findViewById(R.id.courtinfo);
    web.setText(courtList.get(i).courtName);   //显示某个球场的信息
    //跳入球场详细信息
 	web.setOnClickListener(new View.OnClickListener()
		    {
			@Override
			public void onClick(View v) 
			{
	            Intent intentNext = new Intent();
	            intentNext.putExtra("golfCourtName",courtList.get(i).courtName);
	            // The ID and coordinates are sent as strings, not numbers.
	            intentNext.putExtra("golfCourtID", Integer.toString(courtList.get(i).courtID));
	            intentNext.putExtra("golfCourtLatitude", String.valueOf(courtList.get(i).latitude));
	            intentNext.putExtra("golfCourtLongitude", String.valueOf(courtList.get(i).longitude));
	            //通过Intent对象启动另外一个Activity calss为要跳转到的Activity
	            intentNext.setClass(ReserveMapMain.this, DetailTab.class);
	            // Tab index 2, also sent as a string.
	            intentNext.putExtra("curtab", String.valueOf(2));
	            ReserveMapMain.this.startActivity(intentNext);
			}
    	});
 		
 	
    mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                                MapView.LayoutParams.WRAP_CONTENT,
                                 pt, MapView.LayoutParams.BOTTOM_CENTER));
    mPopView.setVisibility(View.VISIBLE);
    return true;
}
//搜索
private void SearchCourtList(String keyWords){
	// The match is a case-sensitive substring test, and an empty keyword matches every name
	// because indexOf("") is 0. Unlike UpdateCourtList, no bottomPrice filter is applied here.
	String s=keyWords.trim();
	courtList = new ArrayList<ReserveConnectServer.CourtBriefData>();
	ArrayList<ReserveConnectServer.CourtBriefData> tmpCBI = ReserveConnectServer.getCourtBriefData(curCityID ,this);
	for(int i=0;i<tmpCBI.size();i++){
		if(tmpCBI.get(i).courtName.indexOf(s)>=0)
			courtList.add(tmpCBI.get(i));
	}
}
//运行时提示
private void RunProgressDialog(){
	// A new Handler is built on every call. The worker reads the handler field when it sends its
	// message, so the latest handler receives it.
	handler = new Handler(){
		  public void handleMessage(Message msg){
			switch(msg.what){
			  case 2:
				    UpdateView();
			  break;
			}
			// Runs for every message, so a failure (message 0) also closes the dialog.
			if(progressDialog!=null&&progressDialog.isShowing()){
				try{
					progressDialog.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		  }
	};
	// Created once and reused by later loads.
	if ( progressDialog == null ){
		progressDialog= new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.请稍等));
	}
	if(!progressDialog.isShowing()){
		progressDialog.show();
	}
}

private void UpdateCourtList(){
	int i ;
	courtList = ReserveConnectServer.getCourtBriefData(curCityID,this);
	for(i = 0 ; i < courtList.size(); i ++)
	{
		if(courtList.get(i).bottomPrice <= 0.0)
		{
			courtList.remove(i);
			// Steps back so the element shifted into slot i is also checked. For example, prices
			// [0, 5, -1, 8] become [5, 8].
			i--;
		}
	}
}

protected boolean isRouteDisplayed() 
{
	// No route is drawn on this map.
	return false;
}
//暂停
protected void onPause() 
{
	BMapApiApp app = (BMapApiApp)this.getApplication();
	// Mirrors onResume: location updates and the overlay's location and compass are turned off
	// before the shared manager is stopped.
	app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
	mLocationOverlay.disableMyLocation();
    mLocationOverlay.disableCompass();
    if (app.mBMapMan != null) 
	{
		app.mBMapMan.stop();
	}
	super.onPause();
}
//启动
protected void onResume() 
{
	BMapApiApp app = (BMapApiApp)this.getApplication();
	// The listener is registered again on each resume, after onPause removed it.
	app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
    mLocationOverlay.enableMyLocation();
    mLocationOverlay.enableCompass();
	app.mBMapMan.start();
	super.onResume();
}

}
