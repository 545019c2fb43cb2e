/*
 * Keeps each linked account as a JSON record in the private "account" preferences file, keyed by
 * its account number as text. set() overwrites this object's record, and null strings are left out
 * of the JSON. delete() scans every record, removes those whose member matches, and commits all
 * removals at once.
 */
package com.lanletro.entity.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanletro.common.Common;

import org.json.JSONObject;

/**
 * 会员关联的微博账号，保存在SharedPreferences中
 */
public class Account {
	public int account, member, type;
	public String userid, name, nick, token, secret, avatar;

	public Account(int waccount) {
		account = waccount;
	}

	private static SharedPreferences store() {
		return Common.context.getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	public void set() {
		try {
			JSONObject o = new JSONObject().put("member", member).put("userid", userid).put("name", name).put("type", type)
					.put("nick", nick).put("token", token).put("secret", secret).put("avatar", avatar);
			store().edit().putString(String.valueOf(account), o.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 删除会员的全部关联账号 */
	public static void delete(int member) {
		SharedPreferences sp = store();
		SharedPreferences.Editor editor = sp.edit();
		for (String key : sp.getAll().keySet()) {
			try {
				// A record that is not JSON or has no member field throws here; it is logged and
				// kept.
				if (new JSONObject(sp.getString(key, "{}")).getInt("member") == member) {
					editor.remove(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}
}
