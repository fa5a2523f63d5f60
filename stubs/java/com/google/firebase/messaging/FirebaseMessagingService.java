// Stand-in for the push service's client (Firebase Cloud Messaging), which is served only as an
// Android archive and needs Google's push server: the members that this program calls, no more.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service that the push client hands new tokens and incoming messages to. */
public class FirebaseMessagingService extends Service {

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
