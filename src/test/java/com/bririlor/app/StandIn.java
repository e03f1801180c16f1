package com.bririlor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.bririlor.app.main.student.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the stand-in server (stubs/PdappServer.java) once per test JVM unless its
 * port already answers, ends it at exit, signs in through LoginActivity, waits for AQuery's
 * replies on the main looper, and reads and pulls the screens' lists.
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

	/** Idles until AQuery has no request running or queued and no reply waits, 3 polls in a row. */
	public static void settle() {
		ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(AbstractAjaxCallback.class, "fetchExe");
		int[] quiet = {0};
		waitFor(() -> (quiet[0] = (pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
				&& shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 3);
	}

	/** A pull from the end on a lost network: the list's refresh listener runs and its request is refused. */
	public static void failedPullUp(PullToRefreshListView pull) {
		DefaultHttpClient refused = new DefaultHttpClient();
		refused.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		ReflectionHelpers.setStaticField(AbstractAjaxCallback.class, "client", refused);
		try {
			ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2")
					.onPullUpToRefresh(pull);
			settle();
		} finally {
			ReflectionHelpers.setStaticField(AbstractAjaxCallback.class, "client", null);
		}
	}

	/** A pull from the end: runs the list's own refresh listener and waits for the next page's rows. */
	public static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		int before = rows(list);
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2")
				.onPullUpToRefresh(pull);
		waitFor(() -> rows(list) > before);
	}

	/** The list of the tab on show in frame_main, or null. */
	public static PullToRefreshListView shown(Activity activity) {
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.frame_main);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (PullToRefreshListView) frame.getChildAt(i).findViewById(R.id.listView);
			}
		}
		return null;
	}

	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The texts on a view, joined with |; a progress bar gives its value. */
	public static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		if (view instanceof ProgressBar)
			return String.valueOf(((ProgressBar) view).getProgress());
		String s = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			s += "|" + text(((ViewGroup) view).getChildAt(i));
		return s.replaceAll("\\|+", "|").replaceAll("^\\||\\|$", "");
	}
}
