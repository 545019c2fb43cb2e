/*
 * Loads user settings and login details from the private "setting" preferences file, and set()
 * writes all six fields back in one commit. getInstance() keeps one cached object and rebuilds it
 * only when the preferences object it gets differs from the cached one's. account is static, so
 * every instance shares it and each rebuild reloads it from the file.
 */
package com.lanletro.entity.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanletro.common.Common;

/**
 * 用户设置与登录信息，保存在SharedPreferences中
 */
public class Setting {
	public static int account; // 当前关联账号
	public boolean orientation; // 是否自动切换横竖屏
	public String name; // 登录手机号或昵称
	public String password;
	public boolean cookie; // 保存登录信息
	public int member; // 会员ID，小于1为未登录

	private static Setting instance;
	private SharedPreferences sp;

	private Setting(SharedPreferences sp) {
		this.sp = sp;
		orientation = sp.getBoolean("orientation", false);
		name = sp.getString("name", null);
		password = sp.getString("password", null);
		cookie = sp.getBoolean("cookie", false);
		member = sp.getInt("member", 0);
		account = sp.getInt("account", 0);
	}

	public static Setting getInstance() {
		SharedPreferences sp = Common.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		if (instance == null || instance.sp != sp) {
			instance = new Setting(sp);
		}
		return instance;
	}

	public void set() {
		sp.edit().putBoolean("orientation", orientation).putString("name", name).putString("password", password)
				.putBoolean("cookie", cookie).putInt("member", member).putInt("account", account).commit();
	}
}
