package com.lanletro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanletro.stub.StubServer;
import com.lanletro.update.DataManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The host's part for the tests and the start: the stand-in server, the local data, the main looper. */
public class Host {
	/** Starts the stand-in server from its seed and installs the local data files as MainTab does. */
	public static void start() {
		StubServer.start();
		DataManager.Init(RuntimeEnvironment.getApplication());
		// Downloads on the test thread, so the local files exist before any screen starts.
		new DataManager(RuntimeEnvironment.getApplication()).excute();
	}

	/** Runs the main looper until the app's background work has posted what makes cond true. */
	public static void waitFor(BooleanSupplier cond) {
		// 500 rounds with 20 ms sleeps: about 10 s plus the idle time, then the test fails.
		for (int i = 0; i < 500; i++) {
			// idle runs what background threads have posted, and the sleep gives those threads
			// time to post.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting for the app");
	}

	/** The texts of the visible views of a screen, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		texts(view, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden views are skipped with all their children. Empty texts are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
