/*
 * Exercises the launcher end to end through a HomeActivity built by Robolectric. Apps are
 * installed into the shadow package manager with solid-colour icons, the activity is started, and
 * the tests wait until every launcher app has a stored swatch colour. They then tap and long-press
 * grid cells, press dialog buttons and check the intents that were started. Cells are found by
 * label, scrolled into view when off screen and read back as views, and analytics hits are read
 * from the "Tracker" log tag. The six installed apps include the dialer, camera and search
 * packages, so those utility cells have apps to launch.
 */
package com.ixrenia.colorlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** The launcher's features, each through HomeActivity as Android starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  static final String RED = "com.example.red";
  static final String GREEN = "com.example.green";
  static final String BLUE = "com.example.blue";
  static final String DIALER = "com.android.dialer";
  static final String CAMERA = "com.motorola.camera";
  static final String SEARCH = "com.google.android.googlequicksearchbox";
  /** Colour order: the hue is shifted by 50, so red (0), orange (30), green, cyan, blue, purple. */
  static final List<String> COLOUR_ORDER =
      Arrays.asList("Red", "Phone", "Green", "Search", "Blue", "Camera");

  /**
   * Kept so a test can pause and resume the activity or rebuild it after a restart; start() and
   * the resize test assign it.
   */
  private ActivityController<HomeActivity> mController;
  private HomeActivity mActivity;
  /**
   * The app grid; every position lookup goes through its adapter rather than the model.
   */
  private GridView mGrid;

  @Before
  public void installApps() {
    // Static fields outlive a test.
    AppDetail.sCameraPackageName = null;
    AppDetail.sSearchPackageName = null;
    AppDetail.sDialerPackageName = null;
    // Each package gets a distinct colour, which fixes the colour order, and the labels are what
    // tests use to find cells.
    install(RED, "Red", Color.RED);
    install(DIALER, "Phone", 0xFFFF8000);
    install(GREEN, "Green", 0xFF00C000);
    install(SEARCH, "Search", 0xFF00C0C0);
    install(BLUE, "Blue", Color.BLUE);
    install(CAMERA, "Camera", 0xFF8000FF);
  }

  /**
   * Only the notification test pauses the static choreographer, and resuming it here keeps a later
   * test's layout and animations running.
   */
  @After
  public void resumeChoreographer() {
    ShadowChoreographer.setPaused(false);
  }

  /**
   * Registers the launcher activity pkg/pkg.Main with a label and icon resource 1, which resolves
   * to a 48 by 48 bitmap filled with one colour, so the palette probe finds that colour;
   * StartLauncher calls it too.
   */
  static void install(String pkg, String label, int color) {
    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    ComponentName main = new ComponentName(pkg, pkg + ".Main");
    ActivityInfo activity = pm.addActivityIfNotPresent(main);
    activity.nonLocalizedLabel = label;
    // Resource id 1 is the id that addDrawableResolution maps to the bitmap below.
    activity.icon = 1;
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(main, filter);
    Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
    icon.eraseColor(color);
    pm.addDrawableResolution(pkg, 1, new BitmapDrawable(null, icon));
  }

  /**
   * Removes both the activity and the package without telling the grid; tests then tap the cell or
   * deliver a package broadcast so the launcher reacts.
   */
  private static void uninstall(String pkg) {
    ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    pm.removeActivity(new ComponentName(pkg, pkg + ".Main"));
    pm.removePackage(pkg);
  }

  /**
   * setup() runs create, start and resume, and settle then waits for colour probing so the grid is
   * in its final order.
   */
  private void start() {
    mController = Robolectric.buildActivity(HomeActivity.class).setup();
    mActivity = mController.get();
    mGrid = mActivity.findViewById(R.id.apps_grid);
    settle();
  }

  /** Palette probes on a background thread and posts its result to the main looper. */
  static void settle() {
    // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper on each pass so
    // posted probe results land, and the final idle runs whatever the last result posted. If
    // probing never finishes, the loop just ends and the later assertions fail.
    for (int i = 0; i < 500 && !allProbed(); i++) {
      idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    idle();
  }

  /**
   * True once every launcher activity other than this launcher has a saved swatch colour;
   * UNDEFINED_COLOR marks an app not yet probed.
   */
  private static boolean allProbed() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    for (ResolveInfo info : HomeApp.get().getPackageManager().queryIntentActivities(main, 0)) {
      String pkg = info.activityInfo.packageName;
      if (!pkg.equals(HomeApp.get().getPackageName())
          && HomeApp.get().getSwatchRgb(pkg) == ColorUtils.UNDEFINED_COLOR) return false;
    }
    return true;
  }

  /**
   * Runs the main-looper tasks that are due now; delayed tasks need idleFor.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Reads cells through the adapter, so blanks and utility cells count as positions too.
   */
  private AppDetail item(int position) {
    return (AppDetail) mGrid.getAdapter().getItem(position);
  }

  /**
   * Returns the first position whose label matches, or -1; utility cells carry labels such as
   * "RESET" or "NOTIFICATIONS_ACCESS".
   */
  private int position(String label) {
    for (int i = 0; i < mGrid.getAdapter().getCount(); i++) {
      if (item(i).displayLabel.toString().equals(label)) return i;
    }
    return -1;
  }

  private List<String> launchLabels() {
    List<String> labels = new ArrayList<>();
    for (int i = 0; i < mGrid.getAdapter().getCount(); i++) {
      if (item(i).is(AppDetail.TYPE_DEFAULT)) {
        labels.add(item(i).displayLabel.toString());
      }
    }
    return labels;
  }

  /**
   * A GridView has child views only for visible positions, so an off-screen cell is first scrolled
   * to with setSelection, and the child index is its position minus the first visible one. The
   * test fails when the label is not in the grid.
   */
  private View cell(String label) {
    idle();
    int position = position(label);
    assertTrue(label + " in the grid", position >= 0);
    if (position < mGrid.getFirstVisiblePosition() || position > mGrid.getLastVisiblePosition()) {
      mGrid.setSelection(position);  // Scrolls it into view.
      idle();
    }
    return mGrid.getChildAt(position - mGrid.getFirstVisiblePosition());
  }

  private View icon(String label) {
    return cell(label).findViewById(R.id.item_app_icon);
  }

  private void tap(String label) {
    cell(label).performClick();
    idle();
  }

  private void longPress(String label) {
    cell(label).performLongClick();
    idle();
  }

  /**
   * Returns the most recently shown dialog, so it must be read right after the action that opened
   * it.
   */
  private AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private String dialogMessage() {
    return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
  }

  private void press(int button) {
    dialog().getButton(button).performClick();
    idle();
  }

  private Intent nextStarted() {
    return shadowOf(mActivity).getNextStartedActivity();
  }

  /**
   * Joins every message logged under "Tracker", so checks look for substrings across all hits of
   * the test.
   */
  private static String hits() {
    StringBuilder hits = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) hits.append(item.msg);
    return hits.toString();
  }

  /**
   * A cell counts as highlighted when its background is a GradientDrawable; the grey background of
   * remove mode is one too, as the switch-button test shows.
   */
  private boolean highlighted(String label) {
    return cell(label).getBackground() instanceof GradientDrawable;
  }

  @Test
  public void startShowsAppsAfterFillersAndUtilityCellsAtTheTail() {
    start();

    // The six apps appear in hue order, and the dialer and camera apps are listed as ordinary apps
    // as well.
    assertEquals(COLOUR_ORDER, launchLabels());
    int firstApp = mGrid.getNumColumns() * HomeApp.get().getPrecedingFillerRows();
    for (int i = 0; i < firstApp; i++) assertTrue(item(i).is(AppDetail.TYPE_BLANK));
    assertEquals("Red", item(firstApp).displayLabel);
    int count = mGrid.getAdapter().getCount();
    // Nine utility cells end the grid, including the notifications-access cell, because access has
    // not been granted in this test.
    int[] tail = {AppDetail.TYPE_DIALER, AppDetail.TYPE_CAMERA, AppDetail.TYPE_SEARCH,
        AppDetail.TYPE_NOTIFICATIONS_ACCESS, AppDetail.TYPE_HOME, AppDetail.TYPE_RESET,
        AppDetail.TYPE_ROTATE, AppDetail.TYPE_RESIZE, AppDetail.TYPE_TRASH};
    for (int i = 0; i < tail.length; i++) {
      AppDetail utility = item(count - tail.length + i);
      assertEquals(tail[i], utility.appType);
      assertNotNull(((android.widget.ImageView) icon(utility.displayLabel.toString())).getDrawable());
    }
    assertEquals(View.VISIBLE, mGrid.getVisibility());
    assertTrue(hits().contains("screen=Home {type=screenview}"));
  }

  @Test
  public void appsAreOrderedByProbedOrSavedColourWithHiddenAppsLast() {
    HomeApp.get().saveSwatchRgb(GREEN, 0xFFA000FF);  // Saved before: read back, not probed.
    HomeApp.get().saveHiddenApp(RED, true);
    start();

    // Red is hidden, so it goes last, and Green takes the saved purple, landing after Camera's
    // slightly bluer purple.
    assertEquals(Arrays.asList("Phone", "Search", "Blue", "Camera", "Green", "Red"), launchLabels());
    assertEquals(0xFFA000FF, HomeApp.get().getSwatchRgb(GREEN));
    assertEquals(0xFFF80000, HomeApp.get().getSwatchRgb(RED));  // Palette's quantized red.
    // Outside remove mode a hidden app keeps its cell but is drawn invisible.
    assertEquals(View.INVISIBLE, cell("Red").getVisibility());
  }

  @Test
  public void tappingAnAppLaunchesItCountsItAndDropsItOnceGone() {
    start();

    // The first tap launches Red and counts one launch, which alone leaves it unhighlighted.
    tap("Red");
    assertEquals(new ComponentName(RED, RED + ".Main"), nextStarted().getComponent());
    assertEquals(1, HomeApp.get().getLaunchCount(RED));
    assertFalse(highlighted("Red"));
    tap("Red");
    nextStarted();
    // The grid is refreshed on resume, and with two launches Red is now highlighted and its
    // letters are bold.
    mController.pause().resume();  // Coming back from the app.
    assertEquals(2, HomeApp.get().getLaunchCount(RED));
    assertTrue(highlighted("Red"));
    assertEquals(Typeface.BOLD,
        ((TextView) cell("Red").findViewById(R.id.item_app_letter)).getTypeface().getStyle());

    // Blue has left the package manager but is still in the grid; tapping it starts nothing and
    // removes its cell.
    uninstall(BLUE);
    tap("Blue");
    assertNull(nextStarted());
    assertFalse(launchLabels().contains("Blue"));
  }

  @Test
  public void longPressTogglesHighlightMergingCornersWithHighlightedNeighbours() {
    // A stored count of 3 makes Red highlighted from the start.
    HomeApp.get().saveLaunchCount(RED, 3);
    start();
    assertTrue(highlighted("Red"));

    // Phone follows Red in colour order, so it sits to Red's right and their highlights join.
    longPress("Phone");
    assertTrue(highlighted("Phone"));
    float[] corners = ((GradientDrawable) cell("Phone").getBackground()).getCornerRadii();
    assertEquals(0f, corners[0], 0f);  // Top left touches Red on its left.
    assertTrue(corners[2] > 0f);  // Top right touches no highlighted cell.
    assertTrue(hits().contains("action=Highlight"));

    // Long-pressing a highlighted app removes the highlight by setting its launch count to zero.
    longPress("Red");
    assertFalse(highlighted("Red"));
    assertEquals(0, HomeApp.get().getLaunchCount(RED));
    longPress("Phone");
    assertFalse(highlighted("Phone"));
  }

  @Test
  public void resetCellClearsHighlightsAfterItsHintIsConfirmed() {
    start();
    longPress("Red");
    longPress("Blue");

    // The first RESET tap shows a hint, and only the positive button clears the highlights.
    tap("RESET");
    assertEquals(mActivity.getString(R.string.reset_hint), dialogMessage());
    assertEquals(mActivity.getString(R.string.close),
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    press(DialogInterface.BUTTON_POSITIVE);
    assertFalse(highlighted("Red"));
    assertFalse(highlighted("Blue"));

    longPress("Red");
    // Once confirmed, the hint does not return: the second tap resets at once without opening a
    // dialog.
    int dialogs = ShadowDialog.getShownDialogs().size();
    tap("RESET");
    assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    assertFalse(highlighted("Red"));
    assertTrue(hits().contains("action=ResetColors"));
  }

  @Test
  public void rotateCellShiftsTheColourOrderAndLongPressResetsIt() {
    start();

    // Rotating by one moves the last app, Camera, to the front.
    tap("ROTATE");
    assertEquals(mActivity.getString(R.string.rotate_hint), dialogMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(Arrays.asList("Camera", "Red", "Phone", "Green", "Search", "Blue"), launchLabels());
    assertEquals(1, HomeApp.get().getColorOffset());
    assertTrue(hits().contains("action=Rotate"));

    // A long press offers a reset on the negative button, which stores the offset as 0 again.
    longPress("ROTATE");
    assertEquals(mActivity.getString(R.string.reset_position),
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    press(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(COLOUR_ORDER, launchLabels());
    assertEquals(0, mActivity.getSharedPreferences(HomeApp.PREFS_NAME, 0)
        .getInt(HomeApp.PREF_COLOR_OFFSET, -1));
  }

  @Test
  public void hintDialogsShowUntilConfirmed() {
    start();
    int dialogs = ShadowDialog.getShownDialogs().size();

    tap("ROTATE");
    press(DialogInterface.BUTTON_NEGATIVE);  // Close keeps the hint and does not rotate.
    assertEquals(COLOUR_ORDER, launchLabels());
    tap("ROTATE");
    press(DialogInterface.BUTTON_POSITIVE);
    tap("ROTATE");
    // Two dialogs were added, the closed hint and the confirmed one, and the third tap rotates
    // without asking, making the offset 2.
    assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
    assertEquals(2, HomeApp.get().getColorOffset());

    // The five trash taps add only two dialogs, and hiding Red before the last two taps marks the
    // trash hint as understood.
    tap("TRASH");
    tap("TRASH");
    tap("TRASH");
    longPress("Red");  // Hiding an app shows that remove mode is understood.
    tap("TRASH");
    tap("TRASH");
    assertEquals(dialogs + 4, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void resizeCellCyclesTheCellSizeAndRestartsTheScreen() {
    start();

    // Confirming moves the stored cell size from 0 to 1, then restarts the screen by finishing the
    // activity and starting a new HomeActivity.
    tap("RESIZE");
    assertEquals(mActivity.getString(R.string.resize_hint), dialogMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, mActivity.getSharedPreferences(HomeApp.PREFS_NAME, 0)
        .getInt(HomeApp.PREF_CELL_SIZE, 0));
    assertTrue(mActivity.isFinishing());
    Intent restart = nextStarted();
    assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
    assertTrue(hits().contains("action=Resize"));

    // Rebuilding the activity from the restart intent shows the new size: the column width equals
    // the medium cell dimension.
    mController = Robolectric.buildActivity(HomeActivity.class, restart).setup();
    mActivity = mController.get();
    mGrid = mActivity.findViewById(R.id.apps_grid);
    assertEquals((int) mActivity.getResources().getDimension(R.dimen.cell_size_medium),
        mGrid.getRequestedColumnWidth());
  }

  @Test
  public void removeModeUninstallsOnTapAndHidesOnLongPress() {
    start();

    // Closing the hint with the negative button still enters remove mode, where app cells turn a
    // dark grey with no saturation and value 0.2.
    tap("TRASH");
    assertEquals(mActivity.getString(R.string.trash_hint), dialogMessage());
    press(DialogInterface.BUTTON_NEGATIVE);
    GradientDrawable grey = (GradientDrawable) cell("Red").getBackground();
    assertEquals(Color.HSVToColor(new float[] {0f, 0f, 0.2f}), grey.getColor().getDefaultColor());

    tap("Red");
    // In remove mode, tapping an app starts an uninstall for a result, and an OK result removes
    // the app from the grid.
    Intent uninstall = shadowOf(mActivity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
    assertEquals(Uri.parse("package:" + RED), uninstall.getData());
    shadowOf(mActivity).receiveResult(uninstall, Activity.RESULT_OK, null);
    idle();
    assertFalse(launchLabels().contains("Red"));

    // In remove mode a long press hides the app but keeps it visible until remove mode is left
    // with another TRASH tap.
    longPress("Blue");
    assertTrue(HomeApp.get().isHidden(BLUE));
    assertEquals(View.VISIBLE, cell("Blue").getVisibility());
    tap("TRASH");
    assertEquals(View.INVISIBLE, cell("Blue").getVisibility());
  }

  /**
   * Dispatches a bare touch event with the given action to the switch button, then idles so the
   * grid redraws.
   */
  private void touchSwitch(int action) {
    View button = mActivity.findViewById(R.id.switch_mode_btn);
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    idle();
  }

  @Test
  public void holdingTheSwitchButtonShowsLettersAndLaunchCounts() {
    HomeApp.get().saveLaunchCount(RED, 1);
    start();
    TextView letters = cell("Red").findViewById(R.id.item_app_letter);
    assertEquals(View.GONE, letters.getVisibility());

    // While the button is held, cells show the label's first two letters and the launch count, and
    // releasing it hides them again.
    touchSwitch(MotionEvent.ACTION_DOWN);
    letters = cell("Red").findViewById(R.id.item_app_letter);
    TextView count = cell("Red").findViewById(R.id.item_app_count);
    assertEquals(View.VISIBLE, letters.getVisibility());
    assertEquals("Re", letters.getText().toString());
    assertEquals(View.VISIBLE, count.getVisibility());
    assertEquals("1", count.getText().toString());
    touchSwitch(MotionEvent.ACTION_UP);
    assertEquals(View.GONE, cell("Red").findViewById(R.id.item_app_letter).getVisibility());

    // In remove mode, holding the switch shows neither the grey background nor the letters.
    tap("TRASH");
    assertTrue(highlighted("Red"));  // Grey by usage.
    touchSwitch(MotionEvent.ACTION_DOWN);
    assertFalse(highlighted("Red"));
    assertEquals(View.GONE, cell("Red").findViewById(R.id.item_app_letter).getVisibility());
  }

  @Test
  public void searchFiltersAppsAndLaunchesTheSingleMatch() {
    start();
    View searchView = mActivity.findViewById(R.id.search_view);
    EditText input = mActivity.findViewById(R.id.search_input);

    // Tapping SEARCH opens the search view, and the keyboard appears only after the 100 ms idle
    // below.
    tap("SEARCH");
    assertEquals(View.VISIBLE, searchView.getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
        android.content.Context.INPUT_METHOD_SERVICE);
    assertTrue(shadowOf(imm).isSoftInputVisible());

    // "GRE" matches only Green, regardless of case: its icon plays the found animation, the other
    // icons hide, and the grid smooth-scrolls to it.
    input.setText("GRE");
    idle();
    assertEquals(View.INVISIBLE, icon("Red").getVisibility());
    assertEquals(View.VISIBLE, icon("Green").getVisibility());
    assertEquals(position("Green"), shadowOf(mGrid).getSmoothScrolledPosition());
    assertSame(AnimationUtils.getInstance().getFound(), icon("Green").getAnimation());

    // The keyboard's Go action launches the single match and closes search.
    input.onEditorAction(EditorInfo.IME_ACTION_GO);
    idle();
    assertEquals(new ComponentName(GREEN, GREEN + ".Main"), nextStarted().getComponent());
    assertEquals(View.GONE, searchView.getVisibility());

    tap("SEARCH");
    mActivity.findViewById(R.id.search_close_btn).performClick();
    assertEquals(View.GONE, searchView.getVisibility());
    assertEquals(View.VISIBLE, icon("Red").getVisibility());

    // Long-pressing SEARCH launches the search app itself.
    longPress("SEARCH");
    assertEquals(new ComponentName(SEARCH, SEARCH + ".Main"), nextStarted().getComponent());
  }

  @Test
  public void dialerAndCameraCellsLaunchTheirApps() {
    start();

    tap("DIALER");
    assertEquals(new ComponentName(DIALER, DIALER + ".Main"), nextStarted().getComponent());
    tap("CAMERA");
    assertEquals(new ComponentName(CAMERA, CAMERA + ".Main"), nextStarted().getComponent());
  }

  @Test
  public void homeCellOffersHomeSettingsAndTheStorePage() {
    start();

    // Tapping HOME offers the home settings, and a long press offers the store page on the
    // negative button.
    tap("HOME");
    assertEquals(mActivity.getString(R.string.go_to_home_settings), dialogMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(Settings.ACTION_HOME_SETTINGS, nextStarted().getAction());

    longPress("HOME");
    assertEquals(mActivity.getString(R.string.store),
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    press(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(Uri.parse("market://details?id=com.ixrenia.colorlauncher"),
        nextStarted().getData());
  }

  @Test
  public void notificationsAccessCellGoesAwayOnceAccessIsGranted() {
    start();

    // Tapping the cell explains the access and opens the listener settings for a result, and
    // coming back without access leaves the cell in place.
    tap("NOTIFICATIONS_ACCESS");
    assertEquals(mActivity.getString(R.string.notification_explains), dialogMessage());
    press(DialogInterface.BUTTON_POSITIVE);
    Intent settings = shadowOf(mActivity).getNextStartedActivityForResult().intent;
    assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());

    shadowOf(mActivity).receiveResult(settings, Activity.RESULT_CANCELED, null);
    idle();
    assertTrue(position("NOTIFICATIONS_ACCESS") >= 0);

    // Access is read from the secure setting, not from the result code: once the setting names the
    // listener, the same cancelled result removes the cell.
    Settings.Secure.putString(mActivity.getContentResolver(), "enabled_notification_listeners",
        new ComponentName(mActivity, NotificationListener.class).flattenToString());
    shadowOf(mActivity).receiveResult(settings, Activity.RESULT_CANCELED, null);
    idle();
    assertEquals(-1, position("NOTIFICATIONS_ACCESS"));
    assertTrue(position("HOME") >= 0);
  }

  /**
   * Builds a notification for pkg with id 1 and an empty Notification; the listener reads only its
   * package name.
   */
  private static StatusBarNotification notification(String pkg) {
    return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(),
        Process.myUserHandle(), null, 0);
  }

  @Test
  public void postedNotificationMakesItsAppJumpUntilRemoved() throws Exception {
    start();
    ShadowChoreographer.setPaused(true);  // The jump restarts itself at every end.
    NotificationListener listener = Robolectric.setupService(NotificationListener.class);

    // The listener's broadcast reaches the activity and starts Green's jump animation, while the
    // other icons stay still.
    listener.onNotificationPosted(notification(GREEN));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertSame(AnimationUtils.getInstance().getJump(), icon("Green").getAnimation());
    assertNull(icon("Red").getAnimation());

    listener.onNotificationRemoved(notification(GREEN));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertNull(icon("Green").getAnimation());

    // Another app, which lacks this app's permission, sends the same broadcast: it is not taken.
    mActivity.createPackageContext(RED, 0).sendBroadcast(
        new Intent(NotificationListener.ACTION_NOTIFICATION_CHANGED).putExtra("package_name", RED));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertNull(icon("Red").getAnimation());
  }

  /**
   * Calls onReceive directly on each registered AppInstallationReceiver instead of broadcasting,
   * with the package in a package: URI as in system package broadcasts.
   */
  private void deliverPackageBroadcast(String action, String pkg) {
    Intent intent = new Intent(action, Uri.parse("package:" + pkg));
    for (ShadowApplication.Wrapper wrapper :
        shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
      BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
      if (receiver instanceof AppInstallationReceiver) {
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
      }
    }
    idle();
  }

  @Test
  public void installedAppAppearsMarkedNewAndRemovedAppLeaves() {
    start();

    install("com.example.yellow", "Yellow", Color.YELLOW);
    deliverPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.yellow");
    // The new app is probed like the others, and its yellow hue places it between Phone's orange
    // and Green.
    settle();
    assertEquals(Arrays.asList("Red", "Phone", "Yellow", "Green", "Search", "Blue", "Camera"),
        launchLabels());
    assertEquals(" !", ((TextView) cell("Yellow").findViewById(R.id.item_app_count)).getText());

    uninstall(BLUE);
    deliverPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, BLUE);
    assertFalse(launchLabels().contains("Blue"));
  }

  @Test
  public void backLeavesSearchModeElseScrollsToTheFirstApp() {
    start();
    tap("SEARCH");

    // The first back leaves search mode and scrolls to position 0, and the second, with search
    // already closed, scrolls to the first app, Red.
    mActivity.onBackPressed();
    assertEquals(View.GONE, mActivity.findViewById(R.id.search_view).getVisibility());
    assertEquals(0, shadowOf(mGrid).getSmoothScrolledPosition());
    mActivity.onBackPressed();
    assertEquals(position("Red"), shadowOf(mGrid).getSmoothScrolledPosition());
  }
}
