package com.bririlor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bririlor.app.main.student.LoginActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the stand-in server (stubs/PdappServer.java) once per test JVM unless its
 * port already answers, ends it at exit, signs in through LoginActivity, and waits for AQuery's
 * replies on the main looper.
 */
public final class StandIn {
	private static Process server;

	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		if (server == null) {
			ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/PdappServer.java");
			builder.redirectErrorStream(true).redirectOutput(new File("target/stand-in.log"));
			server = builder.start();
			final Process started = server;
			Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		}
		long end = System.currentTimeMillis() + 60000;
		while (!answers()) {
			assertTrue("the stand-in server did not start", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Signs in through the login screen and returns the screen it starts. */
	public static Intent signIn(String user, String password) throws Exception {
		start();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}
}
