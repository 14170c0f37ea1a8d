/*
 * Turns a simple push's JSON content into an Android notification. Gson fills title, body and
 * priority, and the priority picks one of two channels. A tap launches the app with every data
 * entry as a string extra. Nothing is posted when the content fails to parse or parses to null.
 */
package com.ixlera.sdk.injector.net.model.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixlera.sdk.core.utils.DebugUtils;

import java.util.Map;

/**
 * The content of a simple push: the title and body of the notification it becomes, and its
 * priority ("HIGH" for the high-priority channel).
 */
public class IxleraNotification {

    private String title;

    private String body;

    private String priority;

    /**
     * Posts the push as a system notification on the default or the high-priority channel, which
     * is created when missing. Tapping it opens the application with the push's data as extras.
     */
    public static void createNotification(String content, Map<String, String> data, Gson gson, Context context,
                                          int iconResId, int accentColor, String channelId, String channelName,
                                          String highPriorityChannelId, String highPriorityChannelName) {
        IxleraNotification notification = null;
        try {
            notification = gson.fromJson(content, IxleraNotification.class);
        } catch (JsonParseException e) {
            // A parse error is only logged; notification stays null and the method returns below.
            DebugUtils.logError(e.getMessage());
        }
        if (notification == null) {
            return;
        }
        // This is an exact, case-sensitive match: "high" or a missing priority both use the
        // default channel.
        boolean high = "HIGH".equals(notification.priority);
        String channel = high ? highPriorityChannelId : channelId;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0. An existing channel with this id is reused as is,
        // so its name and importance are not changed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channel) == null) {
            manager.createNotificationChannel(new NotificationChannel(channel, high ? highPriorityChannelName : channelName,
                high ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setPriority takes effect on versions before channels, where it stands in for channel
        // importance.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
            .setSmallIcon(iconResId)
            .setColor(accentColor)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setPriority(high ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true);
        // This is null when the package has no launcher activity; the notification is then posted
        // without a tap action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                open.putExtra(entry.getKey(), entry.getValue());
            }
            // The content's hash serves as both request code and notification id. A push with the
            // same content therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT
            // refreshes its extras.
            builder.setContentIntent(PendingIntent.getActivity(context, content.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(content.hashCode(), builder.build());
    }
}
