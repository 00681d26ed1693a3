/*
 * Relays system package added, install and removed broadcasts as this launcher's own installed and
 * uninstalled broadcasts, carrying only the package name. The relayed intent is sent with
 * ServiceIntentReceiver.PERMISSION, so only receivers holding that permission get it. Any other
 * action sends nothing.
 */
package com.ixrenia.colorlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppInstallationReceiver extends BroadcastReceiver {

    public static final String ACTION_APP_INSTALLED = "com.ixrenia.colorlauncher.APP_INSTALLED";
    public static final String ACTION_APP_UNINSTALLED = "com.ixrenia.colorlauncher.APP_UNINSTALLED";
    public static final String EXTRA_PACKAGE_NAME = "package_name";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent sendIntent = null;
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_INSTALL:
                sendIntent = new Intent(ACTION_APP_INSTALLED);
                // The data string is a package URI such as "package:a.b"; dropping the first 8
                // characters, the length of "package:", leaves "a.b".
                sendIntent.putExtra(EXTRA_PACKAGE_NAME, intent.getDataString().substring(8));
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                sendIntent = new Intent(ACTION_APP_UNINSTALLED);
                sendIntent.putExtra(EXTRA_PACKAGE_NAME, intent.getDataString().substring(8));
                break;
            default:
                break;
        }
        if (sendIntent != null) {
            HomeApp.get().sendBroadcast(sendIntent, ServiceIntentReceiver.PERMISSION);
        }
    }

}
