package com.vallefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, not a test (stubs/start.sh runs it): launches the manifest's launcher activity as Android would,
 * lets the start-up work finish and prints the screen that shows. It asserts nothing. */
public class SpeakIn_Start extends App_Steps {

	@Test
	public void start() throws Exception {
		// The launcher activity comes from the manifest, not from a fixed class.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Follow the screens the app opens until none opens for three seconds
		for (long quiet = System.currentTimeMillis() + 3000; System.currentTimeMillis() < quiet; Thread.sleep(20)) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Only starts made by the current screen are seen.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				quiet = System.currentTimeMillis() + 3000;
			}
		}
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		// A hidden view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty fields print their hint in brackets.
			if (text.getText().length() > 0) System.out.println("  " + text.getText());
			else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
