/*
 * Relays each posted or removed status-bar notification as a broadcast that carries the posting
 * app's package name and a removed flag, delivered only to receivers holding
 * ServiceIntentReceiver.PERMISSION. A static check reads the system's enabled-listener setting so
 * callers can tell whether notification access has been granted.
 */
package com.ixrenia.colorlauncher;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Tells HomeActivity, through ServiceIntentReceiver, which app posted or removed a notification.
 */
public class NotificationListener extends NotificationListenerService {

    public static final String ACTION_NOTIFICATION_CHANGED =
            "com.ixrenia.colorlauncher.NOTIFICATION_LISTENER_EXAMPLE";
    public static final Intent INTENT_NOTIFICATION_SETTINGS =
            new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        sendNotificationChanged(notification, false);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        sendNotificationChanged(notification, true);
    }

    /**
     * Both callbacks come here; the package-name extra reuses AppInstallationReceiver's key, and
     * "notification_removed" is false for posts and true for removals.
     */
    private void sendNotificationChanged(StatusBarNotification notification, boolean removed) {
        Intent intent = new Intent(ACTION_NOTIFICATION_CHANGED);
        intent.putExtra(AppInstallationReceiver.EXTRA_PACKAGE_NAME, notification.getPackageName());
        intent.putExtra("notification_removed", removed);
        sendBroadcast(intent, ServiceIntentReceiver.PERMISSION);
    }

    public static boolean checkNotificationEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        // A null setting means no listener is enabled, so the result is false; otherwise any
        // substring match on the package name counts as enabled.
        return listeners != null && listeners.contains(context.getPackageName());
    }

}
