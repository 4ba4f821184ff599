/*
 * Builds and posts one notification with the app's icon and the given title and text. On Android
 * 8.0 and later it first creates a channel, and a tap starts GameActivity in a new task.
 */
package org.brasafen.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.maifagame.game.GameActivity;

/**
 * Posts the system notifications of the game's local notifications; a tap opens the game.
 */
public class PluginNotification {
    static final String CHANNEL_ID = "local_notifications";

    public static void sendNotification(Context context, String title, String text, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a builder must name a channel, so the channel is created before the
            // builder is tied to its id.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, GameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id is both the PendingIntent request code and the notification id. Notifications
        // with distinct ids keep distinct intents, and posting with an id already shown replaces
        // that notification.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
