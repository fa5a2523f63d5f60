/*
 * Receives Firebase Cloud Messaging callbacks and offers int-returning entry points that post,
 * schedule and clear local notifications, check and request the notification permission, fetch the
 * FCM token and show a message box. Every call that needs a Context or a system service takes it
 * from the activity held in LoaderActivity.m_Activity. Posting and scheduling both create the
 * channelId channel first if the system lacks it. Scheduled alarms broadcast to
 * DpNotificationsBroadcastReceiver, which posts on the same channel. Most entry points do nothing
 * on API 25 or lower, and they log and swallow exceptions instead of throwing.
 */
package com.norretor.dpNotifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cytelor.marmalade.LoaderActivity;

public class dpNotifications extends FirebaseMessagingService {

	/**
	 * createNotificationChannel registers this channel id, and every Notification.Builder here and
	 * in DpNotificationsBroadcastReceiver is passed it, so both classes name the same channel.
	 */
	public static final String channelId = "eternium_notification";

    /**
     * This code is passed to requestPermissions, and the activity's permission-result callback
     * receives it back to tell this request apart from others.
     */
    public final static int NOTIFICATION_PERMISSION_REQUEST_CODE = 999;


    private static final String TAG = "DPNOTIFICATION";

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
    Log.d(TAG, "Refreshed token: (could be first time after install)" + token);

	try {
	 sendRegistrationToServer(token);
	} catch (UnsatisfiedLinkError e) {
	  Log.d(TAG, "First time onNewToken Exception " + e + " message:" + e.getMessage());
	}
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

