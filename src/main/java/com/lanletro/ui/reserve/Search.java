/*
 * Lets the user pick a city and type keywords, then opens MainList in search mode. onCreate builds
 * the handler and shows a progress dialog. A worker thread then loads cityList through
 * ReserveConnectServer.getCityData and looks up the views before sending message 1, which runs
 * InitActivity on the UI thread. curCityID is shared by the city dialog and the search button: it
 * starts at 0 and is replaced by the chosen city's cityID.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;
import com.lanletro.ui.view.CustomDialog;

import java.util.ArrayList;

public class Search extends Activity
{			
	//
	private ProgressDialog progressDialog;	
    private Handler handler;
	//
	private Button head_desktop;
	private Button head_back;
	//
	private Button btnSearch;
	private Button buttonCity;
	private EditText editTextKeywords;
	//
	private int curCityID = 0;
	//
	private ArrayList<ReserveConnectServer.CityData> cityList;
	
	public void onCreate(Bundle savedInstanceState) 
    { 
    	super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reserve_search);	
	
		MyApplication.getInstance().addActivity(this); 

		RunProgressDialog();
		
		new Thread() 
		{ 
			public void run() 
			{
				try 
				{
					InitVariable();
		            Message m = new Message();
		            m.what = 1;
		            handler.sendMessage(m);
				} catch (Exception e) 
				{
					e.printStackTrace();
					progressDialog.dismiss();
		        }
		    }
		}.start();      
	}
	

	private void InitVariable()
	{
		// Loaded before the views; if this throws, the catch in onCreate dismisses the dialog
		// without sending message 1, so InitActivity never runs.
		cityList = ReserveConnectServer.getCityData(Search.this); //读取cityList	
		
		head_desktop = (Button) findViewById(R.id.head_desktop);
		head_back = (Button) findViewById(R.id.head_back);
	
		btnSearch = (Button) findViewById(R.id.buttonSearch); //搜索按钮
		buttonCity = (Button) findViewById(R.id.buttonCity); //城市按钮
		editTextKeywords = (EditText) findViewById(R.id.editTextKeywords); //输入框
	}
	
	
	/**
	 * Runs only after cityList is loaded; curCityID is still 0 then, so the button shows the entry
	 * at index 0 and the list must not be empty.
	 */
	private void InitActivity()
	{	
		//城市按钮的默认显示
		buttonCity.setText(cityList.get(curCityID).cityName);
			
		//点击搜索按钮
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("type", "search");
				// Sends the city ID as a decimal string; before any pick it is still the initial
				// 0.
				intent.putExtra("cityID", Integer.toString(curCityID));
				intent.putExtra("keywords", editTextKeywords.getText().toString());
				intent.setClass(Search.this, MainList.class);
				startActivity(intent);
			}
		});

		//桌面按钮
		head_desktop.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(Search.this, MainTab.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		//返回按钮
		head_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		//城市选择
		buttonCity.setOnClickListener(new View.OnClickListener() //点击城市按钮时弹出城市选择对话框
		{				
			public void onClick(View v)
			{
				final CustomDialog dlg=new CustomDialog(Search.this,R.style.custom_dlg,cityList);
				dlg.show();
				//监听响应事件
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() 
				{
					public void onDismiss(DialogInterface dialog) 
					{
						//dlg中选中的位置
						int ps = dlg.getPosition();
						curCityID = cityList.get(ps).cityID;
						//显示
						buttonCity.setText(cityList.get(ps).cityName);
					}
				});	
			}
		});
	}
	
	
	private void RunProgressDialog()
	{
		handler=new Handler() 
		{
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					// Only message 1 initialises the screen and dismisses the dialog; other codes
					// are ignored.
					case 1:
						InitActivity();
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
						break;
				}
			}//end of message
		};//end of handler
		// Reuses an existing dialog and shows it only when hidden.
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
}
