package com.ixrenia.colorlauncher;

import android.graphics.Color;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Robolectric is the device. Installs a handful of apps, starts HomeActivity
 * through the manifest and prints its grid row by row: each cell's first letters or utility type,
 * and the colour that orders it. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

  @Test
  public void start() {
    HomeActivityTest.install("com.example.mail", "Mail", Color.RED);
    HomeActivityTest.install("com.example.maps", "Maps", 0xFF00A000);
    HomeActivityTest.install("com.example.music", "Music", 0xFFFF8000);
    HomeActivityTest.install("com.example.notes", "Notes", 0xFFFF8000);
    HomeActivityTest.install("com.example.weather", "Weather", Color.BLUE);
    HomeActivityTest.install("com.example.clock", "Clock", Color.DKGRAY);
    HomeActivityTest.install("com.android.dialer", "Phone", 0xFF00A000);
    HomeActivityTest.install("com.motorola.camera", "Camera", Color.BLUE);
    GridView grid = Robolectric.buildActivity(HomeActivity.class).setup().get()
        .findViewById(R.id.apps_grid);
    HomeActivityTest.settle();

    StringBuilder screen = new StringBuilder();
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      AppDetail app = (AppDetail) grid.getAdapter().getItem(i);
      String cell = app.is(AppDetail.TYPE_BLANK) ? "." : app.displayLabel.toString();
      if (app.is(AppDetail.TYPE_DEFAULT)) {
        cell = cell.substring(0, Math.min(2, cell.length())) + String.format(" #%06X",
            HomeApp.get().getSwatchRgb(app.packageName) & 0xFFFFFF);
      }
      screen.append(String.format("%-22s", cell));
      if ((i + 1) % grid.getNumColumns() == 0) screen.append('\n');
    }
    System.out.println(screen);
  }
}
