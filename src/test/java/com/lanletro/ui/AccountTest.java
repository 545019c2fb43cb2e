/*
 * Robolectric tests of the account screen. They cover the login prompt when logged out, the member
 * menu and the admin menu, feedback opening a web page, exit and logout, and the password change
 * form. Each test begins with Host.start. logIn saves a member, name and password through Setting.
 * The helpers wait for AccountMain's list adapter and then click menu items by position.
 */
package com.lanletro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanletro.Host;
import com.lanletro.entity.account.Setting;
import com.lanletro.ui.account.AccountMain;
import com.lanletro.ui.account.AccountPassword;
import com.lanletro.ui.reserve.About;
import com.lanletro.ui.reserve.Login;
import com.lanletro.update.Config;
import com.lanletro.ui.reserve.MainTab;
import com.lanletro.ui.reserve.Search;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		Host.start();
	}

	static void logIn(int member, String name, String password) {
		// Saved through Setting.set, so screens built afterwards treat this member as logged in.
		Setting s = Setting.getInstance();
		s.member = member;
		s.name = name;
		s.password = password;
		s.set();
	}

	static AccountMain accountMain() {
		return accountMain(Robolectric.buildActivity(AccountMain.class).setup().get());
	}

	static AccountMain accountMain(AccountMain main) {
		// Waits until the screen's load sets the adapter, then populates the ListView's rows so
		// that texts and item clicks can see them.
		Host.waitFor(() -> main.getListAdapter() != null);
		shadowOf(main.getListView()).populateItems();
		return main;
	}

	/** Clicks the menu item and returns the screen it opens, started. */
	static Activity open(AccountMain main, int position) throws Exception {
		// Positions follow the menu checked in menuOfMemberAndOfAdmin: 0 password, 1 feedback, 2
		// data update, 3 about, 4 logout, 5 exit, and 6 court management for the admin.
		shadowOf(main.getListView()).performItemClick(position);
		Intent next = shadowOf(main).getNextStartedActivity();
		// The screen is built from the recorded intent's class name and from the intent itself, so
		// its extras reach onCreate.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	@Test
	public void loggedOutAccountAsksForLogin() {
		AccountMain main = Robolectric.buildActivity(AccountMain.class).setup().get();
		// Waits until the 请先登录 toast appears before checking the login button.
		Host.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		View button = main.findViewById(R.id.buttonLogin);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOfMemberAndOfAdmin() {
		logIn(5002, "13800000002", "654321");
		// The expected menu as one string, one item per line in list order.
		String menu = "修改密码\n意见反馈\n数据更新\n关于我们\n注销\n退出\n";
		assertEquals(menu, Host.texts(accountMain().getListView()));
		logIn(5001, "13800000001", "123456");
		ActivityController<AccountMain> c = Robolectric.buildActivity(AccountMain.class).setup();
		// Member 5001 gets the member menu plus 球场管理 at the end.
		assertEquals(menu + "球场管理\n", Host.texts(accountMain(c.get()).getListView()));
		logIn(5002, "13800000002", "654321"); // the admin logs out and a member logs in while the page stays
		// Clearing the adapter makes accountMain wait for the adapter that resume sets again, not
		// the admin's old one.
		c.get().setListAdapter(null);
		c.pause().resume();
		assertEquals(menu, Host.texts(accountMain(c.get()).getListView()));
	}

	@Test
	public void feedbackShowsTheAppServersPageInWeb() throws Exception {
		logIn(5002, "13800000002", "654321");
		Activity web = open(accountMain(), 1);
		// node 351 and the logged-in member's mobile number are passed as query parameters.
		assertEquals(Config.appServer + "/jsp/type/messageboard/feedback.jsp?node=351&mobile=13800000002",
				shadowOf((WebView) web.findViewById(R.id.web_web)).getLastLoadedUrl());
	}

	@Test
	public void exitFinishesOpenScreensAndLogoutForgetsTheMember() throws Exception {
		// Opened outside the account flow, so the test shows that exit finishes it too.
		Activity search = Robolectric.buildActivity(Search.class).setup().get();
		logIn(5002, "13800000002", "654321");
		AccountMain main = accountMain();
		Activity about = open(main, 3);
		assertEquals("V1.2.0", ((TextView) about.findViewById(R.id.textView2)).getText().toString());

		// Item 5 (退出) finishes every recorded screen.
		shadowOf(main.getListView()).performItemClick(5);
		assertTrue(search.isFinishing() && about.isFinishing());
		about.findViewById(R.id.head_desktop).performClick(); // wabout joins its header to About.onClick
		assertEquals(MainTab.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		// Item 4 (注销) opens Login and resets the member to 0, the password to null and the saved
		// "member" preference to 0.
		assertTrue(open(main, 4) instanceof Login);
		Setting s = Setting.getInstance();
		assertEquals(0, s.member);
		assertEquals(null, s.password);
		assertEquals(0, LoginTest.prefs("setting").getInt("member", -1));
	}

	/** Fills the password form, confirms and returns the toast. */
	static String change(AccountPassword page, String... fields) {
		// fields are given in this order: mobile, old password, new password, repeated new
		// password.
		int[] ids = { R.id.editTextMobile, R.id.editTextOldPwd, R.id.editTextNewPwd1, R.id.editTextNewPwd2 };
		for (int i = 0; i < ids.length; i++)
			((EditText) page.findViewById(ids[i])).setText(fields[i]);
		return LoginTest.click(page.findViewById(R.id.buttonConfirm));
	}

	@Test
	public void passwordChange() throws Exception {
		logIn(5002, "13800000002", "654321");
		AccountPassword page = (AccountPassword) open(accountMain(), 0);
		// Waits until the page's load has set the confirm listener before filling the form.
		Host.waitFor(() -> page.findViewById(R.id.buttonConfirm).hasOnClickListeners());
		assertEquals("请填写完整", change(page, "", "654321", "", ""));
		// The mobile number must match the logged-in member's name.
		assertEquals("请输入正确的登录手机号", change(page, "13800000001", "654321", "888888", "888888"));
		assertEquals("两次输入的新密码不一致", change(page, "13800000002", "654321", "888888", "888889"));
		// A new password containing a space and '#' is accepted, and the login checks below use
		// it.
		assertEquals("密码修改成功", change(page, "13800000002", "654321", "88 88#8", "88 88#8"));
		assertTrue(page.isFinishing());
		// After the change, the new password logs in and the old one is refused.
		assertEquals("登录成功", LoginTest.login("13800000002", "88 88#8", false));
		assertEquals("用户名或密码错误", LoginTest.login("13800000002", "654321", false));
	}
}
