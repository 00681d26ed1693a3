/*
 * Passes each of the three broadcasts HomeActivity registers for (notification changed, app
 * installed, app uninstalled) to the matching IntentHandler method. The whole intent is handed
 * over so the handler can read its own extras, and any other action does nothing.
 */
package com.ixrenia.colorlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceIntentReceiver extends BroadcastReceiver {

  /** Held by this app alone: its senders send with it, and the receiver takes no other. */
  public static final String PERMISSION = "com.ixrenia.colorlauncher.permission.SERVICE_INTENT";

  public interface IntentHandler {
    void handleNotificationChanged(Intent intent);
    void handleAppInstalled(Intent intent);
    void handleAppUninstalled(Intent intent);
  }

  /**
   * Receives every dispatched intent; it is set once, in the constructor.
   */
  private IntentHandler mHandler;

  public ServiceIntentReceiver (IntentHandler handler) {
    super();
    mHandler = handler;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    switch (intent.getAction()) {
      case NotificationListener.ACTION_NOTIFICATION_CHANGED:
        mHandler.handleNotificationChanged(intent);
        break;
      case AppInstallationReceiver.ACTION_APP_INSTALLED:
        mHandler.handleAppInstalled(intent);
        break;
      case AppInstallationReceiver.ACTION_APP_UNINSTALLED:
        mHandler.handleAppUninstalled(intent);
    }
  }

}
