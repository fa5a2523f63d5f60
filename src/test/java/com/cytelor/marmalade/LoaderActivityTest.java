/*
 * Starts LoaderActivity under Robolectric and checks that onCreate publishes it in the static
 * m_Activity and that isReadyForSuspend follows the activity's resumed state.
 */
package com.cytelor.marmalade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start. Running this class alone starts the program under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {

	@Test
	public void startLaunchesLoaderActivityReadyForADialogWhileResumed() {
		// setup() drives create, start and resume, so the activity is resumed when the first
		// asserts run.
		ActivityController<LoaderActivity> start = Robolectric.buildActivity(LoaderActivity.class).setup();
		assertSame(start.get(), LoaderActivity.m_Activity);
		assertTrue(LoaderActivity.m_Activity.isReadyForSuspend(true));

		// Pausing clears m_Resumed, so the same call now reports false; the showDialog argument
		// plays no part in the answer.
		start.pause();
		assertFalse(LoaderActivity.m_Activity.isReadyForSuspend(true));
	}
}
