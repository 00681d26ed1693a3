/*
 * Keeps the launcher grid's contents. mLaunchApps holds the real apps. arrangeApps rebuilds mApps,
 * the full cell list, from them: sorted launch apps, wrapped in blank filler rows, with the last
 * cells overwritten by utility tiles. Each package's swatch starts as DEFAULT_SWATCH and is
 * replaced through saveSwatch. When the count set by setNumAppsToBeProbedForSwatch reaches zero,
 * the grid is rearranged and the listener is told. setNumColumns must come before arrangeApps,
 * which otherwise only logs. The model also tracks launch counts, hidden flags, search matches and
 * a single mode state.
 */
package com.ixrenia.colorlauncher;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsModel {

    public static final Palette.Swatch DEFAULT_SWATCH = new Palette.Swatch(Color.GRAY, 0);

    private String TAG = getClass().getSimpleName();
    /**
     * -1 means unset; arrangeApps changes nothing until setNumColumns supplies a real count.
     */
    private int mNumColumns = -1;
    /**
     * This is what the grid shows, indexed by cell position; arrangeApps rebuilds it from
     * mLaunchApps.
     */
    private List<AppDetail> mApps;

    private List<AppDetail> mLaunchApps;
    private Map<CharSequence, Integer> mAppLaunchCount;
    /**
     * Set by setSearchText only when exactly one cell matches; otherwise null.
     */
    private AppDetail mOnlyMatch;
    private int mOnlyMatchPosition;
    private ModelListener mListener;
    private Resources mResources;

    /**
     * Only one mode is active at a time. Enabling one replaces any other, and disabling any of
     * them returns to STATE_DEFAULT even if a different mode was on.
     */
    @RunState
    private int currentState = STATE_DEFAULT;
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_REMOVE = 1;
    public static final int STATE_SEARCH = 2;
    public static final int STATE_PERIODIC = 3;

    private Map<CharSequence, Palette.Swatch> mAppToSwatch;
    /**
     * Countdown of swatches still expected; saveSwatch decrements it and rearranges only when it
     * hits exactly zero.
     */
    private int mNumAppsToBeProbedForSwatch;

    public AppsModel(ModelListener listener, Resources resources) {
        this.mApps = new ArrayList<>();
        this.mLaunchApps = new ArrayList<>();
        this.mAppLaunchCount = new HashMap<>();
        this.mAppToSwatch = new HashMap<>();
        // Blank tiles share BLANK_NAME, so seeding this key lets getSwatch return a swatch for
        // them.
        this.mAppToSwatch.put(AppDetail.BLANK_NAME, AppsModel.DEFAULT_SWATCH);
        this.mListener = listener;
        this.mResources = resources;
    }

    public void setNumColumns(int numColumns) {
        this.mNumColumns = numColumns;
    }

    public int size() {
        return mApps.size();
    }

    public void arrangeApps() {
        if (mNumColumns == -1) {
            Log.d(TAG, "Columns have not been determined.");
        } else {
            // Rebuilt from scratch each time, so new filler and utility tiles replace the old
            // ones, and flags set on the old tiles are lost.
            mApps.clear();
            sortLaunchAppsByColor();
            mApps.addAll(mLaunchApps);
            // Order matters: filler goes around the sorted apps first, then addUtilityApps
            // overwrites the final cells of that list.
            addFillerApps();
            addUtilityApps();
        }
    }

    public void clear() {
        this.mLaunchApps.clear();
        this.mApps.clear();
    }

    public void setNumAppsToBeProbedForSwatch(int numAppsToBeProbedForSwatch) {
        this.mNumAppsToBeProbedForSwatch = numAppsToBeProbedForSwatch;
    }

    /**
     * Also appends to mApps at once, so the app is visible before the next arrangeApps. Adding the
     * same package twice gives two entries, while its map entries are overwritten.
     */
    public void addLaunchApp(AppDetail appDetail) {
        mApps.add(appDetail);
        mLaunchApps.add(appDetail);
        mAppToSwatch.put(appDetail.packageName, DEFAULT_SWATCH);
        mAppLaunchCount.put(appDetail.packageName, HomeApp.get().getLaunchCount(appDetail.packageName));

        AppDetail.updateSystemPackageNames(appDetail.packageName);
    }

    /**
     * Every call decrements the countdown. The rearrangement runs once, when it reaches exactly 0;
     * later calls push it below zero without rearranging.
     */
    public void saveSwatch(final AppDetail appDetail, Palette.Swatch swatch) {
        mNumAppsToBeProbedForSwatch--;
        mAppToSwatch.put(appDetail.packageName, swatch);
        HomeApp.get().saveSwatchRgb(appDetail.packageName, swatch.getRgb());
        if (mNumAppsToBeProbedForSwatch == 0) {
            arrangeApps();
            mListener.onAllSwatchProbed();
        }
    }

    public AppDetail get(int position) {
        return mApps.get(position);
    }

    public boolean inBound(int position) {
        return (0 <= position && position < mApps.size());
    }

    /**
     * Preceding filler rows come first, so with 4 columns and 2 filler rows the first real app is
     * at index 8.
     */
    public int getFirstLaunchAppPos() {
        return mNumColumns * HomeApp.get().getPrecedingFillerRows();
    }

    public List<AppDetail> getList() {
        return mApps;
    }

    /**
     * Exchange sort: for each i, any later j whose swatch isPriorColor ranks ahead is swapped into
     * i, so position i ends with the earliest color. The third argument tells whether j's label is
     * shorter, which decides exact score ties.
     */
    public void sortLaunchAppsByColor() {
        // If 2 color blocks have same color, the one with shorter name will win.
        AppDetail buffer;
        for (int i = 0; i < mLaunchApps.size(); i++) {
            for (int j = i + 1; j < mLaunchApps.size(); j++) {
                if (ColorUtils.isPriorColor(mAppToSwatch.get(mLaunchApps.get(j).packageName),
                        mAppToSwatch.get(mLaunchApps.get(i).packageName),
                        mLaunchApps.get(j).displayLabel.length() < mLaunchApps.get(i).displayLabel.length())) {

                    buffer = mLaunchApps.get(i);
                    mLaunchApps.set(i, mLaunchApps.get(j));
                    mLaunchApps.set(j, buffer);
                }
            }
        }

        // Move hidden apps to the end of the sorted list.
        for (int i = mLaunchApps.size() - 1; i > 0; i--) {
            if (!mLaunchApps.get(i).isHidden) {
                for (int j = i - 1; j >= 0; j--) {
                    if (mLaunchApps.get(j).isHidden) {
                        mLaunchApps.add(i, mLaunchApps.remove(j));
                        break;
                    }
                }
            }
        }

        int numHiddenApps = 0;
        for (int i = 0; i < mLaunchApps.size(); i++) {
            if (mLaunchApps.get(i).isHidden) {
                numHiddenApps++;
            }
        }

        // Color offset.
        if (HomeApp.get().getColorOffset() != 0 && mLaunchApps.size() - numHiddenApps > 0) {
            int numVisibleApp = mLaunchApps.size() - numHiddenApps;
            AppDetail[] buffer2 = new AppDetail[mLaunchApps.size()];
            for (int i = 0; i < numVisibleApp; i++) {
                int destinationIdx = (i + HomeApp.get().getColorOffset() + numVisibleApp) %
                        numVisibleApp;
                buffer2[destinationIdx] = mLaunchApps.get(i);
            }
            for (int i = numVisibleApp; i < mLaunchApps.size(); i++) {
                buffer2[i] = mLaunchApps.get(i);
            }
            mLaunchApps.clear();
            mLaunchApps.addAll(Arrays.asList(buffer2));
        }
    }

    public void addFillerApps() {
        for (int i = 0; i < mNumColumns * HomeApp.get().getPrecedingFillerRows(); i++) {
            mApps.add(0, new AppDetail(AppDetail.TYPE_BLANK, mResources));
        }

        // Pads the last launch row, hidden apps included. 10 apps in 4 columns need 4 - 2 = 2
        // blanks, while 8 apps give 4 - 0 = 4, a full extra blank row.
        int numMissing = mNumColumns - mLaunchApps.size() % mNumColumns;
        for (int i = 0; i < numMissing; i++) {
            mApps.add(new AppDetail(AppDetail.TYPE_BLANK, mResources));
        }

        for (int i = 0; i < mNumColumns * HomeApp.get().getFollowingFillerRows(); i++) {
            mApps.add(new AppDetail(AppDetail.TYPE_BLANK, mResources));
        }
    }

    /**
     * Utility tiles replace the final cells of mApps in the order built here, with trash last.
     * Dialer, camera and search appear only if their package was seen, and the notifications tile
     * only while access is missing.
     */
    public void addUtilityApps() {
        List<AppDetail> utilityApps = new ArrayList<>();
        if (AppDetail.sDialerPackageName != null) {
            utilityApps.add(new AppDetail(AppDetail.TYPE_DIALER, mResources));
        }
        if (AppDetail.sCameraPackageName != null) {
            utilityApps.add(new AppDetail(AppDetail.TYPE_CAMERA, mResources));
        }
        if (AppDetail.sSearchPackageName != null) {
            utilityApps.add(new AppDetail(AppDetail.TYPE_SEARCH, mResources));
        }
        if (!HomeApp.get().hasNotificationsAccess) {
            utilityApps.add(new AppDetail(AppDetail.TYPE_NOTIFICATIONS_ACCESS, mResources));
        }
        utilityApps.add(new AppDetail(AppDetail.TYPE_HOME, mResources));
        utilityApps.add(new AppDetail(AppDetail.TYPE_RESET, mResources));
        utilityApps.add(new AppDetail(AppDetail.TYPE_ROTATE, mResources));
        utilityApps.add(new AppDetail(AppDetail.TYPE_RESIZE, mResources));
        utilityApps.add(new AppDetail(AppDetail.TYPE_TRASH, mResources));

        for (int i = 0; i < utilityApps.size(); i++) {
            mApps.set(mApps.size() - utilityApps.size() + i, utilityApps.get(i));
        }
    }

    /**
     * Unknown packages, and stored counts of zero or less, all read as 0.
     */
    public int getLaunchCount(CharSequence packageName) {
        return mAppLaunchCount.containsKey(packageName) &&
                mAppLaunchCount.get(packageName) > 0 ? mAppLaunchCount.get(packageName) : 0;
    }

    public void saveLaunchCount(CharSequence packageName, int launchCount) {
        // Stored under toString(), so a non-String CharSequence becomes a key equal to String
        // package names already in the map.
        mAppLaunchCount.put(packageName.toString(), launchCount);
        HomeApp.get().saveLaunchCount(packageName, launchCount);
    }

    public Palette.Swatch getSwatch(AppDetail appDetail) {
        return mAppToSwatch.containsKey(appDetail.packageName) ? mAppToSwatch.get(appDetail.packageName) : null;
    }

    /**
     * Removes only the first launch app with that name and then rearranges; when nothing matches,
     * mApps is untouched. Its swatch and launch-count entries stay in their maps.
     */
    public void remove(String packageName) {
        for (int i = 0; i < mLaunchApps.size(); i++) {
            if (mLaunchApps.get(i).packageName.equals(packageName)) {
                mLaunchApps.remove(i);
                arrangeApps();
                break;
            }
        }
    }

    /**
     * Searches every cell and returns the first match or null. After arrangeApps, launch apps come
     * before the utility tiles, so a camera, search or dialer package finds the real app rather
     * than its shortcut tile.
     */
    public AppDetail getApp(String packageName) {
        for (AppDetail app : mApps) {
            if (app.packageName.equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * The new flag is persisted before rearranging, and the sort then moves hidden apps behind the
     * visible ones.
     */
    public void toggleHide(AppDetail appDetail) {
        appDetail.isHidden = !appDetail.isHidden;
        HomeApp.get().saveHiddenApp(appDetail.packageName, appDetail.isHidden);
        arrangeApps();
    }

    /**
     * Sets doMatchSearch on every cell, filler and utility tiles included, by case-insensitive
     * substring match on the label; blank tiles are labelled BLANK, so a query like "bla" matches
     * them. Null or empty text marks all cells as matching. mOnlyMatch is cleared first so a stale
     * match never survives, and the listener fires only when exactly one cell matches.
     */
    public void setSearchText(String text) {
        mOnlyMatch = null;
        if (text == null || text.isEmpty()) {
            for (AppDetail app : mApps) {
                app.doMatchSearch = true;
            }
        } else {
            text = text.toLowerCase();
            int numFound = 0;
            AppDetail lastFound = null;
            int position = 0;
            for (int i = 0; i < mApps.size(); i++) {
                AppDetail app = mApps.get(i);
                if (app.displayLabel.toString().toLowerCase().contains(text)) {
                    numFound++;
                    app.doMatchSearch = true;
                    lastFound = app;
                    position = i;
                } else {
                    app.doMatchSearch = false;
                }
            }
            if (numFound == 1) {
                mOnlyMatch = lastFound;
                mOnlyMatchPosition = position;
                mListener.onFoundOneSearchMatch();
            }
        }
    }

    public boolean isRemoveModeEnabled() {
        return currentState == STATE_REMOVE;
    }

    public void setRemoveModeEnabled(boolean enabled) {
        currentState = enabled ? STATE_REMOVE : STATE_DEFAULT;
    }

    public boolean isPeriodicModeEnabled() {
        return currentState == STATE_PERIODIC;
    }

    public void setPeriodicModeEnabled(boolean enabled) {
        currentState = enabled ? STATE_PERIODIC : STATE_DEFAULT;
    }

    public boolean isSearchModeEnabled() {
        return currentState == STATE_SEARCH;
    }

    public void setSearchModeEnabled(boolean enabled) {
        currentState = enabled ? STATE_SEARCH : STATE_DEFAULT;
        mListener.onSearchModeChanged();
    }

    public AppDetail getOnlyMatch() {
        return mOnlyMatch;
    }

    public int getOnlyMatchPosition() {
        return mOnlyMatchPosition;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RunState {
    }

    public interface ModelListener {
        void onAllSwatchProbed();

        void onFoundOneSearchMatch();

        void onSearchModeChanged();
    }

}
