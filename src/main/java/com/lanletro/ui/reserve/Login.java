/*
 * Login screen that signs a member in against the server and stores their linked accounts. The OK
 * button starts a background thread that calls the login endpoint, then the accounts endpoint, and
 * replaces the stored Account rows for the member. The thread then posts the result back through
 * Common.handler. When code ends at 200, the Setting singleton saves the name, password and
 * remember flag. On start, saved credentials with the remember box ticked trigger an automatic
 * login. After success, the optional act extra chooses whether AccountMain or MainTab opens before
 * the screen finishes.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletro.common.Common;
import com.lanletro.entity.account.Account;
import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.account.Setting;
import com.lanletro.entity.reserve.ReserveConnectServer;
import com.lanletro.ui.R;
import com.lanletro.ui.account.AccountMain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements OnClickListener {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wlogin);
		MyApplication.getInstance().addActivity(this);
		
		// The extras are kept so they can be forwarded on success, with curTab added for MainTab.
		extras = this.getIntent().getExtras();
		if(extras != null) {
			act = extras.getString("act");
		}
		
		settings = Setting.getInstance();
		
		image = (ImageView)findViewById(R.id.login_image);
		name = (EditText)findViewById(R.id.login_name);
		password = (EditText)findViewById(R.id.login_password);
		cookie = (CheckBox)findViewById(R.id.login_cookie);
		findpassword = (TextView) findViewById(R.id.findpassword);
		findpassword.setText(Html.fromHtml("<u>马上找回</u>"));
		// One listener serves every listed view; onClick switches on the view id.
		int[] arr = new int[] {R.id.mclear, R.id.pclear, R.id.login_ok, R.id.login_reg, R.id.login_retrieve, R.id.findpassword};
		for(int i = 0; i < arr.length; i++)findViewById(arr[i]).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult："+requestCode+" : "+resultCode+" : "+data);
		// requestCode is a view id (Reg is started with R.id.login_ok), so any result other than
		// cancel (0) replays a click on that view.
		if(resultCode != 0 && !settings.cookie)onClick(findViewById(requestCode)); // 保存了登录信息时由onStart登录
	}
	
	@Override
	public void onStart() {
		System.out.println("onStart：");
		super.onStart();
		
		// Common is initialised before the login code below uses it.
		Common.init(this);

		name.setText(settings.name);
		cookie.setChecked(settings.cookie);
		// Auto-login needs the remember flag, a stored name and a non-null stored password.
		if(cookie.isChecked() && name.getText().toString().length() > 0 && settings.password != null ) {
			password.setText(settings.password);
			onClick(findViewById(R.id.login_ok));
		}
		
		// Called with null so the orientation lock is applied on every start.
		onConfigurationChanged(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// When the orientation setting is off, the screen is locked to portrait.
		if(!settings.orientation)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Shared by the worker thread and the posted runnable: it first holds the server status, then
	 * a string resource id on failure.
	 */
	int code;
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.mclear:
			name.setText(null);
			break;
		case R.id.pclear:
			password.setText(null);
			break;
		case R.id.login_ok:
			String tmp=name.getText().toString().trim();
			// A name that is blank after trimming stops the login before the progress dialog
			// appears.
			if(tmp.length()<1){
				Toast.makeText(this,R.string.输入手机号或昵称,Toast.LENGTH_SHORT).show();
				break;
			}
			final ProgressDialog pd = ProgressDialog.show(this, null, getResources().getString(R.string.请稍等));
			new Thread(){
				@Override
				public void run(){
					// Reset so a null response or a JSON error leaves 0, which is later shown as
					// the no-network message.
					code = 0;
					try {
						byte[] json = Common.open("/Weibos.do?act=login&type=2&name=" +Common.enc(name.getText().toString())+"&password="+Common.enc(password.getText().toString()));
						if(json != null) {
							JSONObject o = new JSONObject(new String(json));
							code = o.getInt("code");
							if(code == 200) {
								settings.member = o.getInt("member");		
								code = 0; // 账号列表取到后才算登录成功
								json = Common.open("/Weibos.do?act=waccounts&member="+settings.member+"&password="+Common.enc(password.getText().toString()));
								if(json != null) {									

									JSONArray a = new JSONArray(new String(json));
									// The member's old accounts are deleted before the new list is
									// written, so accounts removed on the server also disappear
									// locally; a parse error part-way keeps only the rows stored
									// so far.
									Account.delete(settings.member);
									
									for(int i = 0; i < a.length(); i++) {
										JSONObject o1 = a.getJSONObject(i);
	
										Account t = new Account(o1.getInt("waccount"));
										t.member = settings.member;
										t.userid = o1.getString("userid");
										t.name = o1.getString("name");
										t.type = o1.getInt("type");
										t.nick = o1.getString("nick");
										t.token = o1.getString("token");
										t.secret = o1.getString("secret");
										t.avatar = o1.getString("avatar");
										
										t.set();
										
										// The first account becomes the current one. An empty
										// array leaves Setting.account unchanged, yet login still
										// succeeds.
										if(i < 1)Setting.account = t.account;
									}

									code = 200;
								}
							}
						}															
					} catch (JSONException e) { e.printStackTrace(); }
					// Results are applied through the handler because this code runs off the UI
					// thread; the progress dialog is dismissed on both paths.
					Common.handler.post(new Runnable(){
						public void run() {
							pd.dismiss();
							if(code != 200) {
								settings.member = 0; // 登录失败时不留下会员ID
								// 402 means locked, 403 wrong credentials and 404 no such account;
								// any other value, including 0, shows the no-network message.
								if(code == 402)code = R.string.账号已被锁定_暂时无法登录;
								else if(code == 403)code = R.string.用户名或密码错误;
								else if(code == 404)code = R.string.账号不存在;
								else code = R.string.没有发现网络;
								
								Toast.makeText(Login.this, code, Toast.LENGTH_SHORT).show();
							}else {
								// Credentials and the remember flag are saved only after a
								// successful login.
								settings.name = name.getText().toString();
								settings.password = password.getText().toString();
								settings.cookie = cookie.isChecked();
								settings.set();
								Toast.makeText(Login.this, R.string.登录成功, Toast.LENGTH_SHORT).show();
	
								// With no act extra, finish simply returns to the previous screen.
								if(act != null) {
									Class c = MainTab.class;
									if("myaccount".equals(act)) {
										c = AccountMain.class;
									} else {
										extras.putString("curTab", "2");
									}
									startActivity(new Intent(Login.this, c).putExtras(extras));									
								}
								finish();
							}
						}
					});
				}
			}.start();
			break;
		case R.id.login_reg:
			// The request code is a view id, so onActivityResult can replay the OK click after
			// registration.
			startActivityForResult(new Intent(this, Reg.class), R.id.login_ok);
			break;
			case R.id.findpassword:
				LayoutInflater factory = LayoutInflater.from(getApplicationContext());
				final View view = factory.inflate(R.layout.findpassword_dialog,null);
				AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
				builder.setView(view);
				builder.setTitle("找回密码");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText editTextName = (EditText) view.findViewById(R.id.editTextName);
						String tmp=editTextName.getText().toString().trim();
						if(tmp.length()<1){
							Toast.makeText(Login.this,R.string.输入手机号或昵称,Toast.LENGTH_SHORT).show();
						}else{
							// The toast below appears right after this call, whatever the request
							// returned.
							ReserveConnectServer.postFindPassword(tmp);
							Toast.makeText(Login.this, "密码已发送到您注册的手机，请查收", Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.setNegativeButton("取　消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			break;
		}
	}
	
	/**
	 * Taken from the launching intent's extras; null when it is absent.
	 */
	String act;
	
	ImageView image;
	EditText name;
	EditText password;
	CheckBox cookie;
	TextView findpassword;
	
	Setting settings;
	Bundle extras;	
}
