/*
 * Feeds package broadcasts straight into AppInstallationReceiver and checks what it sends on, read
 * from Robolectric's record of broadcasts sent by the application.
 */
package com.ixrenia.colorlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInstallationReceiverTest {

  /**
   * The recorded list keeps growing within a test, so each call also returns the broadcasts from
   * earlier calls.
   */
  private List<Intent> receive(String action) {
    new AppInstallationReceiver().onReceive(HomeApp.get(),
        new Intent(action, Uri.parse("package:com.example.app")));
    return shadowOf(HomeApp.get()).getBroadcastIntents();
  }

  @Test
  public void packageBroadcastsArePassedOnWithThePackageName() {
    Intent installed = receive(Intent.ACTION_PACKAGE_INSTALL).get(0);
    assertEquals(AppInstallationReceiver.ACTION_APP_INSTALLED, installed.getAction());
    assertEquals("com.example.app", installed.getStringExtra("package_name"));
    // Index 1, because the install broadcast from the first call still sits at index 0.
    Intent removed = receive(Intent.ACTION_PACKAGE_REMOVED).get(1);
    assertEquals(AppInstallationReceiver.ACTION_APP_UNINSTALLED, removed.getAction());
    assertEquals("com.example.app", removed.getStringExtra("package_name"));
    // A changed-package broadcast adds nothing, so the list keeps only the two earlier entries.
    assertEquals(2, receive(Intent.ACTION_PACKAGE_CHANGED).size());
  }
}
