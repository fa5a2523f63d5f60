package com.norretor.dpNotifications;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push service that hands each new token to native code; incoming messages are logged.
 */
public class EterniumFCM extends FirebaseMessagingService {

  private static final String TAG = "EterniumFCM";

   @Override
   public void onCreate() {
      Log.d(TAG, "Created");
   }

  /**
   * Called if the FCM registration token is updated. This may occur if the security of
   * the previous token had been compromised. Note that this is called when the FCM registration
   * token is initially generated so this is where you would retrieve the token.
   */
  @Override
  public void onNewToken(String token) {
    Log.d(TAG, "Refreshed token: " + token);

	// An UnsatisfiedLinkError raised by the native call, for example when the native library is
	// not yet loaded, propagates out of this callback.
	sendRegistrationToServer(token);
  }

  /**
   * Called when message is received.
   *
   * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d(TAG, "From: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Log.d(TAG, "Message data payload: " + remoteMessage.getData());

      handleNow();
    }

    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

      String messageBody = remoteMessage.getNotification().getBody();
      // Only a non-null body is passed on; a data-only message is just logged.
      if (remoteMessage.getNotification().getBody() != null) {
        sendNotification(messageBody);
      }
    }
  }

  private void handleNow() {
    Log.d(TAG, "Short lived task is done.");
  }

  /**
   * Passes the new token to native code.
   *
   * @param token The new token.
   */
  private void sendRegistrationToServer(String token) {
	native_ANDROID_TOKEN_REGISTER(token);
  }
  
  /**
   * Implemented in native code; the library exporting it must be loaded before any call.
   */
  private static native void native_ANDROID_TOKEN_REGISTER(String token);

	private void sendNotification(String messageBody) {
	}

}
