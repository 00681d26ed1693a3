/*
 * Runs the launcher's home screen. It lists the launchable activities from the package manager and
 * gives each app a color swatch, either one saved in preferences or one derived from its icon with
 * Palette. The apps are shown in a color grid whose data lives in AppsModel. Input from the switch
 * button, the search field and the back key, along with callbacks from the grid, adapter, model
 * and broadcast receiver, changes the model and then calls notifyDataSetChanged on the adapter to
 * redraw. The column count is only known once the grid reports it is ready, so onGridUpdated lays
 * the apps out again at that point. Install, uninstall and notification broadcasts arrive through
 * ServiceIntentReceiver, which onCreate registers and onDestroy unregisters.
 */
package com.ixrenia.colorlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.graphics.Palette;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class HomeActivity extends Activity
    implements ColorGridView.GridReadyListener,
        ColorGridAdapter.LaunchListener,
        AppsModel.ModelListener,
        ServiceIntentReceiver.IntentHandler {

  /**
   * Wait between focusing the search input and asking the input method to show the keyboard.
   */
  private static final int DELAY_TO_SHOW_KEYBOARD_MS = 100;

  private ColorGridAdapter mAdapter;
  private ColorGridView mGrid;
  private ServiceIntentReceiver mReceiver;
  private IntentFilter mReceiverFilter;
  private View mSwitchBtn;
  private View mSearchView;
  private View mSearchClose;
  private EditText mSearchInput;
  private AppsModel mModel;
  private PackageManager mPackageManager;
  private Handler mHandler;
  private static final int REQUEST_UNINSTALL_APP = 1;
  private static final int REQUEST_NOTIFICATION_ACCESS = 2;
  /**
   * Package name of the app whose uninstall was last requested; onActivityResult uses it to drop
   * that app from the model when the uninstaller reports RESULT_OK.
   */
  private String mAppToBeRemoved = "";
  private Tracker mTracker;
  /**
   * One-shot guard so the column sync and first scroll in onGridUpdated run only for the grid's
   * first report.
   */
  private boolean mGridUpdated = false;

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPackageManager = getPackageManager();
    mHandler = new Handler();
    setContentView(R.layout.activity_home);

    mGrid = findViewById(R.id.apps_grid);
    // Column width comes from the cell size chosen in HomeApp, so a new size takes effect only
    // when onCreate runs again, as resizeIcons arranges.
    mGrid.setColumnWidth((int) HomeApp.get().getCellSize(getResources()));
    mGrid.setGridReadyListener(this);

    // With no model yet, this builds one and fills it from the package manager; an existing model
    // is only laid out again for the grid's current column count.
    if (mModel == null) {
      mModel = new AppsModel(this, getResources());
      loadApps();
    } else {
      mModel.setNumColumns(mGrid.getNumColumns());
      mModel.arrangeApps();
    }
    mTracker = ((HomeApp) getApplication()).getDefaultTracker();
    // The activity is passed as the adapter's LaunchListener, so actions on cells come back to
    // launchApp, removeApp and the other listener methods below.
    mAdapter = new ColorGridAdapter(this, mModel, this, mTracker);
    mGrid.setAdapter(mAdapter);

    mReceiver = new ServiceIntentReceiver(this);
    mReceiverFilter = new IntentFilter();
    mReceiverFilter.addAction(NotificationListener.ACTION_NOTIFICATION_CHANGED);
    mReceiverFilter.addAction(AppInstallationReceiver.ACTION_APP_INSTALLED);
    mReceiverFilter.addAction(AppInstallationReceiver.ACTION_APP_UNINSTALLED);
    // Registered once for the activity's life: onDestroy unregisters it.
    registerReceiver(mReceiver, mReceiverFilter, ServiceIntentReceiver.PERMISSION, null);

    mSwitchBtn = findViewById(R.id.switch_mode_btn);
    mSearchInput = findViewById(R.id.search_input);
    mSearchClose = findViewById(R.id.search_close_btn);
    mSearchView = findViewById(R.id.search_view);

    addViewListeners();
  }

  /**
   * Queries every activity that handles MAIN with the LAUNCHER category and skips this launcher's
   * own package. For each remaining entry it adds one AppDetail to the model, with its label, its
   * icon, the hidden flag from preferences and a new flag for recently installed packages.
   */
  private void loadApps() {
    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> availableActivities = mPackageManager.queryIntentActivities(mainIntent, 0);

    // The expected swatch total is one less than the query result, matching the single entry for
    // this launcher's package that the loop skips; for example, 40 resolved activities means 39
    // swatches are expected.
    mModel.setNumAppsToBeProbedForSwatch(availableActivities.size() - 1);

    for (ResolveInfo info : availableActivities) {
      if (info.activityInfo.packageName.equals(getApplication().getPackageName())) continue;

      final AppDetail app = new AppDetail(AppDetail.TYPE_DEFAULT, getResources());
      app.displayLabel = info.loadLabel(mPackageManager);
      app.packageName = info.activityInfo.packageName;
      app.icon = info.activityInfo.loadIcon(mPackageManager);
      app.isHidden = HomeApp.get().isHidden(app.packageName);

      if (HomeApp.get().isRecentlyInstalled(app.packageName)) {
        app.isNew = true;
      }
      mModel.addLaunchApp(app);
      // A stored color skips icon analysis and is wrapped as a swatch with a population of 0; only
      // packages without a stored color get probed.
      int savedRgb = HomeApp.get().getSwatchRgb(app.packageName);
      if (savedRgb != ColorUtils.UNDEFINED_COLOR) {
        mModel.saveSwatch(app, new Palette.Swatch(savedRgb, 0));
      } else {
        probeAppSwatch(app);
      }
    }
  }

  /**
   * Draws the icon into a bitmap and lets Palette generate asynchronously. The listener saves the
   * first non-null of vibrant, dark vibrant and muted, or AppsModel.DEFAULT_SWATCH when the icon
   * yields none, so each probed app ends up with a swatch.
   */
  private void probeAppSwatch(final AppDetail app) {
    Bitmap bitmap = ColorUtils.drawableToBitmap(app.icon);
    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
      @Override
      public void onGenerated(Palette colourPalette) {
        Palette.Swatch darkVibrantSwatch = colourPalette.getDarkVibrantSwatch();
        Palette.Swatch brightVibrantSwatch = colourPalette.getVibrantSwatch();
        Palette.Swatch mutedSwatch = colourPalette.getMutedSwatch();

        Palette.Swatch swatchToBeSaved = brightVibrantSwatch != null ? brightVibrantSwatch :
            (darkVibrantSwatch != null ? darkVibrantSwatch : mutedSwatch);  // Brightest color.

        if (swatchToBeSaved != null) {
          mModel.saveSwatch(app, swatchToBeSaved);
        } else {
          mModel.saveSwatch(app, AppsModel.DEFAULT_SWATCH);
        }
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws the cells on return to the home screen, picking up flags such as hasNotification and
    // isNew that launchApp cleared after starting another app.
    mAdapter.notifyDataSetChanged();
    mTracker.setScreenName("Home");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(mReceiver);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode) {
      case REQUEST_UNINSTALL_APP:
        // Only a confirmed uninstall removes the app; a cancelled dialog leaves the model
        // unchanged.
        if (resultCode == RESULT_OK && mAppToBeRemoved != null) {
          mModel.remove(mAppToBeRemoved);
          mAdapter.notifyDataSetChanged();
        }
        break;

      case REQUEST_NOTIFICATION_ACCESS:
        // Acts only on a change from no access to granted access, setting the shared flag in
        // HomeApp before laying the apps out again.
        if (!HomeApp.get().hasNotificationsAccess &&
            NotificationListener.checkNotificationEnabled(this)) {
          HomeApp.get().hasNotificationsAccess = true;
          mModel.arrangeApps();
          mAdapter.notifyDataSetChanged();
        }
    }
  }

  private void addViewListeners() {
    mSwitchBtn.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // Outside remove mode, pressing the button turns periodic mode on and releasing it turns
        // periodic mode off, and returning false leaves the touch unconsumed. In remove mode, a
        // press exits both modes and consumes the event.
        if (!mModel.isRemoveModeEnabled()) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mModel.setPeriodicModeEnabled(true);
            mAdapter.notifyDataSetChanged();
          } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mModel.setPeriodicModeEnabled(false);
            mAdapter.notifyDataSetChanged();
          }
          return false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
          mModel.setRemoveModeEnabled(false);
          mModel.setPeriodicModeEnabled(false);
          mAdapter.notifyDataSetChanged();
          return true;
        }
        return false;
      }
    });
    mSearchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable editable) {
        // The match is read before the new text is applied, so the grid is redrawn unless the
        // single match stays the same app. For example, a longer query that keeps the same lone
        // match skips the refresh, while going from no match to one, or from one app to another,
        // refreshes.
        AppDetail oldOnlyMatch = mModel.getOnlyMatch();
        mModel.setSearchText(editable.toString());
        if (oldOnlyMatch == null || oldOnlyMatch != mModel.getOnlyMatch()) {
          mAdapter.notifyDataSetChanged();
        }
      }
    });
    mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any editor action, such as the keyboard's enter key, launches an app only when the
        // search has narrowed to exactly one match; the action is consumed either way.
        if (mModel.getOnlyMatch() != null) {
          launchApp(mModel.getOnlyMatch());
        }
        return true;
      }
    });
    mSearchClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mModel.setSearchModeEnabled(false);
        mAdapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * On entering search mode, this clears the old query, focuses the field and shows the keyboard
   * after DELAY_TO_SHOW_KEYBOARD_MS. On leaving, it hides the search bar and dismisses the
   * keyboard for the input's window.
   */
  @Override
  public void onSearchModeChanged() {
    if (mModel.isSearchModeEnabled()) {
      mSearchView.setVisibility(View.VISIBLE);
      mSearchInput.setText("");
      mSearchInput.requestFocus();
      // Show the keyboard after a short delay.
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(mSearchInput, InputMethodManager.SHOW_IMPLICIT);
        }
      }, DELAY_TO_SHOW_KEYBOARD_MS);
    } else {
      mSearchView.setVisibility(View.GONE);
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
    }
  }

  /**
   * Handled once, on the grid's first report: now that the grid knows its column count, the model
   * and adapter are laid out for it, and the grid is hidden while a posted task scrolls it.
   */
  @Override
  public void onGridUpdated(final boolean dueToWindowFocus) {
    if (!mGridUpdated) {  // Only handled once.
      mGridUpdated = true;

      mModel.setNumColumns(mGrid.getNumColumns());
      mModel.arrangeApps();
      mAdapter.setNumColumns(mGrid.getNumColumns());

      mAdapter.notifyDataSetChanged();
      mGrid.setVisibility(View.INVISIBLE);
      // Posted to the main looper, so it runs after this callback returns. When focus triggered
      // the report, the grid jumps to the first launch app. Otherwise it offsets item 0 by minus
      // the grid height on Lollipop and later, or selects the last item on earlier versions, and
      // then becomes visible.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          if (dueToWindowFocus) {
            mGrid.setSelection(mModel.getFirstLaunchAppPos());
          } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              mGrid.setSelectionFromTop(0, -mGrid.getHeight());
            } else {
              mGrid.setSelection(mModel.size() - 1);
            }

            mGrid.setVisibility(View.VISIBLE);
          }
        }
      });
    }
  }

  @Override
  public void launchApp(final AppDetail app) {
    Intent i = mPackageManager.getLaunchIntentForPackage(app.packageName.toString());
    if (i == null) {  // App no longer exist.
      mModel.remove(app.packageName.toString());
      mAdapter.notifyDataSetChanged();
    } else {
      startActivity(i);
      // After the start, a posted task clears the notification and new flags, forgets the
      // recent-install mark, un-hides a hidden app through the model and leaves search mode.
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          app.hasNotification = false;
          app.isNew = false;
          HomeApp.get().removeRecentlyInstalledApp(app.packageName);

          if (app.isHidden) {
            mModel.toggleHide(app);
          }
          if (mModel.isSearchModeEnabled()) {
            mModel.setSearchModeEnabled(false);
          }
        }
      });
    }
  }

  @Override
  public void removeApp(final AppDetail app) {
    // Uninstalling goes through the system dialog. EXTRA_RETURN_RESULT asks it to report back, so
    // onActivityResult can tell a completed uninstall from a cancelled one under
    // REQUEST_UNINSTALL_APP.
    Uri packageUri = Uri.fromParts("package", String.valueOf(app.packageName), null);
    Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
    uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
    mAppToBeRemoved = String.valueOf(app.packageName);
    startActivityForResult(uninstallIntent, REQUEST_UNINSTALL_APP);
  }

  @Override
  public void launchSettings(Intent settingsIntent) {
    // Results from settings are routed to the notification-access branch of onActivityResult,
    // which checks access again on return.
    startActivityForResult(settingsIntent, REQUEST_NOTIFICATION_ACCESS);
  }

  @Override
  public void resizeIcons() {
    // Advances to the next stored cell size, then recreates the activity from its own intent so
    // that onCreate sets the new column width and builds the grid again.
    HomeApp.get().nextCellSize();

    mTracker.send(new HitBuilders.EventBuilder()
        .setCategory("Action")
        .setAction("Resize")
        .build());

    Intent intent = getIntent();
    finish();
    startActivity(intent);
  }

  @Override
  public void rotateIcons(boolean reset) {
    // Shifts or resets the shared color offset, then lays out and redraws the apps.
    HomeApp.get().rotateColor(reset);
    mModel.arrangeApps();
    mAdapter.notifyDataSetChanged();

    mTracker.send(new HitBuilders.EventBuilder()
        .setCategory("Action")
        .setAction("Rotate")
        .build());
  }

  @Override
  public void launchStore() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Opens this app's own details page through a market URI.
    intent.setData(Uri.parse("market://details?id=" + HomeApp.get().getPackageName()));
    startActivity(intent);
  }

  @Override
  public void onAllSwatchProbed() {
    // The null check covers calls made before onCreate assigns mAdapter.
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onFoundOneSearchMatch() {
    // Scrolls only when the search has narrowed to a single app, and then to that app's position.
    if (mModel.getOnlyMatch() != null) {
      mGrid.smoothScrollToPosition(mModel.getOnlyMatchPosition());
    }
  }

  @Override
  public void handleNotificationChanged(Intent intent) {
    String packageName = intent.getStringExtra(AppInstallationReceiver.EXTRA_PACKAGE_NAME);
    AppDetail app = mModel.getApp(packageName);
    if (app != null) {  // App won't be found if it's the launcher itself or removed apps.
      // A missing notification_removed extra counts as false, so the app is marked as having a
      // notification.
      if (intent.getBooleanExtra("notification_removed", false)) {
        app.hasNotification = false;
      } else {
        app.hasNotification = true;
      }
      if (mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void handleAppInstalled(Intent intent) {
    String packageName = intent.getStringExtra(AppInstallationReceiver.EXTRA_PACKAGE_NAME);
    // An install matters only for packages not yet in the model. The package is marked recently
    // installed, unless it already has a saved swatch, and the whole list is rebuilt from the
    // package manager, with swatches restored from preferences or probed again.
    if (mModel.getApp(packageName) == null) {
      HomeApp.get().saveRecentlyInstalledApp(packageName);
      mModel.clear();
      loadApps();
    }
  }

  @Override
  public void handleAppUninstalled(Intent intent) {
    String packageName = intent.getStringExtra(AppInstallationReceiver.EXTRA_PACKAGE_NAME);
    if (mModel.getApp(packageName) != null) {  // Don't bother reacting if not found.
      mModel.remove(packageName);
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onBackPressed() {
    // Back closes search when it is open and otherwise scrolls to the first launch app; super is
    // never called, so the activity is not finished.
    if (mModel.isSearchModeEnabled()) {
      mModel.setSearchModeEnabled(false);
    } else {
      mGrid.smoothScrollToPosition(mModel.getFirstLaunchAppPos());
    }
    mAdapter.notifyDataSetChanged();
  }
}
