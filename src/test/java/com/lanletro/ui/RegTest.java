/*
 * Robolectric test of registration started from the login screen. Login starts Reg for a result,
 * with login_ok as the request code. Reg rejects an empty password, a mismatched confirmation and
 * a mobile that is already registered, then registers a new mobile and finishes with RESULT_OK.
 * Passing that result back to the resumed Login logs the new member in.
 */
package com.lanletro.ui;

import static com.lanletro.ui.BookingTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.lanletro.Host;
import com.lanletro.entity.account.Setting;
import com.lanletro.ui.reserve.Login;
import com.lanletro.ui.reserve.Reg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class RegTest {
	@Before
	public void setUp() {
		Host.start();
	}

	/**
	 * Each call fills all three fields and presses OK, so every call is one complete submission on
	 * the same Reg screen.
	 */
	static void reg(Reg r, String mobile, String pw, String pw2) {
		((EditText) r.findViewById(R.id.reg_name)).setText(mobile);
		((EditText) r.findViewById(R.id.reg_password)).setText(pw);
		((EditText) r.findViewById(R.id.reg_password2)).setText(pw2);
		r.findViewById(R.id.reg_ok).performClick();
	}

	@Test
	public void registrationChecksInputAndLoginLogsInTheNewMember() {
		ActivityController<Login> c = Robolectric.buildActivity(Login.class).setup();
		Login login = c.get();
		login.findViewById(R.id.login_reg).performClick();
		// Reg must be started for a result with the request code login_ok so that Login can react
		// when Reg returns.
		IntentForResult f = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(Reg.class.getName(), f.intent.getComponent().getClassName());
		assertEquals(R.id.login_ok, f.requestCode);
		// Login is paused and stopped while Reg is in front, and restarted and resumed around
		// receiveResult below, which mirrors a return from another activity.
		c.pause().stop();

		Reg r = Robolectric.buildActivity(Reg.class, f.intent).setup().get();
		// Empty and mismatched passwords are checked on the screen itself, so their toasts are
		// read at once without waiting.
		reg(r, "13900000009", "", "");
		assertEquals("密码不能为空", toast());
		reg(r, "13900000009", "abc", "abd");
		assertEquals("密码和确认密码不相同", toast());
		reg(r, "13800000001", "abc", "abc");
		// The duplicate check needs a server round trip, and the stub server answers code 409 for
		// a mobile or nickname it already has, so the test polls for the toast.
		Host.waitFor(() -> "手机号已存在".equals(toast()));
		reg(r, "13900000009", "abc", "abc");
		Host.waitFor(() -> r.isFinishing());
		// A successful registration must finish Reg with RESULT_OK, which is the result Login
		// receives next.
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

		c.restart();
		// The original intent is passed back so that Robolectric can match it to the pending
		// request code login_ok.
		shadowOf(login).receiveResult(f.intent, Activity.RESULT_OK, null);
		c.resume();
		Host.waitFor(() -> "登录成功".equals(toast()));
		// Setting holds the logged-in member, and 5004 must be the id the server gave the new
		// registration.
		assertEquals(5004, Setting.getInstance().member);
	}
}
