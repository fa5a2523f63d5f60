// Stand-in for the push service's client (Firebase Cloud Messaging), which is served only as an
// Android archive and needs Google's push server: the members that this program calls, no more.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** Issues this installation's push token; with no push server here, the token is made locally. */
public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	public Task<String> getToken() {
		return new Task<>(token, null);
	}
}
