/*
 * Court admin screen listing per-date prices and bookable counts for the court named in the
 * intent. Loading and saving run on worker threads that store their results in fields and then
 * signal the handler built by RunProgressDialog. Message 1 builds the header and list once the
 * data arrives, and message 2 reports a price change and redraws. RunProgressDialog must run
 * before each worker starts, because it creates the handler the worker sends to and shows the
 * shared progress dialog that every message closes.
 */
package com.lanletro.ui.reserve;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;

import java.util.ArrayList;

/**
 * 球场管理：按日期修改价格和可订人数
 */
public class AdminPriceList extends ListActivity {
	private ProgressDialog progressDialog;
	private Handler handler;
	private String golfCourtName, golfCourtID;
	private ArrayList<ReserveConnectServer.CourtDatePrice> datePriceList;
	private String result = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_reserve_price);
		MyApplication.getInstance().addActivity(this);

		RunProgressDialog();
		new Thread() {
			public void run() {
				try {
					// If this throws, no message is sent, so the progress dialog stays up over an
					// empty screen.
					InitVariable();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void InitVariable() {
		// Both extras come from the starting intent; the ID is kept as text here and parsed as a
		// number only when saving.
		golfCourtName = getIntent().getStringExtra("golfCourtName");
		golfCourtID = getIntent().getStringExtra("golfCourtID");
		datePriceList = ReserveConnectServer.getCourtDatePrice(golfCourtID);
	}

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
				intent.setClass(AdminPriceList.this, MainTab.class);
				// With CLEAR_TOP, a MainTab already in the task is brought forward and the screens
				// above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		UpdateListView();
	}

	private void UpdateListView() {
		setListAdapter(new PriceListAdapter(this, datePriceList, true, getResources(), "0"));
	}

	/** 修改所选日期的可订人数和价格 */
	public void startNextActivity(int position) {
		// The date of the tapped row is captured before the dialog opens, so a later reload of the
		// list cannot change which date is saved.
		final String date = datePriceList.get(position).priceDate;
		final View view = getLayoutInflater().inflate(R.layout.reserve_admin_dialog, null);
		new AlertDialog.Builder(this).setTitle(golfCourtName + " " + date).setView(view)
				.setPositiveButton(R.string.确认修改, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String people = ((EditText) view.findViewById(R.id.editTextAdminPeople)).getText().toString().trim();
						final String price = ((EditText) view.findViewById(R.id.editTextAdminPrice)).getText().toString().trim();
						// The dialog has already closed by this point, so a blank field only shows
						// a toast and nothing is sent.
						if (people.equals("") || price.equals("")) {
							Toast.makeText(AdminPriceList.this, R.string.请填写完整信息, Toast.LENGTH_LONG).show();
							return;
						}
						RunProgressDialog();
						new Thread() {
							public void run() {
								result = ReserveConnectServer.postDayPrice(Integer.parseInt(golfCourtID), date,
										Integer.parseInt(people), Integer.parseInt(price));
								// The list is refetched only after a "t" reply, so the handler
								// redraws with the new numbers; on failure the old list stays.
								if (result.equals("t")) {
									datePriceList = ReserveConnectServer.getCourtDatePrice(golfCourtID);
								}
								handler.sendEmptyMessage(2);
							}
						}.start();
					}
				}).setNegativeButton(R.string.取消, null).show();
	}

	public void startShare(int position, String date, String price) {
		// Shares one line of text made of the court name, date and price through DetailTab.
		DetailTab.startShare(this, golfCourtName + " " + date + " " + price);
	}

	private void RunProgressDialog() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					InitActivity();
					break;
				case 2:
					if (result.equals("t")) {
						Toast.makeText(AdminPriceList.this, R.string.修改已成功, Toast.LENGTH_LONG).show();
						UpdateListView();
					} else {
						Toast.makeText(AdminPriceList.this, R.string.修改失败, Toast.LENGTH_LONG).show();
					}
					break;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		// The progress dialog is created once and reused by later calls, so the screen has only
		// one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.请稍等));
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
