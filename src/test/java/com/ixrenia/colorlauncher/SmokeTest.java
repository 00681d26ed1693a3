package com.ixrenia.colorlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  static void install(String pkg, String label, int color) {
    ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    ActivityInfo ai = spm.addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
    ai.nonLocalizedLabel = label; ai.icon = 1;
    IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
    f.addCategory(Intent.CATEGORY_LAUNCHER);
    spm.addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), f);
    Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    spm.addDrawableResolution(pkg, 1, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), b));
  }

  @Test
  public void starts() throws Exception {
    install("com.a.red", "Red", Color.RED);
    install("com.a.blue", "Blue", Color.BLUE);
    install("com.android.dialer", "Phone", Color.GREEN);
    HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
    for (int i = 0; i < 300; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
    GridView g = a.findViewById(R.id.apps_grid);
    ListAdapter ad = g.getAdapter();
    System.out.println("cols " + g.getNumColumns() + " count " + ad.getCount() + " children " + g.getChildCount() + " first " + g.getFirstVisiblePosition() + " vis " + g.getVisibility());
    for (int i = 0; i < ad.getCount(); i++) {
      AppDetail d = (AppDetail) ad.getItem(i);
      System.out.print(d.displayLabel + "(" + Integer.toHexString(HomeApp.get().getSwatchRgb(d.packageName)) + ") ");
    }
  }
}
