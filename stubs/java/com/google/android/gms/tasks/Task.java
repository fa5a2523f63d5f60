// Stand-in for the push service client's task type (com.google.android.gms.tasks), served only as
// an Android archive: the members that this program calls, no more.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** The finished result of an asynchronous call: a result, or the exception that it failed with. */
public class Task<TResult> {

	private final TResult result;
	private final Exception exception;

	public Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	/** The listener runs later on the main looper, never within this call. */
	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Exception getException() {
		return exception;
	}

	public TResult getResult() {
		return result;
	}
}
