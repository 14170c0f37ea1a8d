/*
 * Handles push messages and token refreshes for a Firebase messaging service. For each message it
 * may save the data map to Prefs, decrypts it when the push SDK's Injector marks it as encrypted,
 * raises a notification flag and count, and posts an EBCleanNotification event on EventBus. It
 * shows a notification only when the message has a notification part, and it passes the data to
 * Injector in every case. A refreshed token is kept in Globals and registered for push through
 * Client.
 */
package pl.com.dorratec.kochamwino;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.GsonBuilder;
import com.pixplicity.easyprefs.library.Prefs;
import com.ixlera.sdk.client.Client;
import com.ixlera.sdk.core.types.exceptions.DecryptionException;
import com.ixlera.sdk.injector.Injector;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pl.com.dorratec.kochamwino.datatypes.EBCleanNotification;
import pl.com.dorratec.kochamwino.utils.Globals;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        // Title, text and tap target are added below, and only for messages that carry a
        // notification part. The same icon resource serves as both the small and the large icon.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "dorratec")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(getNotificationIcon(builder))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getNotificationIcon(builder)))
                .setColor(getResources().getColor(R.color.red_purple))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                Map<String, String> data = remoteMessage.getData();
                // The check runs on the map's string form, so "item" in any key or value stores
                // the whole map as JSON, which Activity_Main_Tabs.onRestart reads the link from.
                if (String.valueOf(data).contains("item")) {
                    Prefs.putString("NOTIFICATION_DATA", new GsonBuilder().disableHtmlEscaping().create().toJson(data));
                }

                // A failed decryption is only printed; the flag, event and counter below are still
                // updated.
                if (Injector.isPushEncrypted(data)) {
                    try {
                        Injector.decryptPushPayload(data);
                    } catch (DecryptionException e) {
                        e.printStackTrace();
                    }
                }
                // Any exception in this block is swallowed, so a failure here does not stop the
                // notification from being shown.
                Prefs.putBoolean("NOTIFICATION_FLAG",true);
                EventBus.getDefault().post(new EBCleanNotification(true));
                Prefs.putInt("NOTIFICATION_COUNT",Prefs.getInt("NOTIFICATION_COUNT", 0) + 1);
        } catch (Exception ex) {
            }
        // A fixed id of 0 means each new push replaces the previous notification instead of
        // stacking. A push without a notification part (the SDK's own) posts none here.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            notificationBuilder.setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notificationManager.notify(0, notificationBuilder.build());
        }
        FirebaseStorage.getInstance();
        // Reads remoteMessage.getData() again rather than the local map.
        Injector.handlePushPayload(remoteMessage.getData());
    }

    /**
     * Above API 28 it uses ic_notification_clear, and otherwise the launcher icon.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return R.drawable.ic_notification_clear;
        }
        return R.mipmap.ic_launcher;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(EventBus.TAG, "Refreshed token: " + token);
        // The token is stored before registration, so it stays set even if the registration fails;
        // the result only goes to the log.
        Globals.deviceToken = token;
        Client.registerForPush(token, true).execute(
                () -> Log.d(EventBus.TAG, "Register for Push succeed: " + token),
                error -> Log.w(EventBus.TAG, "Register for push failed: " + token));
    }
}
