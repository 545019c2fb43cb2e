/*
 * City picker that loads a grouped city list on a worker thread, then shows it with index rows,
 * whose names start with "-", drawn as disabled headers. The worker sends message 1 to the handler
 * made by RunProgressDialog, which builds the list and closes the progress dialog. Tapping a city
 * returns its id, name and list position to the caller with RESULT_OK and closes the screen.
 */
package com.lanletro.ui.reserve;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.entity.reserve.ReserveConnectServer.CityData;
import com.lanletro.ui.R;

import java.util.ArrayList;

/**
 * 城市选择：按英文名首字母分组，选中后返回cityid、cityname、ps
 */
public class CitySelectActivity extends ListActivity {
	private ProgressDialog progressDialog;
	private Handler handler;
	private ArrayList<CityData> cityList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_select);
		MyApplication.getInstance().addActivity(this);

		RunProgressDialog();
		new Thread() {
			public void run() {
				try {
					InitVariable();
					Message msg = new Message();
					msg.what = 1;
					// If loading throws, nothing is sent, so the progress dialog stays up and the
					// list is never built.
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void InitVariable() {
		cityList = Utils.rebuildList(ReserveConnectServer.getCityData(this));
	}

	private void InitActivity() {
		// Layout id 0 is never inflated, because getView below picks and inflates its own row
		// layouts.
		setListAdapter(new ArrayAdapter<CityData>(this, 0, cityList) {
			@Override
			public boolean isEnabled(int position) {
				// Index rows are disabled so they are not offered as choices, and onListItemClick
				// checks for them again.
				return !isIndex(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String name = cityList.get(position).cityName;
				// Index rows use the header layout and drop the leading dash, so "-A" shows as
				// "A".
				View view = getLayoutInflater().inflate(isIndex(position) ? R.layout.city_list_item_city_index
						: R.layout.city_list_item_city, null);
				((TextView) view.findViewById(R.id.city)).setText(isIndex(position) ? name.substring(1) : name);
				return view;
			}
		});

		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** cityName以“-”开头的是A-Z索引栏，不是城市 */
	private boolean isIndex(int position) {
		return cityList.get(position).cityName.startsWith("-");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (isIndex(position)) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("cityid", cityList.get(position).cityID);
		intent.putExtra("cityname", cityList.get(position).cityName);
		// ps counts index rows too, so it is a position in the full rebuilt list, not in a list of
		// cities only.
		intent.putExtra("ps", position);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void RunProgressDialog() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					InitActivity();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.请稍等));
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
