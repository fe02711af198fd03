/*
 * Turns an alarm broadcast into a posted notification. It reads the icon name, title, text and id
 * from the intent's extras and picks an icon. Where the app has a launch intent, it adds a tap
 * action that opens the app. It then posts under the given id, so a later cancel by that id finds
 * the notification.
 */
package com.valtavik.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// posts the local notification that HWUtils.scheduleNotification set an alarm for
public class AlarmNotificatonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        int icon = 0;
        final String iconName = intent.getStringExtra("icon");
        if (iconName != null) {
            // getIdentifier gives 0 for a name that matches no drawable, such as "no_such_icon";
            // the next check catches that.
            icon = ctx.getResources().getIdentifier(iconName, "drawable", ctx.getPackageName());
        }
        // When no name was given or it did not resolve, the application's own icon is used.
        if (icon == 0) {
            icon = ctx.getApplicationInfo().icon;
        }

        final Notification.Builder builder = new Notification.Builder(ctx)
                .setSmallIcon(icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setAutoCancel(true);
        // This is null when the package has no launch activity; the notification is then posted
        // without a tap action.
        final Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without an id extra the notification is posted under 0.
        nm.notify(intent.getIntExtra("notificationId", 0), builder.build());
    }
}
