/*
 * Registration screen that checks the phone number and both password fields, then sends them to
 * the server on a worker thread. The reply code decides the outcome. On 200 the number and
 * password are saved as remembered login settings and the screen closes with RESULT_OK; otherwise
 * a toast explains the failure and the form stays open.
 */
package com.lanletro.ui.reserve;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.lanletro.common.Common;
import com.lanletro.entity.account.MyApplication;
import com.lanletro.entity.account.Setting;
import com.lanletro.ui.R;

import org.json.JSONObject;

/**
 * 注册：手机号和密码，成功后保存登录信息并返回登录画面
 */
public class Reg extends Activity implements OnClickListener {
	private EditText name, password, password2;
	/**
	 * 0 means there was no reply or it could not be read; 200 and 409 are the codes the result
	 * step tells apart.
	 */
	private int code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wreg);
		MyApplication.getInstance().addActivity(this);

		name = (EditText) findViewById(R.id.reg_name);
		password = (EditText) findViewById(R.id.reg_password);
		password2 = (EditText) findViewById(R.id.reg_password2);
		findViewById(R.id.reg_ok).setOnClickListener(this);
	}

	public void onClick(View v) {
		final String mobile = name.getText().toString().trim();
		final String pwd = password.getText().toString();
		if (mobile.length() < 1) {
			Toast.makeText(this, R.string.输入手机号, Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.length() < 1) {
			Toast.makeText(this, R.string.密码不能为空, Toast.LENGTH_SHORT).show();
			return;
		}
		// The phone number is trimmed, but the two passwords are compared exactly as typed, spaces
		// included.
		if (!pwd.equals(password2.getText().toString())) {
			Toast.makeText(this, R.string.密码和确认密码不相同, Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog pd = ProgressDialog.show(this, null, getResources().getString(R.string.请稍等));
		new Thread() {
			@Override
			public void run() {
				// Reset for each attempt so that a code from an earlier tap cannot decide this
				// one.
				code = 0;
				try {
					byte[] json = Common.open("/Weibos.do?act=reg&type=2&name=" + Common.enc(mobile) + "&password=" + Common.enc(pwd));
					if (json != null) {
						code = new JSONObject(new String(json)).getInt("code");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Common.handler.post(new Runnable() {
					public void run() {
						pd.dismiss();
						if (code == 200) {
							// 保存登录信息，登录画面收到结果后用它登录
							Setting settings = Setting.getInstance();
							settings.name = mobile;
							settings.password = pwd;
							settings.cookie = true;
							settings.set();
							setResult(RESULT_OK);
							finish();
						} else {
							// 409 means the number is already registered; any other code, 0
							// included, shows the no-network message.
							Toast.makeText(Reg.this, code == 409 ? R.string.手机号已存在 : R.string.没有发现网络, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
