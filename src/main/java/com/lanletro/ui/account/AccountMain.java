/*
 * Shows the account menu for the logged-in user and sends each tap to password change, feedback,
 * data update, about, logout, exit or court management. On every resume it shows a progress dialog
 * and starts a worker thread. That thread looks up the views, reads the shared Setting singleton
 * and, for a logged-in user, fetches the courts this user administers. It then posts message 1 to
 * the UI-thread handler, which builds the menu through InitActivity and dismisses the dialog. A
 * logged-out user gets a login button instead of the menu.
 */
package com.lanletro.ui.account;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.account.Setting;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;
import com.lanletro.ui.reserve.About;
import com.lanletro.ui.reserve.AdminCourtList;
import com.lanletro.ui.reserve.Login;
import com.lanletro.ui.reserve.MainTab;
import com.lanletro.ui.reserve.Web;
import com.lanletro.update.Config;
import com.lanletro.update.DataManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能选择页面
 */
public class AccountMain extends ListActivity {
	/**
	 * View references and the admin-court result are filled by InitVariable on the worker thread
	 * and only read after message 1 reaches the handler.
	 */
	private Button buttonLogin, head_desktop, head_back;
	private ProgressDialog progressDialog;
	private Setting userInfo;
	private Context mContext;
	/**
	 * isCoachAdmin is only ever reset to false here; the menu depends on isCourtAdmin alone.
	 */
	private boolean isCourtAdmin = false, isCoachAdmin = false;
	private ArrayList<ReserveConnectServer.CourtBriefData> courtAdmin;
	private Handler handler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_main);
	};

	/**
	 * Runs on every return to this screen, for example after Login finishes, so login state, admin
	 * courts and the menu are rebuilt each time.
	 */
	@Override
	protected void onResume() {
		// Must run before the thread starts, because it creates the handler that the thread's
		// sendMessage call uses.
		RunProgressDialog();
		new Thread() {
			@Override
			public void run() {
				try {
					InitVariable();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		super.onResume();
	}

	private void InitVariable() {
		head_desktop = (Button) findViewById(R.id.head_desktop);
		head_back = (Button) findViewById(R.id.head_back);
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		mContext = AccountMain.this;
		userInfo = Setting.getInstance();
		// The court lookup runs only for a logged-in user with a name; otherwise courtAdmin keeps
		// its previous value, or null on first use.
		if (userInfo.member >= 1 && userInfo.name != null) courtAdmin = ReserveConnectServer.getAdminCourt(userInfo.name); // 网络请求在工作线程
	}
	
	/**
	 * Swallows the back key by returning true and asks for confirmation instead; a confirmed exit
	 * closes the app through MyApplication rather than just this activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("温馨 提示 ");
			builder.setMessage("是否退出订场系统？");
			builder.setPositiveButton("确定 ", new DialogInterface.OnClickListener() {
				@Override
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
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the UI thread from the handler once the worker thread has finished InitVariable.
	 */
	private void InitActivity() {
		try {
			userInfo = Setting.getInstance();
			if (userInfo.member >= 1 && userInfo.name != null) {
				// Reaching this line with courtAdmin null throws, and the catch shows an error
				// toast and finishes the activity.
				isCourtAdmin = courtAdmin.size() > 0;
			} else {
				isCourtAdmin = false;
				isCoachAdmin = false;
			}
		} catch (Exception e1) {
			AlertDialogShowSth(getResources().getString(R.string.获取用户信息出错));
			finish();
		}
		
		// Reread so the checks below use the current singleton even if the try block failed.
		userInfo = Setting.getInstance();
		
		if (userInfo.member < 1) {
			buttonLogin.setVisibility(View.VISIBLE);
			AlertDialogShowSth(getResources().getString(R.string.请先登录));
			buttonLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(AccountMain.this, Login.class));
				}
			});
		} else {
			buttonLogin.setVisibility(View.GONE);
			// The order of entries sets the list positions that onListItemClick switches on (0
			// password through 5 exit), so both must change together.
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			
			hashMap.put("textViewMenu", getResources().getString(R.string.修改密码));
			list.add(hashMap);
			
			hashMap = new HashMap<String, String>();
			hashMap.put("textViewMenu", getResources().getString(R.string.意见反馈));
			list.add(hashMap);
			
			hashMap = new HashMap<String, String>();
			hashMap.put("textViewMenu", getResources().getString(R.string.数据更新));
			list.add(hashMap);
			
			hashMap = new HashMap<String, String>();
			hashMap.put("textViewMenu", getResources().getString(R.string.关于我们));
			list.add(hashMap);
			
			hashMap = new HashMap<String, String>();
			hashMap.put("textViewMenu", getResources().getString(R.string.注销));
			list.add(hashMap);
			
			hashMap = new HashMap<String, String>();
			hashMap.put("textViewMenu", getResources().getString(R.string.退出));
			list.add(hashMap);
			
			// Added last, at position 6, so the fixed positions 0 to 5 stay the same whether or
			// not the user administers courts.
			if (isCourtAdmin) {
				hashMap = new HashMap<String, String>();
				hashMap.put("textViewMenu", getResources().getString(R.string.球场管理));
				list.add(hashMap);
			}
			
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.account_main_item, new String[] { "textViewMenu" }, new int[] { R.id.textViewMenu });
			setListAdapter(adapter);
		}
		
		head_desktop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountMain.this, MainTab.class);
				// CLEAR_TOP returns to an existing MainTab and drops the activities above it
				// rather than stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("温馨 提示 ");
				builder.setMessage("是否退出订场系统？");
				builder.setPositiveButton("确定 ", new DialogInterface.OnClickListener() {
					@Override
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

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intentNext = new Intent();
		switch (position) {
		case 0:
			intentNext.setClass(this, AccountPassword.class);
			startActivity(intentNext);
			break;
		case 1:
			// The feedback page gets the user's name as its mobile parameter, or an empty string
			// when member is 0 or below.
			startActivity(new Intent(this, Web.class).putExtra("url", Config.appServer + "/jsp/type/messageboard/feedback.jsp?node=351&mobile=" + ((userInfo.member>0)? userInfo.name:"")));
			break;
		case 2:
			DataManager datamanager = new DataManager(this);
			datamanager.excute();
			break;
		case 3:
			startActivity(new Intent(this,About.class));
			break;
		case 4:
			// Logout clears the login level, the stored password and the cookie flag, then calls
			// set() on the Setting singleton before opening Login.
			userInfo.member = 0;
			userInfo.password = null;
			userInfo.cookie = false;
			userInfo.set();
			startActivity(new Intent(this, Login.class));
			break;
		case 5:
			MyApplication.getInstance().exit();
			break;
		case 6:
			if (isCourtAdmin) {
				intentNext.setClass(this, AdminCourtList.class);
				startActivity(intentNext);
			}
			break;
		}
	}

	private void AlertDialogShowSth(String strSTH) {
		Toast.makeText(this, strSTH, Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces the handler on each call; since it runs on the UI thread, the new handler handles
	 * its messages there.
	 */
	private void RunProgressDialog() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					InitActivity();
					break;
				}
				// The dialog is dismissed after handling any message, whatever its what value.
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The dialog is created once and reused on later resumes; the isShowing check avoids
		// showing it twice.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.请稍等));
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
}
