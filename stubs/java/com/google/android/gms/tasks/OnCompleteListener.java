// Stand-in for the push service client's task type (com.google.android.gms.tasks), served only as
// an Android archive: the members that this program calls, no more.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

	void onComplete(Task<TResult> task);
}
