package com.cytelor.marmalade;

import android.app.Activity;
import android.os.Bundle;

/**
 * The start: the launcher activity that loads the program's native library and through which the
 * dpNotifications calls work.
 */
public class LoaderActivity extends Activity {

	/** The running activity, set in onCreate. */
	public static LoaderActivity m_Activity;

	private boolean m_Resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("engine");
		m_Activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_Resumed = true;
	}

	@Override
	protected void onPause() {
		m_Resumed = false;
		super.onPause();
	}

	/** Whether a dialog may come over the activity: true while it is resumed, false once it is paused. */
	public boolean isReadyForSuspend(boolean showDialog) {
		return m_Resumed;
	}
}
