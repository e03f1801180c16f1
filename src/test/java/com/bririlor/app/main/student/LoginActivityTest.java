/*
 * Checks the sign-in screen in four ways: its form, the checks that stop empty fields, a rejected
 * password, and where each role lands after signing in. tap fills both fields, clicks the button
 * and returns the latest toast. Empty-field messages can be read straight away, but the server's
 * rejection comes later and has to be waited for. The role test reads where signIn's returned
 * intent points and checks AQuery's log to confirm that exactly two posts went out.
 */
package com.bririlor.app.main.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;

import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import teacher.com.bririlor.app.main.SlidingActivity_T;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherShowsTheSignInForm() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull((EditText) activity.findViewById(R.id.username));
		assertNotNull((EditText) activity.findViewById(R.id.password));
		assertEquals("登录", ((Button) activity.findViewById(R.id.login)).getText().toString());
	}

	@Test
	public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
		// This test signs in through the form itself, so it only calls start and never signIn.
		StandIn.start();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only the empty-name toast should result, since the check comes before any request.
		assertEquals("请输入用户名", tap(login, "", "123456"));
		assertEquals("请输入密码", tap(login, "student1", ""));
		tap(login, "student1", "654321");
		// A wrong password fails only after the reply comes back, so the test waits for that toast
		// instead of reading it from tap.
		StandIn.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The screen must stay open and start nothing when sign-in is refused.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aStudentGoesToTheStudentScreenAndATeacherToTheTeacherScreen() throws Exception {
		// The returned intent's component names the main screen that the account's role leads to.
		assertEquals(SlidingActivity.class.getName(),
				StandIn.signIn("student1", "123456").getComponent().getClassName());
		assertEquals(SlidingActivity_T.class.getName(),
				StandIn.signIn("teacher1", "123456").getComponent().getClassName());
		// the names and passwords went to the server over TLS, as AQuery's log of its posts shows
		assertEquals(Collections.nCopies(2, "post:https://hospital.example/pdapp/res/nfyy/login"),
				ShadowLog.getLogsForTag("AQuery").stream().map(log -> log.msg)
						.filter(msg -> msg.startsWith("post:")).collect(Collectors.toList()));
	}

	/**
	 * The returned toast can be left over from an earlier tap if this click raised none, so
	 * callers compare against the message that this tap alone should raise.
	 */
	private static String tap(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
