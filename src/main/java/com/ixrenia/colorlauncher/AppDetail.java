/*
 * Describes one grid cell: either a launchable app or a special tile (blank filler, trash, reset,
 * camera, search, dialer, and others), chosen by an int type code. The constructor fills the
 * package name, label and icon from that code. Camera, search and dialer tiles copy static package
 * names that updateSystemPackageNames learns as apps are registered, so those names must be known
 * before such tiles are built. Public mutable flags carry per-cell UI state such as highlight,
 * notification, hidden and search match.
 */
package com.ixrenia.colorlauncher;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppDetail {

    /**
     * These codes select the constructor's switch cases; TYPE_BLANK and any code without its own
     * case fall into the default branch.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_BLANK = 1;
    public static final int TYPE_TRASH = 2;
    public static final int TYPE_RESET = 3;
    public static final int TYPE_NOTIFICATIONS_ACCESS = 4;
    public static final int TYPE_CAMERA = 5;
    public static final int TYPE_SEARCH = 6;
    public static final int TYPE_DIALER = 7;
    public static final int TYPE_RESIZE = 8;
    public static final int TYPE_ROTATE = 9;
    public static final int TYPE_HOME = 10;
    /**
     * Candidates are matched by exact equality in updateSystemPackageNames; if several are
     * registered, the last one passed in is kept.
     */
    private static final CharSequence[] CAMERA_APPS = {
            "com.google.android.GoogleCamera",
            "com.motorola.camera",
            "com.htc.camera2",
            "com.asus.camera",
            "com.sonyericsson.android.camera",
            "com.asus.camera",
            "com.cyngn.cameranext",
            "com.eostek.asuszenflash",
            "com.magix.camera_mx",
            "vStudio.Android.Camera360"
    };
    private static final CharSequence[] SEARCH_APPS = {
            "com.google.android.googlequicksearchbox"
    };
    private static final CharSequence[] DIALER_APPS = {
            "com.google.android.dialer",
            "com.android.dialer"
    };

    /**
     * These stay null until a matching package is passed to updateSystemPackageNames;
     * AppsModel.addUtilityApps adds the related tile only when the name is non-null.
     */
    public static CharSequence sCameraPackageName;
    public static CharSequence sSearchPackageName;
    public static CharSequence sDialerPackageName;
    /**
     * Blank tiles all use this name, and AppsModel seeds its swatch map with it so blank tiles
     * resolve to the default swatch.
     */
    public static CharSequence BLANK_NAME = "BLANK";

    public Drawable icon;
    public CharSequence displayLabel;
    public CharSequence packageName;
    @AppType
    public int appType;

    public boolean isHighlighted = false;
    public boolean hasNotification = false;
    public boolean isLaunchApp = true;
    public boolean isNew = false;
    public boolean isHidden = false;
    public boolean doMatchSearch = false;

    public AppDetail(@AppType int appType, Resources res) {
        this.appType = appType;
        // Cleared first so that only TYPE_DEFAULT, through its case below, ends up launchable.
        isLaunchApp = false;
        switch (appType) {
            // There is no break here: TYPE_DEFAULT sets isLaunchApp and then falls into default,
            // so it also starts with the BLANK name and label and a null icon until those public
            // fields are assigned.
            case TYPE_DEFAULT:
                isLaunchApp = true;
            default:
                this.packageName = BLANK_NAME;
                this.displayLabel = "BLANK";
                break;
            case TYPE_TRASH:
                this.packageName = "TRASH";
                this.displayLabel = "TRASH";
                this.icon = HomeApp.get().getDrawableResource(R.drawable.ic_delete_white_24dp, res);
                break;
            case TYPE_RESET:
                this.packageName = "RESET";
                this.displayLabel = "RESET";
                this.icon = HomeApp.get().getDrawableResource(R.drawable.ic_format_color_reset_white_24dp, res);
                break;
            case TYPE_NOTIFICATIONS_ACCESS:
                this.packageName = "NOTIFICATIONS_ACCESS";
                this.displayLabel = "NOTIFICATIONS_ACCESS";
                this.icon = HomeApp.get().getDrawableResource(R.drawable.ic_announcement_white_24dp, res);
                break;
            case TYPE_CAMERA:
                // The static name is copied at construction, so a later change to
                // sCameraPackageName does not reach tiles already built.
                this.packageName = sCameraPackageName;
                this.displayLabel = "CAMERA";
                this.icon = HomeApp.get().getDrawableResource(R.drawable.ic_photo_camera_white_24dp, res);
                break;
            case TYPE_SEARCH:
                this.packageName = sSearchPackageName;
                this.displayLabel = "SEARCH";
                this.icon = HomeApp.get().getDrawableResource(R.drawable.ic_search_white_24dp, res);
                break;
            case TYPE_DIALER:
                this.packageName = sDialerPackageName;
                this.displayLabel = "DIALER";
                this.icon = HomeApp.get().getDrawableResource(R.drawable.ic_call_white_24dp, res);
                break;
            case TYPE_RESIZE:
                this.packageName = "RESIZE";
                this.displayLabel = "RESIZE";
                this.icon = HomeApp.get().getDrawableResource(R.drawable.ic_hdr_strong_white_24dp, res);
                break;
            case TYPE_ROTATE:
                this.packageName = "ROTATE";
                this.displayLabel = "ROTATE";
                this.icon = HomeApp.get().getDrawableResource(R.drawable.ic_gradient_white_24dp, res);
                break;
            case TYPE_HOME:
                this.packageName = "HOME";
                this.displayLabel = "HOME";
                this.icon = HomeApp.get().getDrawableResource(R.drawable.ic_home_white_24dp, res);
                break;
        }
    }

    public boolean is(@AppType int type) {
        return appType == type;
    }

    /**
     * Checks one name against all three lists. A name that matches none changes nothing.
     * AppsModel.addLaunchApp calls this once per added app, so after registration each static
     * holds the last matching package or stays null.
     */
    public static void updateSystemPackageNames(CharSequence packageName) {

        for (CharSequence pkgName : CAMERA_APPS) {
            // String.equals only returns true for another String with the same characters, so a
            // non-String CharSequence with equal text would not match.
            if (pkgName.equals(packageName)) {
                sCameraPackageName = packageName;
            }
        }

        for (CharSequence pkgName : SEARCH_APPS) {
            if (pkgName.equals(packageName)) {
                sSearchPackageName = packageName;
            }
        }

        for (CharSequence pkgName : DIALER_APPS) {
            if (pkgName.equals(packageName)) {
                sDialerPackageName = packageName;
            }
        }

    }

    /**
     * Source retention drops this annotation at compile time, so it is not visible at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppType {
    }

}
