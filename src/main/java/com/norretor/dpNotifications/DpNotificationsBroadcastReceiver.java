/*
 * Builds and posts a notification when a scheduled broadcast arrives, using the title, message and
 * id extras that dpNotifications_AddLocal puts on its alarm intent. onReceive reads those extras
 * and builds a PendingIntent that opens LoaderActivity in the app's own package. It then fills a
 * Notification.Builder on the channel named by dpNotifications.channelId and posts the result
 * through NotificationManager. Each public static helper forwards one call to an Android or
 * StringBuilder method and returns its result unchanged, and onReceive goes through them for most
 * platform calls.
 */
package com.norretor.dpNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.cytelor.marmalade.LoaderActivity;

public class DpNotificationsBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG = "DPNOTIFICATION";

    /**
     * getSdkInt and getSdkVersion return the same value. The two string-extra getters, the two
     * toString helpers and the six StringBuilder append helpers likewise behave identically apart
     * from their parameter types.
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static StringBuilder appendObject(StringBuilder stringBuilder, Object value) {
        return stringBuilder.append(value);
    }

    public static StringBuilder appendLabel(StringBuilder stringBuilder, String value) {
        return stringBuilder.append(value);
    }

    public static StringBuilder appendSuffix(StringBuilder stringBuilder, String value) {
        return stringBuilder.append(value);
    }

    public static StringBuilder appendValue(StringBuilder stringBuilder, String value) {
        return stringBuilder.append(value);
    }

    public static StringBuilder appendNumber(StringBuilder stringBuilder, int value) {
        return stringBuilder.append(value);
    }

    public static StringBuilder appendText(StringBuilder stringBuilder, String value) {
        return stringBuilder.append(value);
    }

    public static Notification.Builder setAutoCancel(Notification.Builder builder, boolean value) {
        return builder.setAutoCancel(value);
    }

    public static Notification.Builder setContentIntent(Notification.Builder builder, PendingIntent intent) {
        return builder.setContentIntent(intent);
    }

    public static Notification.Builder setContentText(Notification.Builder builder, CharSequence text) {
        return builder.setContentText(text);
    }

    public static Notification.Builder setContentTitle(Notification.Builder builder, CharSequence title) {
        return builder.setContentTitle(title);
    }

    public static Notification.Builder setSmallIcon(Notification.Builder builder, int resId) {
        return builder.setSmallIcon(resId);
    }

    public static Notification.Builder setWhen(Notification.Builder builder, long when) {
        return builder.setWhen(when);
    }

    public static Notification buildNotification(Notification.Builder builder) {
        return builder.build();
    }

    public static String getStringExtra(Intent intent, String name) {
        return intent.getStringExtra(name);
    }

    public static String getStringValue(Intent intent, String name) {
        return intent.getStringExtra(name);
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        return intent.getIntExtra(name, defaultValue);
    }

    public static Intent setClassName(Intent intent, String packageName, String className) {
        return intent.setClassName(packageName, className);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }

    public static Resources getResources(Context context) {
        return context.getResources();
    }

    public static int getIdentifier(Resources resources, String name, String type, String packageName) {
        return resources.getIdentifier(name, type, packageName);
    }

    public static void notify(NotificationManager notificationManager, int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    public static String builderToString(StringBuilder stringBuilder) {
        return stringBuilder.toString();
    }

    public static String builderText(StringBuilder stringBuilder) {
        return stringBuilder.toString();
    }

    /**
     * Posts the alarm's notification as dpNotifications.sendNotification does, under the id extra;
     * a tap opens the start activity.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // API 25 and lower stop here, because the Notification.Builder constructor below that
        // takes a channel id exists only from API 26.
        if (getSdkInt() <= Build.VERSION_CODES.N_MR1) {
            return;
        }
        String title = getStringExtra(intent, "title");
        String message = getStringExtra(intent, "message");
        // A missing id extra becomes 0. dpNotifications_AddLocal stores the hashCode of its string
        // id here, so the alarm for the id string "a" posts under 97.
        int id = getIntExtra(intent, "id", 0);
        Log.d(TAG, "onReceive title: " + title + " message: " + message + " id: " + id);

        String packageName = getPackageName(context);
        Intent open = setClassName(new Intent(), packageName, LoaderActivity.class.getName());
        // Every alarm uses request code 0 and the same component, so all of them share one
        // PendingIntent. FLAG_IMMUTABLE is added from API 31, where a mutability flag must be
        // given.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                getSdkInt() >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        // This is the channel that dpNotifications creates before it schedules an alarm.
        Notification.Builder builder = new Notification.Builder(context, dpNotifications.channelId);
        // getIdentifier returns 0 when the app package has no drawable with that name.
        setSmallIcon(builder, getIdentifier(getResources(context), "ic_dragontinyicon", "drawable", packageName));
        setContentIntent(builder, pendingIntent);
        setWhen(builder, System.currentTimeMillis());
        // A tap on the notification both opens the activity and removes the notification.
        setAutoCancel(builder, true);
        setContentTitle(builder, title);
        setContentText(builder, message);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(context, Context.NOTIFICATION_SERVICE);
        // Posting again under an id that is already shown replaces that notification instead of
        // adding a second one.
        notify(notificationManager, id, buildNotification(builder));
    }
	
}
