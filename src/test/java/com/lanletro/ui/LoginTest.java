/*
 * Tests the Login screen against the stub server. A successful login saves the member and account
 * data to shared preferences and, with the cookie box checked, logs in again by itself on the next
 * start. Refused logins toast their reason and save nothing, the password never appears in a
 * request URI, and the find-password dialog answers by toast. Results are read through click,
 * which waits for a toast raised after its click.
 */
package com.lanletro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanletro.Host;
import com.lanletro.entity.account.Setting;
import com.lanletro.stub.StubServer;
import com.lanletro.ui.reserve.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		Host.start();
	}

	/** Logs in through a new Login screen and returns its toast. */
	static String login(String name, String password, boolean cookie) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_cookie)).setChecked(cookie);
		// The cookie checkbox is set before the click, so its state counts for this login.
		return click(login.findViewById(R.id.login_ok));
	}

	/** Clicks v and returns the toast the app then shows. */
	static String click(View v) {
		// Taking the count before the click means that only a toast raised after it ends the wait,
		// not one left from an earlier step.
		int n = ShadowToast.shownToastCount();
		v.performClick();
		Host.waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	@Test
	public void rightPasswordSavesMemberAndAccountsAndCookieLogsInLater() {
		assertEquals("登录成功", login("13800000001", "123456", true));
		// Member 5001 and the name go to the "setting" file, and accounts 901 and 902 become keys
		// in the "account" file.
		assertEquals(5001, prefs("setting").getInt("member", 0));
		assertEquals("13800000001", prefs("setting").getString("name", null));
		assertTrue(prefs("account").getAll().keySet().containsAll(java.util.List.of("901", "902")));

		int n = ShadowToast.shownToastCount();
		// With the saved cookie, a new Login screen logs in without any input, toasts success and
		// finishes itself.
		Login later = Robolectric.buildActivity(Login.class).setup().get();
		Host.waitFor(() -> ShadowToast.shownToastCount() > n);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(later.isFinishing());
	}

	@Test
	public void refusedLoginsToastTheReasonAndSaveNothing() {
		assertEquals("用户名或密码错误", login("13800000001", "000000", false));
		assertEquals("账号已被锁定，暂时无法登录", login("13800000003", "111111", false));
		assertEquals("账号不存在", login("13899999999", "123456", false));
		// A name made of a single space is refused with the same prompt as an empty name.
		assertEquals("输入手机号或昵称", login(" ", "123456", false));
		// None of the four refusals stored a member or any account.
		assertEquals(0, prefs("setting").getInt("member", 0));
		assertTrue(prefs("account").getAll().isEmpty());
	}

	@Test
	public void passwordStaysOutOfTheUrlAndLoginWithoutTheAccountListFails() {
		List<URI> urls = new ArrayList<>();
		// URL connections that use caches consult the default ResponseCache for each request, so
		// each URI the app requests is recorded here; returning null sends the request on to the
		// server.
		ResponseCache.setDefault(new ResponseCache() { // sees each request the app sends, answers none
			public CacheResponse get(URI u, String method, Map<String, List<String>> headers) {
				// The second request is the account list; stopping the server when it is seen
				// makes that request fail after the login itself succeeded.
				if (urls.add(u) && urls.size() == 2)
					StubServer.stop(); // the login is answered, the account list is not
				return null;
			}

			public CacheRequest put(URI u, URLConnection c) {
				return null;
			}
		});
		try {
			assertEquals("没有发现网络", login("13800000001", "123456", true));
		} finally {
			// Resetting the default cache keeps this hook out of later tests.
			ResponseCache.setDefault(null);
		}
		assertEquals(2, urls.size());
		// No recorded URI, query strings included, may contain the word password.
		assertFalse(urls.toString().contains("password"));
		// A login whose account list fails leaves both the in-memory setting and the stored member
		// at 0.
		assertEquals(0, Setting.getInstance().member);
		assertEquals(0, prefs("setting").getInt("member", 0));
	}

	@Test
	public void findPasswordSendsItForAName() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The second pass uses an empty name and gets the prompt toast instead of the
		// sent-password message.
		for (String name : new String[] { "13800000002", "" }) {
			login.findViewById(R.id.findpassword).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
			assertEquals(name.isEmpty() ? "输入手机号或昵称" : "密码已发送到您注册的手机，请查收", click(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
		}
	}
}
