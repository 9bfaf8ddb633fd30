/*
 * Shows the "pushMsg" string from a received broadcast as a notification that opens the app's
 * launch activity when tapped.
 */
package com.dornebex.pushBroadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornebex.util.ResourceUtil;

/**
 * 收到 PushBroadcast 定时的广播后，以通知显示其中的 pushMsg
 */
public class CheckLoginPushReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "deepsea_push";
    /**
     * A fixed ID, so each new message replaces the previous notification and they do not pile up.
     */
    private static final int NOTIFY_ID = 921;

    @Override
    public void onReceive(Context context, Intent intent) {
        String pushMsg = intent.getStringExtra("pushMsg");
        // Broadcasts without a pushMsg extra are ignored.
        if (pushMsg == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(ResourceUtil.getStringId(context, "sh_push_title"));
        // Creating a channel that already exists does not add a second one, so calling this on
        // every broadcast is harmless. NotificationChannel needs API 26 or later.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(pushMsg)
                .setAutoCancel(true);
        // If the package has no launch activity, the notification has no tap action.
        if (launch != null) {
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFY_ID, builder.build());
    }
}
