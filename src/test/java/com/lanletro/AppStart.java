/*
 * Runs the app inside Robolectric from a main method. start boots StubServer and opens the
 * launcher. It then keeps building whatever activity the current one started, printing each
 * screen's visible texts, tab labels, latest toast and showing dialog. The walk ends when a screen
 * starts nothing.
 */
package com.lanletro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.TabHost;

import com.lanletro.stub.StubServer;
import com.lanletro.ui.reserve.Launcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start with Robolectric as its host (not a test): starts the stand-in server and the launcher,
 * then follows each screen the app opens and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	public static void main(String[] args) {
		// Exit status 0 when the JUnit run succeeds, 1 otherwise.
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Launcher.class);
		while (intent != null) {
			// The class to build comes from the intent's component name, so any started screen can
			// be followed.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			Thread.sleep(2500); // the splash
			// The condition is always true, so this idles the main looper exactly once to deliver
			// work that was posted before printing.
			Host.waitFor(() -> true);
			show(activity);
			intent = shadowOf(activity).getNextStartedActivity();
			// A tab screen that started nothing is followed into its current tab's content intent.
			if (intent == null && activity instanceof TabActivity) {
				// Robolectric's TabHost does not start the tab's activity itself
				intent = shadowOf(shadowOf((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabSpec()).getContentAsIntent();
			}
		}
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		System.out.print(Host.texts(activity.getWindow().getDecorView()));
		if (activity instanceof TabActivity) {
			TabHost.TabSpec spec;
			// Tags are tried as "0", "1" and so on until one is missing, so only tabs with
			// consecutive numeric tags from 0 are listed.
			for (int i = 0; (spec = shadowOf((TabHost) activity.findViewById(android.R.id.tabhost)).getSpecByTag("" + i)) != null; i++) {
				System.out.println("[tab] " + shadowOf(spec).getIndicatorLabel());
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is printed, so dismissed progress dialogs are
		// skipped.
		if (dialog != null && dialog.isShowing()) {
			System.out.print("[dialog]\n" + Host.texts(dialog.getWindow().getDecorView()));
		}
	}
}
