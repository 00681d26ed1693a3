/*
 * Holds application-wide state for the launcher, reachable through the static instance that get()
 * returns. Settings are kept in preferences under fixed prefixes plus a package name: launch
 * counts, swatch colors, hidden flags and shown messages. It also tracks the current cell size and
 * color offset, and an in-memory set of recently installed packages that ends with the process.
 * The cell size index selects both a dimension resource and the number of filler rows above the
 * apps.
 */
package com.ixrenia.colorlauncher;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.ColorInt;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class HomeApp extends Application {

  public static final String PREFS_NAME = "launcherPrefsFile";
  public static final String PREF_CELL_SIZE = "size";
  public static final String PREF_COLOR_OFFSET = "coloroffset";
  public static final String PREF_MESSAGE_SHOWN_PREFIX = "message_shown_";
  public static final String PREF_LAUNCH_COUNT_PREFIX = "launch_count_";
  public static final String PREF_SWATCH_PREFIX = "color_";
  public static final String PREF_HIDE_PREFIX = "hide_";

  public static final int FREQUENT_APP_THRESHOLD = 2;

  /**
   * Set from the notification listener check at startup, and switched on by HomeActivity once
   * access is granted.
   */
  public boolean hasNotificationsAccess = false;
  private int mColorOffset;
  private static int[] CELL_SIZES_DIMEN_ID = {
      R.dimen.cell_size,
      R.dimen.cell_size_medium,
      R.dimen.cell_size_large,
  };
  private static final int PRECEDING_FILLER_ROWS = 6;
  private static final int FOLLOWING_FILLER_ROWS = 3;

  private SharedPreferences mSettings;
  private int mCurrentCellSizeIndex;
  /**
   * Pixel sizes per index, loaded lazily; 0 marks an entry not yet read from resources.
   */
  private float[] mCachedCellSizesPx = new float[CELL_SIZES_DIMEN_ID.length];
  private static HomeApp sApplication;
  private Map<CharSequence, Long> mRecentlyInstalledWithTimestamp;
  private Tracker mTracker;

  public HomeApp() {
    // Set in the constructor so get() returns the instance as soon as the platform creates the
    // application.
    sApplication = this;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    mCurrentCellSizeIndex = mSettings.getInt(PREF_CELL_SIZE, 0);
    mColorOffset = mSettings.getInt(PREF_COLOR_OFFSET, 0);
    hasNotificationsAccess = NotificationListener.checkNotificationEnabled(this);
    mRecentlyInstalledWithTimestamp = new HashMap<>();
  }

  public static HomeApp get() {
    return sApplication;
  }

  /**
   * True until saveMessageShownPreference stores the flag for that app type; for example, type 3
   * uses the key "message_shown_3".
   */
  public boolean doShowMessage(int appType) {
    return !mSettings.getBoolean(PREF_MESSAGE_SHOWN_PREFIX + appType,
        false);
  }

  public void saveMessageShownPreference(int appType) {
    mSettings.edit()
        .putBoolean(PREF_MESSAGE_SHOWN_PREFIX + appType, true)
        .apply();
  }

  public int getLaunchCount(CharSequence packageName) {
    return mSettings.getInt(PREF_LAUNCH_COUNT_PREFIX + packageName.toString(), 0);
  }

  public void saveLaunchCount(CharSequence packageName, int count) {
    mSettings.edit().putInt(PREF_LAUNCH_COUNT_PREFIX + packageName.toString(), count).apply();
  }

  @ColorInt
  public int getSwatchRgb(CharSequence packageName) {
    return mSettings.getInt(PREF_SWATCH_PREFIX + packageName.toString(), ColorUtils.UNDEFINED_COLOR);
  }

  public void saveSwatchRgb(CharSequence packageName, @ColorInt int rgb) {
    mSettings.edit().putInt(PREF_SWATCH_PREFIX + packageName.toString(), rgb).apply();
  }

  public boolean isHidden(CharSequence packageName) {
    return mSettings.getBoolean(PREF_HIDE_PREFIX + packageName.toString(), false);
  }

  public void saveHiddenApp(CharSequence packageName, boolean isHidden) {
    mSettings.edit().putBoolean(PREF_HIDE_PREFIX + packageName.toString(), isHidden).apply();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public Drawable getDrawableResource(int id, Resources res) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Lollipop added the overload that takes a theme; passing null supplies no theme.
      return res.getDrawable(id, null);
    } else {
      return res.getDrawable(id);
    }
  }

  public void nextCellSize() {
    // Cycles through the three sizes and saves the index: 0 goes to 1, 1 to 2, and 2 back to 0.
    mCurrentCellSizeIndex = (mCurrentCellSizeIndex + 1) % CELL_SIZES_DIMEN_ID.length;
    mSettings.edit().putInt(PREF_CELL_SIZE, mCurrentCellSizeIndex).apply();
  }

  public float getCellSize(Resources res) {
    if (mCachedCellSizesPx[mCurrentCellSizeIndex] == 0) {
      mCachedCellSizesPx[mCurrentCellSizeIndex] = res.getDimension(CELL_SIZES_DIMEN_ID[mCurrentCellSizeIndex]);
    }
    return mCachedCellSizesPx[mCurrentCellSizeIndex];
  }

  public int getPrecedingFillerRows() {
    // Bigger cells get fewer rows above the apps: index 0 gives 6, 1 gives 4 and 2 gives 2.
    return PRECEDING_FILLER_ROWS - mCurrentCellSizeIndex * 2;
  }

  public int getFollowingFillerRows() {
    return FOLLOWING_FILLER_ROWS;
  }

  public void rotateColor(boolean reset) {
    if (!reset) {
      // Increments and wraps at 1000, so 999 becomes 0; reset sets 0, and both paths save the
      // result.
      mColorOffset = ++mColorOffset % 1000;
    } else {
      mColorOffset = 0;
    }
    mSettings.edit().putInt(PREF_COLOR_OFFSET, mColorOffset).apply();
  }

  public int getColorOffset() {
    return mColorOffset;
  }

  public void saveRecentlyInstalledApp(CharSequence packageName) {
    // Only apps without a color swatch should have the new icon. Color swatch == launched before.
    if (getSwatchRgb(packageName) == ColorUtils.UNDEFINED_COLOR) {
      mRecentlyInstalledWithTimestamp.put(packageName, SystemClock.elapsedRealtime());
    }
  }

  public void removeRecentlyInstalledApp(CharSequence packageName) {
    if (mRecentlyInstalledWithTimestamp.containsKey(packageName)) {
      mRecentlyInstalledWithTimestamp.remove(packageName);
    }
  }

  public boolean isRecentlyInstalled(CharSequence packageName) {
    return mRecentlyInstalledWithTimestamp.containsKey(packageName);
  }

  /**
   * Synchronized so concurrent callers share one tracker, created lazily from the global_tracker
   * configuration.
   */
  public synchronized Tracker getDefaultTracker() {
    if (mTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      mTracker = analytics.newTracker(R.xml.global_tracker);
    }
    return mTracker;
  }
}
