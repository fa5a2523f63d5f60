/*
 * Feeds push messages and new tokens straight into the two messaging services, dpNotifications and
 * EterniumFCM, built by Robolectric, and checks what each posts or logs. A launched LoaderActivity
 * supplies the notification manager and package manager for the checks.
 */
package com.norretor.dpNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ResolveInfo;

import com.cytelor.marmalade.LoaderActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The push services' messages and tokens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private LoaderActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
	}

	/**
	 * Matches a substring, so the check holds whatever text the service adds around the value.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void pushWithANotificationIsShownUnderIdZero() {
		dpNotifications service = Robolectric.buildService(dpNotifications.class).create().get();
		ShadowNotificationManager posted =
				shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

		// A data-only message has a null notification payload and is expected to post nothing.
		service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("k", "v"), null));
		assertEquals(0, posted.size());

		service.onMessageReceived(new RemoteMessage("sender", Collections.emptyMap(),
				new RemoteMessage.Notification("Title", "Body")));
		// A message with a notification payload is posted under id 0, so every such push takes the
		// same id.
		Notification shown = posted.getNotification(0);
		assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
		// The tap intent is resolved through the package manager, and the resolved entry's
		// targetActivity is expected to name LoaderActivity.
		ResolveInfo tap = activity.getPackageManager()
				.resolveActivity(shadowOf(shown.contentIntent).getSavedIntent(), 0);
		assertEquals(LoaderActivity.class.getName(), tap.activityInfo.targetActivity);
	}

	@Test
	public void eterniumPushIsLogged() {
		EterniumFCM service = Robolectric.buildService(EterniumFCM.class).create().get();
		service.onMessageReceived(new RemoteMessage("sender", Collections.emptyMap(),
				new RemoteMessage.Notification("Title", "Body")));
		// EterniumFCM is expected to log both the sender and the notification body under its own
		// tag.
		assertTrue(logged("EterniumFCM", "From: sender"));
		assertTrue(logged("EterniumFCM", "Message Notification Body: Body"));
	}

	@Test
	public void eterniumTokenReachesNativeCode() {
		Robolectric.buildService(EterniumFCM.class).create().get().onNewToken("tok-11");
		// The new token is expected in a log line under the tag "engine".
		assertTrue(logged("engine", "tok-11"));
	}

	@Test
	public void dpNotificationsTokenIsLogged() {
		Robolectric.buildService(dpNotifications.class).create().get().onNewToken("tok-12");
		// dpNotifications is expected to log the new token under DPNOTIFICATION.
		assertTrue(logged("DPNOTIFICATION", "tok-12"));
	}
}
