/*
 * Drives MessageService under Robolectric and checks how it reports a rise in the stored "Notice"
 * count. When another app's task is on top it posts a notification; when the task list is empty it
 * sends a broadcast carrying the difference. The SharedPreferences value "Notice" is shared
 * between the test and the service, and it is set before each phase to fix the expected delta.
 * Each phase builds, starts and destroys its own service through run. The second test counts live
 * MessageThread instances to check that a second start replaces the first poll and that destroy
 * ends it.
 */
package com.bririlor.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bririlor.app.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	@Test
	public void aRiseIsNotifiedInTheBackgroundAndBroadcastInFront() throws Exception {
		StandIn.signIn("student1", "123456");
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences stored = app.getSharedPreferences("Notice", Context.MODE_PRIVATE);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A foreign app's activity is put on top of the only listed task, so the service sees this
		// app in the background and must notify rather than broadcast.
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "com.example.other.MainActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		// With zero stored, any count the poll returns is a rise, so a notification is expected.
		stored.edit().putInt("Notice", 0).commit();
		run(() -> !shadowOf(notices).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("新消息", notification.tickerText.toString());
		int count = stored.getInt("Notice", 0);
		assertTrue(count > 0);
		// The background path sends no broadcast with the service's action.
		assertTrue(received(app).isEmpty());

		// With no tasks listed, the service takes the foreground path and broadcasts instead.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		// Storing two below the polled total fixes the expected delta. For example, with a total
		// of 5 stored as 3, the broadcast carries noticeCount 2 and the store goes back to 5.
		stored.edit().putInt("Notice", count - 2).commit();
		run(() -> !received(app).isEmpty());
		assertEquals(2, received(app).get(0).getIntExtra("noticeCount", -1));
		assertEquals(count, stored.getInt("Notice", 0));
		// The foreground path adds no second notification to the one from the first phase.
		assertEquals(1, shadowOf(notices).getAllNotifications().size());
	}

	@Test
	public void aStartEndsTheEarlierPollAndDestroyEndsTheLast() throws Exception {
		StandIn.signIn("student1", "123456");
		// There are two starts on one created service, so by the time the check runs only the
		// second start's MessageThread may be alive.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		StandIn.waitFor(() -> polls() == 1);
		service.destroy();
		StandIn.waitFor(() -> polls() == 0);
	}

	/** Starts the service, waits for the reply to its first poll and destroys the service. */
	private static void run(java.util.function.BooleanSupplier replied) throws Exception {
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create()
				.startCommand(0, 1);
		// Destroying the service ends its poll thread, as the second test checks, so each phase
		// starts from a fresh service.
		StandIn.waitFor(replied);
		service.destroy();
	}

	/**
	 * Counts every live thread in the JVM that is a MessageService.MessageThread, so a poll from
	 * any service still running is counted too.
	 */
	private static long polls() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread instanceof MessageService.MessageThread).count();
	}

	/**
	 * Keeps only the application's broadcasts with the service's action and ignores all others.
	 */
	private static List<Intent> received(Application app) {
		List<Intent> received = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.example.communication.RECEIVER".equals(intent.getAction())) {
				received.add(intent);
			}
		}
		return received;
	}
}
