/*
 * Calls the dpNotifications_ methods on a new dpNotifications and checks their effects on a
 * launched LoaderActivity: permission state and request, push token logging, the message dialog
 * and the forced crash. Results come back as ints, 0 or 1, as the asserts expect.
 */
package com.norretor.dpNotifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.cytelor.marmalade.LoaderActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The calls that the native code makes on a new dpNotifications. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallsTest {

	private final dpNotifications notifications = new dpNotifications();
	/**
	 * Kept as a controller so a test can pause the activity later.
	 */
	private ActivityController<LoaderActivity> start;

	@Before
	public void start() {
		start = Robolectric.buildActivity(LoaderActivity.class).setup();
	}

	@Test
	public void permissionStateFollowsTheGrant() {
		// The permission state is expected as 0 before the grant and 1 after it, read against the
		// running activity.
		assertEquals(0, notifications.dpNotifications_HasPushNotificationPermisson());
		shadowOf(start.get()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		assertEquals(1, notifications.dpNotifications_HasPushNotificationPermisson());
	}

	@Test
	public void permissionRequestAsksForPostNotificationsWithCode999() {
		notifications.dpNotifications_RequestNotificationPermisson();
		PermissionsRequest request = shadowOf(start.get()).getLastRequestedPermission();
		// The request is expected with code 999 and POST_NOTIFICATIONS as its only permission.
		assertEquals(999, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
	}

	@Test
	public void pushTokenIsFetchedAndLogged() {
		// getInstance keeps one shared instance, so this token matches the one dpNotifications
		// fetches.
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		notifications.dpNotifications_externalNotificationToken();
		// The task's listener is posted to the main looper and runs later, so the looper must idle
		// before the log holds the token.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("DPNOTIFICATION").stream()
				.anyMatch(l -> l.msg.equals("in dpNotifications.java: FCM android token:" + token)));
	}

	@Test
	public void messageBoxShowsADialogOnlyWhileTheActivityIsReady() {
		// While the activity is resumed, messageBox returns 0 and shows an AlertDialog with the
		// given title and message and an "Ok" positive button.
		assertEquals(0, notifications.dpNotifications_messageBox("Title", "Message"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Once paused, isReadyForSuspend is false: the call returns 1 and the latest dialog is
		// still the earlier one, so no new dialog was shown.
		start.pause();
		assertEquals(1, notifications.dpNotifications_messageBox("Other", "Message"));
		assertSame(dialog, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void testCrashThrows() {
		RuntimeException crash = assertThrows(RuntimeException.class, notifications::dpNotifications_testCrash);
		assertEquals("Test Crash", crash.getMessage());
	}
}