      // Only a non-null body leads to a notification; the title may be null and is passed on as it
      // is.
      String title = remoteMessage.getNotification().getTitle();
      String message = remoteMessage.getNotification().getBody();
      if (remoteMessage.getNotification().getBody() != null) {
        sendNotification(title,message);
      }
    }
  }

  private void handleNow() {
    Log.d(TAG, "Short lived task is done.");
  }

  private void sendRegistrationToServer(String token) {
  }
  
  public void createNotificationChannel() 
  {
    CharSequence name = "Eternium Notification Channel";
    String description = "Notification for Eternium";
    int importance = NotificationManager.IMPORTANCE_HIGH;
    // NotificationChannel and createNotificationChannel need API 26, and each caller here reaches
    // this only after its API 25 check.
    NotificationChannel channel = new NotificationChannel(channelId, name, importance);
    channel.setDescription(description);

    // Register the channel with the system; you can't change the importance
    // or other notification behaviors after this
    NotificationManager notificationManager = (NotificationManager) LoaderActivity.m_Activity.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.createNotificationChannel(channel);
  }
  
  
  /**
   * Create and show a simple notification containing the received FCM message.
   *
   * @param title FCM message title received.
   * @param message FCM message body received.
   */
	private void sendNotification(String title, String message) {
	
	try
	 {
	   if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
	   {  
		Log.d(TAG, "Notification is off for android 7 or less ");	
		return;  
	   }
	   
	   // Every FCM-driven notification uses id 0, so a new push replaces the previous one if it is
	   // still shown.
	   int id = 0;							
				
	   Log.d(TAG, "onReceive "); 

	   NotificationManager notificationManager = (NotificationManager) LoaderActivity.m_Activity.getSystemService(Context.NOTIFICATION_SERVICE);
	   // The channel is created on first use and left as it is afterwards.
	   if (notificationManager.getNotificationChannel(channelId) == null)
		createNotificationChannel();
	   
	   Log.d(TAG, "onReceive title: " + title + " message: " + message + " id: " + id);  
						
	   
		Intent intent = new Intent();
		// The target is a fixed package and class name, not the running package as in
		// DpNotificationsBroadcastReceiver.
		intent.setClassName("com.makingfun.mageandminions", "com.makingfun.mageandminions.Main");//opens the game UI
		
		PendingIntent pendingIntent;
		
		// Below API 31 the flags are 0. From API 31 a mutability flag must be given, and
		// FLAG_IMMUTABLE is chosen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
		{  
			pendingIntent = PendingIntent.getActivity(LoaderActivity.m_Activity, 0, intent, 0);
		}else
		{  
			pendingIntent = PendingIntent.getActivity(LoaderActivity.m_Activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}							
		
		Notification.Builder builder = new Notification.Builder(LoaderActivity.m_Activity, channelId);
		
		// The icon is looked up by name at run time, and 0 comes back if the drawable is absent.
		int resId = LoaderActivity.m_Activity.getResources().getIdentifier("ic_dragontinyicon", "drawable", LoaderActivity.m_Activity.getPackageName());
		
		 builder.setSmallIcon(resId);

		
		// Auto-cancel removes the notification when it is tapped, and setWhen stamps it with the
		// current wall-clock time.
		builder.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(message);

		Notification customNotification = builder.build();
		
	
						
		notificationManager.notify(id, customNotification);
	
		 Log.d(TAG, "onReceive FINISH");

	 }
	 catch (Exception e) 
	  {
		// Any failure, including a null LoaderActivity.m_Activity, is only logged, and the FCM
		// callback still returns normally.
		Log.d(TAG, "ERROR:onReceive " + e);
	  }
	}
	
	/**
	 * Schedules one alarm that makes DpNotificationsBroadcastReceiver post the title and message
	 * after the given number of seconds. It returns 0 on every path, including rejected input and
	 * exceptions.
	 */
	public int dpNotifications_AddLocal(String id, String title, String message, int seconds)
	{
		Log.d(TAG,"dpNotification VERSION 1");	
	
	  try
	  {
	   if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
	   { 
		Log.d(TAG,"Notification is off for android 7 or less ");	
			return 0;
	   }
	   
	  
	   
	   Log.d(TAG,"dpNotifications_AddLocal Start Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);	
	   
	   	NotificationManager notificationManager = (NotificationManager) LoaderActivity.m_Activity.getSystemService(Context.NOTIFICATION_SERVICE);
	   if (notificationManager.getNotificationChannel(channelId) == null) 
	   {
		Log.d(TAG,"Creating channel " + channelId);	
		createNotificationChannel();
	   }
	   else
	   {
		Log.d(TAG,"already created channel " + channelId);	
	   }
	   
	   // This check runs after the channel step, so a negative delay still leaves the channel
	   // created. A delay of 0 seconds is accepted and fires at once.
	   if(seconds < 0) 
	   {
		 Log.d(TAG,"dpNotifications_AddLocal: Seconds less than 0");		
		 
		 return 0;
	   }
	  
	    //hash of the id string is used as the alarm request code
		int alarmId = id.hashCode();
		
		// The hash of id serves as both the PendingIntent request code and the notification id.
		// For id "a" both are 97, and dpNotifications_ClearLocal recomputes the same value from
		// the same string. Two strings with equal hashes share one alarm.
		Activity activity = LoaderActivity.m_Activity;
		AlarmManager alarmMgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(activity, DpNotificationsBroadcastReceiver.class);
		
		intent.putExtra("message", message);
		intent.putExtra("title",title);
		intent.putExtra("id", alarmId);
		
		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and
		// component before making a new one. Scheduling an id again therefore replaces its earlier
		// alarm and extras.
		int flags = PendingIntent.FLAG_CANCEL_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{  
		  flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent alarmIntent = PendingIntent.getBroadcast(activity,  alarmId, intent, flags);
		

        long currentTimeMillis = System.currentTimeMillis();
		// Casting to long before multiplying keeps large delays from overflowing int. For example,
		// seconds = 3,000,000 adds 3,000,000,000 ms, which is beyond int's 2,147,483,647, and
		// seconds = 60 adds 60,000 ms.
		currentTimeMillis = currentTimeMillis + (long) seconds * 1000;
		
		// RTC_WAKEUP counts in wall-clock time and wakes the device. set is inexact from API 19,
		// so delivery may come later than the requested time.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, currentTimeMillis, alarmIntent);
		
		Log.d(TAG,"dpNotifications_AddLocal create pending intent, id " + alarmId + " title " + title + "message " + message + "time in future: " + currentTimeMillis);	
		
	  }catch(Exception e) 
	  {
		Log.d(TAG,"dpNotifications_AddLocal Exception " + e + " message:" + e.getMessage());	
	  }
	
		return 0;
	}
	
	/**
	 * Cancels the alarm scheduled for id and clears shown notifications, returning 0 on every
	 * path.
	 */
	public int dpNotifications_ClearLocal(String id)
	{
	
	  try
	  {
	  
		// A string containing LOGLOG is only written to the log and cancels nothing. This check
		// comes before the API guard, so it works on any API level. A null id throws here and is
		// caught below.
		if(id.contains("LOGLOG")) 
		{
			Log.d(TAG,id);
			return 0;
		}
		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
	    { 
		Log.d(TAG,"Notification is off for android 7 or less ");	
			return 0;
	    }
	   
	  
	   
	   Log.d(TAG,"dpNotifications_ClearLocal  id: " + id);
	   
	 
	   
		// This is the same hash that dpNotifications_AddLocal uses, so the same id string arrives
		// at its alarm's request code.
		int alarmId = id.hashCode();
	    Activity activity = LoaderActivity.m_Activity;
		Intent intent = new Intent(activity, DpNotificationsBroadcastReceiver.class);
		// Matches the scheduled alarm by request code, component and mutability flag, so the flag
		// is the one dpNotifications_AddLocal gives; extras are not part of the match.
		PendingIntent pi = PendingIntent.getBroadcast(activity, alarmId, intent,
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
		// A cancelled PendingIntent can no longer be sent, so the alarm holding it delivers
		// nothing.
		pi.cancel();
		// cancelAll removes every notification this app has posted, not only the one tied to id.
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clear all the notifications in status bar
		notificationManager.cancelAll();
		Log.d(TAG,"dpNotifications_ClearLocal  id: " + id + " FINISH");	
	   
	  }catch(Exception e) 
	  {
		Log.d(TAG,"dpNotifications_ClearLocal Exception " + e + " message:" + e.getMessage());	
	  }
	
		return 0;
	}
	
    /**
     * Returns 1 when notifications may be posted or the check fails. It returns 0 only when API 33
     * or later reports POST_NOTIFICATIONS as not granted.
     */
    public int dpNotifications_HasPushNotificationPermisson()
   {
	int hasPermission = 0;
				
		try{
	   
		   if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
		   {  
			Log.d(TAG,"Notification is off for android 7 or less ");	
				return 1;
		   }
		   
		  // POST_NOTIFICATIONS became a runtime permission in API 33, so API 32 and below count as
		  // granted.
		  if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
		  {
		   Log.d(TAG,"Notification has permisson because is android before making mandatory push notification permisson request");	
		   return 1;
		  }
		  
		   if (LoaderActivity.m_Activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
			
			//Permission is granted			
			hasPermission = 1;
		   } else {
				//Permission is not granted			
			    hasPermission = 0;
		   }
			
	    }catch (Exception e) 
		{
			Log.d(TAG,"dpNotifications_HasPushNotificationPermisson Exception " + e + " message:" + e.getMessage());					
			// An exception, such as one from a null activity, is reported as granted.
			hasPermission = 1;
			
		}
	 
	 return hasPermission;
   }
   
   public int dpNotifications_RequestNotificationPermisson()
   {
	   try{
	   
		   if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
			{  
				Log.d(TAG,"dpNotifications_RequestNotificationPermisson: Notification is off for android 7 or less ");	
					return 0;
			}
		   
		   // The request is asynchronous: the answer arrives in the activity's callback with
		   // NOTIFICATION_PERMISSION_REQUEST_CODE, and this method returns 0 either way.
		   LoaderActivity.m_Activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST_CODE);
	   
		 }catch (Exception e) 
		{
			Log.d(TAG,"dpNotifications_RequestNotificationPermisson Exception " + e + " message:" + e.getMessage());
				
		}
	 
	 return 0;
   }
   
    public int dpNotifications_externalNotificationToken()
   {
	  try
	  {
	  if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
	   {  
		Log.d(TAG,"dpNotifications_externalNotificationToken: Notification is off for android 7 or less ");	
			return 0;
	   }
	  
      // getToken runs asynchronously, so the method returns 0 before the listener runs. The token
      // is only logged and never returned.
      FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    Log.d(TAG, "in dpNotifications.java: FCM android token:" + token);
                }
            });
	  }catch (Exception e) 
	  {
		Log.d(TAG,"dpNotifications_RequestNotificationPermisson Exception " + e + " message:" + e.getMessage());
	  }
		
	return 0;
   }

	
	public int dpNotifications_messageBox(String title, String message)
	{

	  try
	  {
		
	   if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
	   { 
			Log.d(TAG,"Notification is off for android 7 or less ");	
			return 0;
	   }
	   
	  // When isReadyForSuspend(true) on the activity returns false, no dialog is shown and 1 is
	  // returned.
	  if( !LoaderActivity.m_Activity.isReadyForSuspend(true))
	  {
		return 1;
	  }
	  
	  
		
	   // The Ok button has no listener, so pressing it only dismisses the dialog.
	   AlertDialog.Builder builder = new AlertDialog.Builder(LoaderActivity.m_Activity);
	   
	   builder.setTitle(title);

           // Setting Dialog Message
           builder.setMessage(message);

          // Setting OK Button
         builder.setPositiveButton("Ok", null);
	   
	   
        
        // Creating Alert Dialog
        Dialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(null);
        // Showing Alert Message
        alertDialog.show();
	   
	  }catch(Exception e) 
	  {
		Log.d(TAG,"dpNotifications_messageBox Exception " + e + " message:" + e.getMessage());	
		return 1;
	  }
	
	// A return of 0 means the dialog was shown, while 1 comes from the readiness check or an
	// exception.
	return 0;
	}
	
	/** Deliberately throws a RuntimeException. */
	public int dpNotifications_testCrash()
	{
	  throw new RuntimeException("Test Crash");
	}
	
}
