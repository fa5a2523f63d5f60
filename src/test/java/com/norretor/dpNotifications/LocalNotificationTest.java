/*
 * Drives dpNotifications' local notification calls against Robolectric's alarm and notification
 * managers. Each test adds a notification under an id, inspects the alarm that this scheduled, and
 * fires its PendingIntent to see what gets posted. Clearing is checked through the cancelled
 * intent and the emptied notification list. A launched LoaderActivity supplies the system
 * services, which the tests read through shadows.
 */
package com.norretor.dpNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.cytelor.marmalade.LoaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** Local notifications scheduled by alarm, and clearing them. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

	/**
	 * JUnit builds a new test object for each method, so every test starts with its own instance.
	 */
	private final dpNotifications notifications = new dpNotifications();
	private ShadowAlarmManager alarms;
	private NotificationManager manager;
	private ShadowNotificationManager posted;

	@Before
	public void start() {
		// The activity is launched first, which sets LoaderActivity.m_Activity, and the services
		// are taken from its context.
		LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		posted = shadowOf(manager);
	}

	/**
	 * Returns the alarm due soonest, or null when nothing was scheduled; with two alarms pending
	 * it is the earlier one, not necessarily the newest.
	 */
	private ScheduledAlarm addLocal(String id, int seconds) {
		notifications.dpNotifications_AddLocal(id, "Title", "Body", seconds);
		return alarms.peekNextScheduledAlarm();
	}

	private void fire(ScheduledAlarm alarm) throws Exception {
		// send() only queues the broadcast; idling the main looper delivers it, so the
		// notification is posted before the asserts run.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addLocalSchedulesAnAlarmThatPostsTheNotification() throws Exception {
		// Reading the clock on both sides of the call allows for time spent inside it: with before
		// = 1000 and after = 1005 ms, a 60 s delay must trigger between 61000 and 61005.
		long before = System.currentTimeMillis();
		ScheduledAlarm alarm = addLocal("daily", 60);
		long after = System.currentTimeMillis();

		assertNotNull(manager.getNotificationChannel(dpNotifications.channelId));
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 60_000 && alarm.triggerAtTime <= after + 60_000);
		Intent extras = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("Title", extras.getStringExtra("title"));
		assertEquals("Body", extras.getStringExtra("message"));

		fire(alarm);
		// The posted notification's id is expected to be the id string's hashCode, so the same id
		// always maps to the same entry.
		Notification shown = posted.getNotification("daily".hashCode());
		assertNotNull(shown);
		assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(dpNotifications.channelId, shown.getChannelId());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(LoaderActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void negativeSecondsScheduleNothing() {
		// A negative delay is expected to schedule no alarm, so peek returns null.
		assertNull(addLocal("daily", -1));
	}

	@Test
	public void addingTheSameIdAgainCancelsTheEarlierIntent() {
		ScheduledAlarm first = addLocal("daily", 60);
		// Adding the same id again, even with a new delay, is expected to cancel the first
		// PendingIntent.
		addLocal("daily", 120);
		assertTrue(shadowOf(first.operation).isCanceled());
	}

	@Test
	public void clearLocalCancelsTheAlarmAndClearsNotifications() throws Exception {
		ScheduledAlarm alarm = addLocal("daily", 60);
		fire(alarm);
		assertEquals(1, posted.size());

		notifications.dpNotifications_ClearLocal("daily");
		assertTrue(shadowOf(alarm.operation).isCanceled());
		assertEquals(0, posted.size());
	}

	@Test
	public void clearLocalCancelsTheAlarmBeforeApi31() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to R (API 30) to reach the pre-31 path; the finally restores it so
		// later tests in the same run see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
		try {
			ScheduledAlarm alarm = addLocal("daily", 60);
			notifications.dpNotifications_ClearLocal("daily");
			assertTrue(shadowOf(alarm.operation).isCanceled());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void clearLocalWithLoglogOnlyLogs() throws Exception {
		// Clearing the id "xLOGLOGx" is expected only to write that id under log tag
		// DPNOTIFICATION, leaving the alarm's intent live and the posted notification in place.
		ScheduledAlarm alarm = addLocal("xLOGLOGx", 60);
		fire(alarm);

		notifications.dpNotifications_ClearLocal("xLOGLOGx");
		assertFalse(shadowOf(alarm.operation).isCanceled());
		assertEquals(1, posted.size());
		assertTrue(ShadowLog.getLogsForTag("DPNOTIFICATION").stream().anyMatch(l -> l.msg.equals("xLOGLOGx")));
	}
}
