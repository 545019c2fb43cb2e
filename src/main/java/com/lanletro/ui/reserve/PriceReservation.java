/*
 * Shows a booking form for one tee time, fills it from the launching intent, and submits the
 * booking to the server, optionally followed by an in-app payment. onCreate builds handler and
 * shows a progress dialog first. A worker thread then looks up views and reads extras and sends
 * message 1, on which handler runs InitActivity on the UI thread. The confirm and pay buttons
 * build the same Reservation and differ only in the pay flag passed to SubmitReservation. With pay
 * set, the order id from the server reply feeds startPayActivity, and a payment result handled by
 * mHandler ends by reopening MainTab on tab 2 whatever the outcome.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletro.alipay.BaseHelper;
import com.lanletro.alipay.MobileSecurePayHelper;
import com.lanletro.alipay.MobileSecurePayer;
import com.lanletro.alipay.ResultChecker;
import com.lanletro.alipay.Rsa;
import com.lanletro.common.Common;
import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;

import java.net.URLEncoder;

public class PriceReservation extends Activity
{
	/**
	 * Log tag for the payment replies logged in mHandler.
	 */
	static String TAG = "Pay";
	
	//
	private ProgressDialog progressDialog;	
    /**
     * Built in RunProgressDialog on the UI thread before the worker thread starts, so the worker's
     * sendMessage has a target.
     */
    private Handler handler;
	//
	private Button head_desktop;
	private Button head_back;
	//
	private TextView textViewGolfCourtName;
	private TextView textViewDate;
	
	private TextView textViewPrice;
	private TextView textViewTotalPrice;
	private EditText editTextName;
	private EditText editTextMobilePhone;
	
	private Spinner spinnerPeopleNumber;
	//
	private Button buttonConfirm;
	private Button buttonPay;
	//
	private String golfCourtName;
	private String golfCourtID;
	private String courtDate;
	private String reserveTime; // HH:MM
	/**
	 * Decimal string used both as the index into priceList and to choose the morning, noon or
	 * afternoon label; it must parse as an int inside priceList's bounds.
	 */
	private String reserveTimeNum;
	private String userName;
	private String mobilePhone;
	/**
	 * Upper limit from the intent for the party-size spinner, which InitActivity further caps at
	 * 4.
	 */
	private int thePeopleNumber;
	/**
	 * Unit prices from the intent, indexed by reserveTimeNum.
	 */
	private double[] priceList;
	
    public void onCreate(Bundle savedInstanceState) 
    { 
    	super.onCreate(savedInstanceState);
        // Must come before setContentView, as the platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reserve_price_reservation);	
	
		MyApplication.getInstance().addActivity(this); 
		//run progress dialog
		RunProgressDialog();
		//
		new Thread() 
		{ 
			public void run() 
			{
				try 
				{
					// Only view lookups and intent reads happen on this worker thread; every
					// widget update waits for message 1 on the UI thread.
					InitVariable();
		            Message m = new Message();
		            m.what = 1;
		            handler.sendMessage(m);
				} catch (Exception e) 
				{
					e.printStackTrace();
		        }
		    }
		}.start();      
	}

	private void InitVariable()
	{
		head_desktop = (Button) findViewById(R.id.head_desktop);
		head_back = (Button) findViewById(R.id.head_back);
		
		textViewGolfCourtName = (TextView) findViewById(R.id.textViewGolfCourtName); // 球场名
		textViewDate = (TextView) findViewById(R.id.textViewDate); // 日期
		
		spinnerPeopleNumber = (Spinner) findViewById(R.id.spinnerPeopleNumber); // 打球人数
		textViewPrice = (TextView) findViewById(R.id.textViewPrice); // 单价
		textViewTotalPrice = (TextView) findViewById(R.id.textViewTotalPrice); // 总价
		
		editTextName = (EditText) findViewById(R.id.editTextName); // 姓名
		editTextMobilePhone = (EditText) findViewById(R.id.editTextMobilePhone); // 电话
		
		buttonConfirm = (Button) findViewById(R.id.buttonConfirm); // 确认预订
		buttonPay = (Button) findViewById(R.id.buttonPay); // 在线支付
	
		Intent intentPrevious = getIntent();
		golfCourtName = intentPrevious.getStringExtra("golfCourtName");
		golfCourtID = intentPrevious.getStringExtra("golfCourtID");
		courtDate = intentPrevious.getStringExtra("courtDate");
		reserveTime = intentPrevious.getStringExtra("reserveTime");
		reserveTimeNum = intentPrevious.getStringExtra("reserveTimeNum");
		userName = intentPrevious.getStringExtra("userName");
		mobilePhone = intentPrevious.getStringExtra("mobilePhone");
		priceList = intentPrevious.getDoubleArrayExtra("priceList");
		// The people count arrives as a string extra; a null or non-numeric value throws here, no
		// message is sent, InitActivity never runs and the progress dialog stays up.
		thePeopleNumber = Integer.parseInt(intentPrevious.getStringExtra("peopleNumber"));
	}
	
	/**
	 * Runs on the UI thread from handler message 1, after InitVariable has filled the fields;
	 * fills the labels and spinner and attaches every click listener.
	 */
	private void InitActivity()
	{
		String[] reserveTimeList = new String[16];
		int i;
		for(i = 0; i < 16; i++)
		{
			reserveTimeList[i] = Integer.toString(i + 4) + ":30";
		}
		// Golf Court Name
		if(golfCourtName != null)
		{
			textViewGolfCourtName.setText(golfCourtName);
		}
		else
		{
			textViewGolfCourtName.setText("");
		}
		// date and reserve time
		if(courtDate != null)
		{
			// Example: reserveTimeNum "9" gets the R.string.上午 label, "12" falls in 10 to 13 and
			// gets 中午, and "14" or above gets 下午.
			int tmpNum = Integer.parseInt(reserveTimeNum);
			if(tmpNum < 10)
				textViewDate.setText(courtDate + "  " + getResources().getString(R.string.上午) + reserveTime);
			else if(tmpNum >= 10 && tmpNum < 14)
				textViewDate.setText(courtDate + "  " + getResources().getString(R.string.中午) + reserveTime);
			else
				textViewDate.setText(courtDate + "  " + getResources().getString(R.string.下午) + reserveTime);
		}
		else
		{
			textViewDate.setText("");
		}
		// Spinner
		ArrayAdapter<String> spinnerNumberAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The spinner offers 1 to min(thePeopleNumber, 4); e.g. 3 gives "1","2","3", 6 gives four
		// entries, and 0 or less gives none, which leaves getSelectedItem null so both buttons
		// report incomplete input.
		int peopleMax = 4;
		if(thePeopleNumber < 1)
		{
			peopleMax = 0;
		}
		else
		{
			if(thePeopleNumber < 4)
				peopleMax = thePeopleNumber;
		}
		for(i = 0; i < peopleMax; i++)
		{
			spinnerNumberAdapter.add(Integer.toString(i + 1));
		}
		// The listener attached next recomputes the totals on each selection change; the direct
		// computeTotalPrice call below fills them for the initial state.
		spinnerPeopleNumber.setAdapter(spinnerNumberAdapter);
		//设置spinner的item选择事件监听器 
		spinnerPeopleNumber.setOnItemSelectedListener(new SpinnerNumberOnSelectedListener()); 
		// compute total price
		computeTotalPrice();
		// Mobile Phone
		if(mobilePhone == null)
		{
			// Null extras become empty strings so the fields start blank and the completeness
			// check catches them.
			mobilePhone = "";
		}
		editTextMobilePhone.setText(mobilePhone);
		// User name
		if(userName == null)
		{
			userName = "";
		}
		editTextName.setText(userName);
		// Button Confirm
		buttonConfirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 判断输入信息是否完整
				if(editTextName.getText().toString().equals("") 
						|| editTextMobilePhone.getText().toString().equals("")
						|| spinnerPeopleNumber.getSelectedItem() == null)
				{
					// 如果不完整则提示
					AlertDialogShowSth(getResources().getString(R.string.请填写完整信息));
				}
				else
				{
					// 如果完整，则提交
					ReserveConnectServer tmpRCS = new ReserveConnectServer();
					ReserveConnectServer.Reservation reservation = tmpRCS.new Reservation();
					reservation.courtID = Integer.parseInt(golfCourtID);
					// The price is read back from the label computeTotalPrice wrote, e.g. "￥350"
					// becomes 350.0, so that label must keep the ￥ plus integer form.
					String strPrice = textViewPrice.getText().toString().replace("￥", "");
					reservation.price = Double.parseDouble(strPrice);
					reservation.date = courtDate;
					reservation.time = reserveTime;
					// Spinner items are the digit strings added above, so the cast and parse give
					// the chosen party size.
					reservation.peopleNumber = Integer.parseInt((String) spinnerPeopleNumber.getSelectedItem());
					reservation.totalPrice = Double.parseDouble(textViewTotalPrice.getText().toString().replace("￥", ""));
					reservation.name = editTextName.getText().toString();
					reservation.mobilePhone = mobilePhone;
					reservation.message = editTextMobilePhone.getText().toString();
					// false: submit only, then show success and return to MainTab.
					SubmitReservation(reservation, false);
				}
			}
		}); 
		// Button Pay
		buttonPay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 判断输入信息是否完整
				if(editTextName.getText().toString().equals("") 
						|| editTextMobilePhone.getText().toString().equals("")
						|| spinnerPeopleNumber.getSelectedItem() == null)
				{
					// 如果不完整则提示
					AlertDialogShowSth(getResources().getString(R.string.请填写完整信息));
				}
				else
				{
					// 如果完整，则提交
					ReserveConnectServer tmpRCS = new ReserveConnectServer();
					ReserveConnectServer.Reservation reservation = tmpRCS.new Reservation();
					reservation.courtID = Integer.parseInt(golfCourtID);
					String strPrice = textViewPrice.getText().toString().replace("￥", "");
					reservation.price = Double.parseDouble(strPrice);
					reservation.date = courtDate;
					reservation.time = reserveTime;
					reservation.peopleNumber = Integer.parseInt((String) spinnerPeopleNumber.getSelectedItem());
					reservation.totalPrice = Double.parseDouble(textViewTotalPrice.getText().toString().replace("￥", ""));
					reservation.name = editTextName.getText().toString();
					reservation.mobilePhone = mobilePhone;
					reservation.message = editTextMobilePhone.getText().toString();
					// true: after a successful submit, the order id in the reply goes on to
					// payment.
					SubmitReservation(reservation, true);
				}
			}
		}); 
		// Button Desktop
		head_desktop.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(PriceReservation.this, MainTab.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainTab in the task and finishes
				// the activities above it, including this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// Button Back
		head_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * Party size is the selected position plus one; e.g. priceList[6] = 350.5 with position 1
	 * gives 701.0, shown as "￥350" and "￥701" because both values are cast to int, dropping
	 * fractions. With an empty spinner the position is -1, so the total is 0.
	 */
	private void computeTotalPrice()
	{
		// Guards against a call before InitVariable has looked up the views.
		if(textViewPrice != null && textViewTotalPrice != null)
		{
			int priceNum = Integer.parseInt(reserveTimeNum);
			int peopleNumber = spinnerPeopleNumber.getSelectedItemPosition() + 1;
			double theTotalPrice = peopleNumber * priceList[priceNum];
			textViewPrice.setText("￥" + Integer.toString((int)(priceList[priceNum])));
			textViewTotalPrice.setText("￥" + Integer.toString((int)theTotalPrice));
		}
	}
	
	class SpinnerNumberOnSelectedListener implements AdapterView.OnItemSelectedListener
	{
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    	{
    		computeTotalPrice();
    	}
    	public void onNothingSelected(AdapterView<?> arg0) 
		{
		}
	}
	
	/**
	 * The handler runs InitActivity for message 1 and then dismisses the dialog for any message
	 * code.
	 */
	private void RunProgressDialog()
	{
		handler=new Handler() 
		{
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case 1:
						InitActivity();
						break;
				}
				if(progressDialog!=null && progressDialog.isShowing())
				{
					try 
					{
						progressDialog.dismiss();
					} catch (Exception e) 
					{
						e.printStackTrace();
					}//end of catch
				}//end of if
			}//end of message
		};//end of handler
		// Reuses an existing dialog and shows it only when hidden, so repeated calls don't stack
		// dialogs.
		if(progressDialog==null) 
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.请稍等));
		}
		if(!progressDialog.isShowing()) 
		{
			progressDialog.show();
		}
	}
	
	// 在后台提交订单，结果回到界面线程：pay 为真时提交成功后即支付
	private void SubmitReservation(final ReserveConnectServer.Reservation reservation, final boolean pay)
	{
		// Reuses the dialog from RunProgressDialog; the posted callback dismisses it before
		// handling the result.
		progressDialog.show();
		new Thread()
		{
			public void run()
			{
				// Runs on this worker thread; the reply string reaches the widgets only through
				// Common.handler.
				final String result = ReserveConnectServer.postReservation(reservation);
				Common.handler.post(new Runnable()
				{
					public void run()
					{
						progressDialog.dismiss();
						// Example: "t1234" counts as success and gives order id "1234"; only the
						// exact string "f" is a failure, and any other reply, an empty one
						// included, is treated as an error.
						if(result.startsWith("t")) // 提交成功
						{
							if(pay)
							{
								orderid = result.substring(1);  // 获取订单id，支付时需用到
								// 支付
								startPayActivity();
							}
							else
							{
								// 提示成功
								AlertDialogShowSth(getResources().getString(R.string.恭喜您订单提交成功));
								// 回到首页
								finish();
								// Reopens MainTab with curTab passed as the string "2" after
								// finishing this screen.
								Intent intentNext = new Intent();
								intentNext.putExtra("curTab", Integer.toString(2));
								intentNext.setClass(PriceReservation.this, MainTab.class);
								startActivity(intentNext);
							}
						}
						else if(result.equals("f")) // 提交失败
						{
							// 提示失败
							AlertDialogShowSth(getResources().getString(R.string.订单提交失败));
						}
						else // 提交错误
						{
							// 提示错误
							AlertDialogShowSth(getResources().getString(R.string.订单提交出错请检查));
						}
					}
				});
			}
		}.start();
	}
	
	private void AlertDialogShowSth(String strSTH)
	{
		Toast.makeText(PriceReservation.this, strSTH, Toast.LENGTH_LONG).show();
	}
	
	// Alipay //////////////////////////////////////////////////////////////////////////
    
    private static final int REQUEST_CODE_PAY = 1;
    
    /**
     * Set from the server reply in SubmitReservation just before startPayActivity reads it through
     * getOrderInfo.
     */
    private String orderid;
    
	/**
	 * Separate from progressDialog: shown while payment runs and closed by closeProgress.
	 */
	private ProgressDialog mProgress= null;
	/**
	 * Created while the activity is constructed on the UI thread, so messages sent to it are
	 * handled there; it acts only on what equal to REQUEST_CODE_PAY, the code startPayActivity
	 * passes to msp.pay.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				String strRet = (String)msg.obj;
				Log.e(TAG,strRet);
				switch (msg.what)
				{
					case REQUEST_CODE_PAY:
					{
						closeProgress();
						BaseHelper.log(TAG,strRet);

						try
						{
							// 获取交易状态码
							String tradeStatus = "resultStatus={";
							// Example: "resultStatus={1234};memo={...}" gives tradeStatus "1234",
							// since the start index skips the whole "resultStatus={" prefix. If
							// "};memo=" is missing, substring throws and the catch shows the raw
							// reply.
							int imemoStart = strRet.indexOf("resultStatus=");
							imemoStart+=tradeStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(imemoStart, imemoEnd);

							// 先验签通知
							ResultChecker resultChecker = new ResultChecker(strRet);
							// The signature is checked before the status is trusted; only a return
							// of "1" counts as a pass.
							String retVal = resultChecker.checkSign();
							// 验签失败
							if(!retVal.equals("1"))
							{
								BaseHelper.showDialog(PriceReservation.this,
										"提示",
										getResources().getString(R.string.check_sign_failed),android.R.drawable.ic_dialog_alert);
							}
							else
							{
								// 验签成功。验签成功后再判断交易状态码
								if(tradeStatus.equals("9000"))// 判断交易状态码，只有9000表示交易成功
									BaseHelper.showDialog(PriceReservation.this, "提示","支付成功", R.drawable.infoicon);
								else
									BaseHelper.showDialog(PriceReservation.this, "提示","支付失败。交易状态码:"+tradeStatus, R.drawable.infoicon);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							BaseHelper.showDialog(PriceReservation.this, "提示",strRet, R.drawable.infoicon);
						}
						finally// 最后都跳转到首页
						{
							// Runs after every outcome of this case, the exception path included,
							// so the user lands back on MainTab tab 2.
							finish();
							Intent intentNext = new Intent();
							intentNext.putExtra("curTab", Integer.toString(2));
							intentNext.setClass(PriceReservation.this, MainTab.class);
							startActivity(intentNext);
						}
					}
					break;
					default:
						break;
				}

				super.handleMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	};
    
	/**
	 * build the order info. 生成订单信息
	 * @param orderid 订单id
	 * @return 订单信息
	 */
	String getOrderInfo(String orderid) 
	{
		// 获取姓名
		String name = golfCourtName;
		// 获取body
		String body = courtDate + " " + reserveTime;
		//获取总价
		String strPrice =textViewPrice.getText().toString().replace("￥", "");
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderid + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + name + body + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + strPrice + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://203.0.113.10/servlet/RSANotifyReceiver" + "\"";   
		System.out.println(orderInfo);
		// The result is key="value" pairs joined by &; subject is the court name directly followed
		// by "date time", and total_fee is the unit-price label text without ￥.
		return orderInfo;
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * @return 
	 */
	String getSignType() 
	{		
		// Appended last in startPayActivity, after the sign field.
		return "sign_type=" + "\"" + "RSA" + "\"";
	}
	
	/**
	 * this function is used to call MobileSecurePay to pay.
	 */
	public void startPayActivity()
	{
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		// Returns without paying when detectMobile_sp reports false; the reservation has already
		// been submitted by then.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if(!isMobile_spExist)
		{
			return;
		}
		
		try
		{
			String orderInfo = getOrderInfo(orderid);
			// The signature is computed over the URL-encoded order string, while the unencoded
			// string is what is sent alongside it.
			String strsign = Rsa.sign(URLEncoder.encode(orderInfo));
			Log.v("sign:",strsign);
			String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&" + getSignType();
			Log.v("orderInfo:",info);
			MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(info, mHandler, REQUEST_CODE_PAY, PriceReservation.this);
			if(bRet)
			{
				// Any earlier payment dialog is closed before a new one replaces mProgress.
				closeProgress();
				mProgress= BaseHelper.showProgress(this, null, "正在支付", false,true);
			}
		}
		catch(Exception e)
		{
			// Any exception while signing or starting payment only shows a short toast; the screen
			// stays open.
			Toast.makeText(PriceReservation.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
		}
	}
    
	//关闭进度条
	void closeProgress()
	{
		try
		{
			if(mProgress!=null)
			{
				mProgress.dismiss();
				// Nulling the field makes repeated calls do nothing.
				mProgress = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}  
}
