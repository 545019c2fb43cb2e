/*
 * Shows the logged-in member's court reservations as a list and lets a current order be cancelled
 * or paid through Alipay. onCreate sends non-members to Login. Each onResume shows a progress
 * dialog and loads orders on a worker thread in InitVariable. The handler built by
 * RunProgressDialog then runs InitActivity on message 1 to wire the buttons and set the adapter.
 * Row buttons in MyReservationAdapter call back into startNextActivity (delete, answered by
 * message 2) and startPayActivity, whose result comes back through mHandler. isCurOrders and
 * previousPosition are shared state that decide which list the adapter gets and which row it
 * expands.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lanletro.alipay.BaseHelper;
import com.lanletro.alipay.MobileSecurePayHelper;
import com.lanletro.alipay.MobileSecurePayer;
import com.lanletro.alipay.ResultChecker;
import com.lanletro.alipay.Rsa;
import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.account.Setting;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MyReservation extends ListActivity {

	private Context mContext;
	static String TAG = "booking";
	private Button head_desktop;
	private Button head_back;
	private Button buttonChangeList;
	private Button buttonAdmin;
	private Setting userInfo;
	private ProgressDialog mProgress = null;
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Row whose detail panel is open, with -1 meaning none. The toggle sets -2 so that the
	 * following UpdateReservationList(0) differs from it and opens row 0.
	 */
	private int previousPosition = -1;
	/**
	 * True shows currentOrders with delete and pay buttons; false shows previousOrders read-only.
	 */
	private boolean isCurOrders = true;
	private ArrayList<ReserveConnectServer.Reservation> currentOrders;
	private ArrayList<ReserveConnectServer.Reservation> previousOrders;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.reserve_myreservation);

		MyApplication.getInstance().addActivity(this);
		mContext = this;

		try{
			userInfo = Setting.getInstance();
			// A member value below 1 is treated as not logged in. Login is opened with
			// act=myreservation and onCreate returns early, but this activity stays alive and its
			// onResume still runs.
			if (userInfo.member < 1){
				Intent intent = new Intent();
				intent.putExtra("act", "myreservation");
				intent.setClass(this, Login.class);
				startActivity(intent);
				return;
			}
		}catch(Exception ex){
			AlertDialogShowSth(getResources().getString(R.string.获取用户信息出错));
		}

		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();

	}

	/**
	 * Back is intercepted: a confirmation dialog is shown, and OK calls MyApplication's exit().
	 * Returning true consumes the key so the activity is not simply finished.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("温馨 提示 ");
			builder.setMessage("是否退出订场系统？");
			builder.setPositiveButton("确定 ",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.getInstance().exit();
						}
					});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			Dialog noticeDialog = builder.create();
			noticeDialog.show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {

		// RunProgressDialog must run before the thread starts, because it creates the handler the
		// thread posts to. The thread sends 1 on success so InitActivity runs on the UI thread,
		// and 0 on failure, which only dismisses the dialog.
		RunProgressDialog();
		new Thread(){
			public void run(){
				try{
					InitVariable();

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);	
				}catch(Exception ex){
					ex.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
		super.onResume();

	}


	/**
	 * Looks up the header buttons, then, only for a member with a non-null name, downloads both
	 * order lists, sorts them and fills in court names. Otherwise it returns early and leaves the
	 * lists as they were.
	 */
	private void InitVariable(){
		head_desktop = (Button)findViewById(R.id.head_desktop);
		head_back = (Button)findViewById(R.id.head_back);
		buttonChangeList = (Button)findViewById(R.id.buttonChangeList);
		buttonAdmin = (Button)findViewById(R.id.buttonAdmin);
		try{

			userInfo = Setting.getInstance();
			if (userInfo.member < 1){

				return;
			}
			if (userInfo.name == null ){
				return;
			}

		}catch(Exception ex){
			AlertDialogShowSth(getResources().getString(R.string.获取用户信息出错));
			return;
		}

		currentOrders = ReserveConnectServer.getCurrentOrders(userInfo.name);
		previousOrders = ReserveConnectServer.getPreviousOrders(userInfo.name);
		SortReservation(currentOrders, true);//升序
		SortReservation(previousOrders, false);//降序

		// 根据球馆ID为订单填入球馆名称
		ArrayList<ReserveConnectServer.CityData> cities = ReserveConnectServer.getCityData(this);
		ArrayList<ReserveConnectServer.CourtBriefData> courtList = new ArrayList<ReserveConnectServer.CourtBriefData>();
		for(int i=0;i<cities.size();i++){
			ArrayList<ReserveConnectServer.CourtBriefData> tempList = ReserveConnectServer.getCourtBriefData(cities.get(i).cityID, this);
			courtList.addAll(tempList);
		}
		for(int i=0;i<currentOrders.size();i++){
			for(int j=0;j<courtList.size();j++){
				if(currentOrders.get(i).courtID==courtList.get(j).courtID){
					currentOrders.get(i).courtName=courtList.get(j).courtName;
					break;
				}
			}
		}
		for(int i=0;i<previousOrders.size();i++){
			for(int j=0;j<courtList.size();j++){
				if(previousOrders.get(i).courtID==courtList.get(j).courtID){
					previousOrders.get(i).courtName=courtList.get(j).courtName;
					break;
				}
			}
		}
		// Reset so that the UpdateReservationList(0) call in InitActivity differs from it and
		// expands row 0.
		previousPosition = -1;

	}

	/**
	 * In-place exchange sort on the date strings, compared lexicographically: ascending when
	 * isSortUp, otherwise descending. Equal dates are swapped too, because of >= and <=. Example
	 * ascending with "b","a": at i=0, j=1, "b".compareTo("a") > 0, so they swap to "a","b".
	 */
	private void SortReservation(ArrayList<ReserveConnectServer.Reservation> list, boolean isSortUp){
		ReserveConnectServer.Reservation tmpR;
		for(int i=0; i<list.size(); i++){ 
			for(int j=i+1; j<list.size(); j++){
				if(isSortUp && list.get(i).date.compareTo(list.get(j).date)>=0){
					tmpR = list.get(i);
					list.set(i, list.get(j));
					list.set(j, tmpR);
				}
				if(!isSortUp && list.get(i).date.compareTo(list.get(j).date)<=0){
					tmpR = list.get(i);
					list.set(i, list.get(j));
					list.set(j, tmpR);
				}
			}
		}
	}

	/**
	 * Runs on the UI thread after the load. A non-member gets a visible login button; a member
	 * gets the current list with row 0 expanded and a toggle between current and past orders.
	 */
	private void InitActivity(){
		userInfo = Setting.getInstance();
		if (userInfo.member < 1){
			buttonAdmin.setVisibility(View.VISIBLE);
			buttonAdmin.setText(getResources().getString(R.string.用户登录));
			buttonAdmin.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
						userInfo = Setting.getInstance();
						if (userInfo.member < 1){
							Intent intent = new Intent();
							intent.setClass(MyReservation.this, Login.class);
							startActivity(intent);
						}
					}catch(Exception ex){
						AlertDialogShowSth(getResources().getString(R.string.获取用户信息出错));
					}
				}
			});
		}
		else{

			buttonAdmin.setVisibility(View.GONE);
			UpdateReservationList( 0);

			buttonChangeList.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (isCurOrders){
						// The toggle's label names the list it will switch to, so while history is
						// showing it reads as current orders.
						buttonChangeList.setText(getResources().getString(R.string.当前订单));
						isCurOrders = false;				
						previousPosition = -2;
						UpdateReservationList(0);
					}
					else{
						buttonChangeList.setText(getResources().getString(R.string.历史订单));
						isCurOrders = true;
						previousPosition = -2;					
						UpdateReservationList(0);
					}

				}
			});     

		}

		head_desktop.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyReservation.this, MainTab.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainTab in the
				// task instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});


		head_back.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("温馨 提示 ");
				builder.setMessage("是否退出订场系统？");
				builder.setPositiveButton("确定 ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MyApplication.getInstance().exit();
							}
						});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				Dialog noticeDialog = builder.create();
				noticeDialog.show();

			}
		});
	}

	/**
	 * Toggles expansion by building a fresh adapter. Tapping a row other than the open one expands
	 * it; tapping the open row collapses all by passing -1. Example: row 2 is open and the user
	 * taps 2, so the adapter gets -1 and previousPosition becomes -1; a tap on 3 then expands row
	 * 3.
	 */
	public void UpdateReservationList(int position){
		MyReservationAdapter adapter;
		if(position != previousPosition){
			if (isCurOrders)
				adapter = new MyReservationAdapter(this, position, currentOrders, isCurOrders, userInfo.name);
			else 
				adapter = new MyReservationAdapter(this, position, previousOrders, isCurOrders, userInfo.name);
			previousPosition = position;
		}
		else{
			if (isCurOrders)
				adapter = new MyReservationAdapter(this, -1, currentOrders, isCurOrders, userInfo.name);
			else 
				adapter = new MyReservationAdapter(this, -1, previousOrders, isCurOrders, userInfo.name);
			previousPosition = -1;
		}
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		UpdateReservationList(position);
	}

	private String deleteResult = "";
	/**
	 * Always indexes currentOrders, since the adapter shows the delete button only for current
	 * orders. The server reply is kept in deleteResult for the handler's message 2.
	 */
	public void startNextActivity(final int position) {
		RunProgressDialog();

		new Thread(){
			public void run(){

				try{
					System.out.println("orderID: "+currentOrders.get(position).orderID);
					deleteResult = ReserveConnectServer.deleteOrder(currentOrders.get(position).orderID);
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds the Alipay order string as key="value" pairs joined by &. Order id, subject (court
	 * name plus date and time) and body are filled only when isCurOrders is true, while total_fee
	 * is always read from currentOrders.
	 */
	String getOrderInfo(int position) {
		int orderid = 0;
		String name = "";
		String body = "";

		if (isCurOrders){
			orderid = currentOrders.get(position).orderID;
			name = currentOrders.get(position).courtName;
			body = currentOrders.get(position).date + " " + currentOrders.get(position).time;
		}

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderid + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + name + body + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + currentOrders.get(position).totalPrice + "\"";

		orderInfo += "&notify_url=" + "\"" + "http://203.0.113.10/servlet/RSANotifyReceiver" + "\"";

		return orderInfo;
	}


	// sign type
	String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	public void startPayActivity(int position) {

		// start the pay service here.
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (true == isMobile_spExist) {
			// check the environment
			try {
				String orderInfo = getOrderInfo(position);

				// The signature is computed over the URL-encoded order string, then quoted and
				// appended with sign_type. The payer therefore receives
				// orderInfo&sign="…"&sign_type="RSA".
				String strsign = Rsa.sign( URLEncoder.encode( orderInfo ) );
				Log.v("sign:", strsign);

				strsign = "\"" + strsign+ "\"";

				orderInfo += "&sign=" + strsign + "&" + getSignType();
				Log.v("orderInfo:", orderInfo);

				// start pay for this orderInfo
				MobileSecurePayer msp = new MobileSecurePayer();
				// The payment result arrives later at mHandler with what=1.
				boolean bRet = msp.pay(orderInfo, mHandler,
						1, this);

				// Once payment has started, any earlier pay progress dialog is replaced by a new
				// one, which mHandler closes when the result arrives.
				if (bRet) {
					// show the progress bar to indicate that we have started
					// paying.
					closeProgress();
					mProgress = BaseHelper.showProgress(this, null,
							"正在支付", false, true);
				}
			} catch (Exception ex) {
				Toast.makeText(MyReservation.this, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}



	/**
	 * the handler use to received the pay result
	 */
	private Handler mHandler = new Handler() {
		// For what=1 the status is cut out between "resultStatus={" and "};memo=". Example:
		// "resultStatus={9000};memo=…" gives start 0+14 and yields "9000". If either marker is
		// missing, substring throws and the inner catch shows the raw string. A signature that
		// checks as "1" and status "9000" count as success; any other status is reported with its
		// code.
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);

				switch (msg.what) {
				case 1:
					closeProgress();
					BaseHelper.log(TAG, strRet);
					try {						

						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length(); 
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						ResultChecker resultChecker = new ResultChecker(strRet);
						if(!resultChecker.checkSign().equals( "1" ))
						{
							//验证失败
							BaseHelper.showDialog(MyReservation.this, "提示", getResources().getString( R.string.check_sign_failed ), android.R.drawable.ic_dialog_alert);							
						}
						else
						{
							if (tradeStatus.equals( "9000" )) {//判断交易状态码
								//验签成功，显示支付结果
								BaseHelper.showDialog(MyReservation.this, "提示", "支付成功", R.drawable.infoicon);	
							}
							else{
								BaseHelper.showDialog(MyReservation.this, "提示", "支付失败。交易状态码:" + tradeStatus, R.drawable.infoicon);	
							}

						}	

					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(MyReservation.this, "提示", strRet,
								R.drawable.infoicon);
					}
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * close the progress bar
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		try {
			closeProgress();
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*******************************************************
	 * AlertDialogShowSth：消息提示
	 * 参数：
	 * 	strSTH：（字符串）消息
	 *******************************************************/
	private void AlertDialogShowSth(String strSTH) {

		Toast.makeText(this, strSTH, Toast.LENGTH_LONG).show();

	}
	/*******************************************************
	 * RunProgressDialog：进度条提示
	 *******************************************************/
	private void RunProgressDialog(){

		handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) { 
				case 1: { 
					InitActivity();
					break; 
				}
				case 2: { 
					if(deleteResult != null && deleteResult.trim().equals("t"))
					{
						AlertDialogShowSth(getResources().getString(R.string.订单已成功撤销));
						Intent intentNext = new Intent();
						intentNext.setClass(MyReservation.this, MainTab.class);
						startActivity(intentNext);
					}
					else
						AlertDialogShowSth(getResources().getString(R.string.撤销订单失败));

					break; 
				}

				} 

				if( progressDialog!=null ){
					if( progressDialog.isShowing() ){
						try{
							progressDialog.dismiss();
						}catch(Exception ex){
							ex.printStackTrace();
						}

					}
				}
			} 
		}; 
		// The dialog is created once and reused across resumes. It is shown only if not already
		// showing, so repeated calls don't stack dialogs.
		if ( progressDialog == null ){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.请稍等));
		}

		if( !progressDialog.isShowing() ){
			progressDialog.show();
		}

		return;

	}

	/**
	 * On cancel, forwards a back-key press with a null event. For MyReservation, that brings up
	 * the quit confirmation.
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
