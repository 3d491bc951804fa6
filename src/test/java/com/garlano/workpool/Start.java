/*
 * Launches the app from the manifest's launcher intent and keeps building each activity that the
 * current one starts, until none starts within 4 seconds, then prints the visible text of the last
 * screen. Each wait idles the main looper every 50 ms so posted work, such as a screen opening the
 * next one, gets to run.
 */
package com.garlano.workpool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import keystore.AndroidKeyStore;

/**
 * Starts the app in Robolectric the way a phone does, from the manifest's launcher intent, follows
 * the screens it opens by itself and prints where it lands. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	static {
		// Runs once when the class loads, before Robolectric builds any activity.
		AndroidKeyStore.install();
	}

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		while (intent != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Opened " + activity.getClass().getSimpleName());
			intent = null;
			// Idles and checks every 50 ms for at most 4 s; it stops at the first started
			// activity, and a timeout leaves intent null, which ends the outer loop.
			for (long end = System.currentTimeMillis() + 4000; intent == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		System.out.println("Landed on " + activity.getClass().getSimpleName() + ", showing:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view hides its whole subtree, so nothing below it prints.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons and EditTexts are TextViews and print too, with their hint when they have one.
		if (view instanceof TextView)
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText()
					+ "\"" + (((TextView) view).getHint() != null ? " hint \"" + ((TextView) view).getHint() + "\"" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
