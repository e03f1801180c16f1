/*
 * Boots the manifest's launcher activity under Robolectric once StandIn.start() has a server
 * answering on local port 80, then prints the activity's class and every visible non-empty text.
 * With both the user and pass properties set, it fills the login fields, clicks login and idles
 * the main looper until the screen finishes or a toast appears. A refused login prints the toast;
 * an accepted one builds the started activity and prints it as well.
 */
package com.bririlor.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the manifest's launcher activity under Robolectric and prints its screen;
 * given -Duser=… -Dpass=… it signs in and prints the next screen.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIn.start();
		// The package manager resolves the launcher activity from the manifest, so the run starts
		// wherever the launcher entry points.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bririlor.app");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		final Activity login = controller.setup().get();
		print(login);
		String user = System.getProperty("user");
		String pass = System.getProperty("pass");
		if (user == null || pass == null) {
			return;
		}
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(pass);
		login.findViewById(R.id.login).performClick();
		// Either condition ends the wait, so a refused login does not run into the timeout.
		StandIn.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		if (next == null) {
			System.out.println(ShadowToast.getTextOfLatestToast());
			return;
		}
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// lets the screen's first requests come back
		long end = System.currentTimeMillis() + 3000;
		// waitFor idles the main looper on each poll, which delivers AQuery callbacks; a plain
		// sleep would deliver none.
		StandIn.waitFor(() -> System.currentTimeMillis() > end);
		print(screen);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		for (String text : texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}

	private static java.util.List<String> texts(View view) {
		java.util.List<String> texts = new java.util.ArrayList<>();
		// A hidden view skips its whole subtree, so texts in hidden tabs or panels are not
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
