/*
 * Drives AppsModel directly, without an activity, and checks the grid it lays out: blank filler
 * rows, then launch apps in colour order with hidden apps last, padding blanks, and a tail of
 * utility cells. It also checks removal by package name and case-insensitive search, where the
 * listener counts single-match reports. The static system-app package names on AppDetail are
 * cleared before each test because they persist between tests.
 */
package com.ixrenia.colorlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.graphics.Palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsModelTest {

  /**
   * Incremented by the listener each time the model reports exactly one search match.
   */
  private int mSingleMatches;
  private final AppsModel mModel = new AppsModel(new AppsModel.ModelListener() {
    @Override
    public void onAllSwatchProbed() {}

    @Override
    public void onFoundOneSearchMatch() {
      mSingleMatches++;
    }

    @Override
    public void onSearchModeChanged() {}
  }, HomeApp.get().getResources());

  @Before
  public void clearSystemApps() {
    AppDetail.sCameraPackageName = null;
    AppDetail.sSearchPackageName = null;
    AppDetail.sDialerPackageName = null;
  }

  /** Adds apps labelled with their colours, each probed, then arranges them in 4 columns. */
  private void addApps(String... labels) {
    int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF};
    mModel.setNumColumns(4);
    // Set to the number of labels, one for each saveSwatch call made in the second loop.
    mModel.setNumAppsToBeProbedForSwatch(labels.length);
    List<AppDetail> apps = new ArrayList<>();
    for (String label : labels) {
      AppDetail app = new AppDetail(AppDetail.TYPE_DEFAULT, HomeApp.get().getResources());
      app.displayLabel = label;
      app.packageName = "com.example." + label.toLowerCase();
      mModel.addLaunchApp(app);
      apps.add(app);
    }
    // Swatches are saved only after every app has been added, and colours are taken by index, so
    // the array supports at most five labels.
    for (int i = 0; i < apps.size(); i++) {
      mModel.saveSwatch(apps.get(i), new Palette.Swatch(colours[i], 1));
    }
  }

  private List<String> launchLabels() {
    List<String> labels = new ArrayList<>();
    for (AppDetail app : mModel.getList()) {
      if (app.is(AppDetail.TYPE_DEFAULT)) labels.add(app.displayLabel.toString());
    }
    return labels;
  }

  @Test
  public void fillersPadTheLastRowAndUtilityCellsTakeTheTail() {
    // Set on the shared HomeApp before the apps are added; the tail asserted below then holds no
    // notifications-access cell.
    HomeApp.get().hasNotificationsAccess = true;
    addApps("Red", "Green", "Blue");
    int first = mModel.getFirstLaunchAppPos();
    // 24 is 4 columns times 6 filler rows ahead of the first app.
    assertEquals(4 * 6, first);
    assertEquals("Red", mModel.get(first).displayLabel);
    // first + 3 is the fourth cell of the app row, which is padding because there are only three
    // apps.
    assertTrue(mModel.get(first + 3).is(AppDetail.TYPE_BLANK));
    // 24 + 3 apps + 1 padding + 3 rows of 4, whose last 5 are the utility cells.
    assertEquals(40, mModel.size());
    int[] tail = {AppDetail.TYPE_HOME, AppDetail.TYPE_RESET, AppDetail.TYPE_ROTATE,
        AppDetail.TYPE_RESIZE, AppDetail.TYPE_TRASH};
    // Positions 35 to 39 are the last five of the 40 cells, and 34 is the padding blank just
    // before them.
    for (int i = 0; i < tail.length; i++) assertEquals(tail[i], mModel.get(35 + i).appType);
    assertTrue(mModel.get(34).is(AppDetail.TYPE_BLANK));

    mModel.clear();
    addApps("Red", "Green", "Blue", "Yellow");
    // Four apps fill their row exactly, so the padding is four cells rather than none: 24 + 4 + 4
    // + 12 = 44.
    assertEquals(24 + 4 + 4 + 12, mModel.size());  // A full last row gets a blank row.
  }

  @Test
  public void hiddenAppsStayLastAndTheColourOffsetRotatesOnlyVisibleApps() {
    addApps("Red", "Green", "Blue", "Yellow", "Cyan");
    mModel.toggleHide(mModel.getApp("com.example.green"));
    // Visible apps follow hue order (red, yellow, cyan, blue), and Green, now hidden, moves to the
    // end.
    assertEquals(Arrays.asList("Red", "Yellow", "Cyan", "Blue", "Green"), launchLabels());

    HomeApp.get().rotateColor(false);
    HomeApp.get().rotateColor(false);
    mModel.arrangeApps();
    // Two forward rotations shift the four visible apps by two places, so Red, Yellow, Cyan, Blue
    // becomes Cyan, Blue, Red, Yellow, and hidden Green stays last.
    assertEquals(Arrays.asList("Cyan", "Blue", "Red", "Yellow", "Green"), launchLabels());
    HomeApp.get().rotateColor(true);
    mModel.arrangeApps();
    // From an offset of two, a single step either way would leave four apps shifted by one, so
    // getting the original order back means rotateColor(true) resets the offset here.
    assertEquals(Arrays.asList("Red", "Yellow", "Cyan", "Blue", "Green"), launchLabels());
  }

  @Test
  public void removeDropsOnlyThatApp() {
    addApps("Red", "Green");
    mModel.remove("com.example.unknown");
    assertEquals(Arrays.asList("Red", "Green"), launchLabels());
    mModel.remove("com.example.red");
    assertEquals(Arrays.asList("Green"), launchLabels());
    assertNull(mModel.getApp("com.example.red"));
  }

  @Test
  public void searchMatchesLabelsCaseInsensitivelyAndKeepsOnlyASingleMatch() {
    addApps("Red", "Green", "Blue");
    // "E" occurs in Red, Green and Blue, so there is no single match and the counter stays at 0.
    mModel.setSearchText("E");
    assertNull(mModel.getOnlyMatch());
    assertEquals(0, mSingleMatches);
    assertTrue(mModel.getApp("com.example.blue").doMatchSearch);

    // "gR" matches only Green, regardless of case, so the model reports it once and its grid
    // position leads back to the same object.
    mModel.setSearchText("gR");
    AppDetail green = mModel.getApp("com.example.green");
    assertSame(green, mModel.getOnlyMatch());
    assertSame(green, mModel.get(mModel.getOnlyMatchPosition()));
    assertEquals(1, mSingleMatches);
    assertFalse(mModel.getApp("com.example.red").doMatchSearch);

    // Empty text clears the single match and marks every app as matching again.
    mModel.setSearchText("");
    assertNull(mModel.getOnlyMatch());
    assertTrue(mModel.getApp("com.example.red").doMatchSearch);
  }
}
