/*
 * Backs the launcher's grid of colored app cells. For each cell, getView reads an AppDetail and
 * the mode flags from AppsModel, then picks the animation, label, counter and background, and
 * attaches click handlers that depend on the cell's type. Clicks go back into the model (launch
 * counts, highlight and hide flags, remove and search modes) or out through LaunchListener, and
 * most of them end in notifyDataSetChanged so every cell is redrawn. Rounded corners of
 * highlighted cells depend on their neighbours, so setNumColumns must be called before corners can
 * merge.
 */
package com.ixrenia.colorlauncher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ColorGridAdapter extends BaseAdapter {
	private Context mContext;
	private Resources mResources;
	private AppsModel mModel;
	private LayoutInflater mLayoutInflater;
	/**
	 * Eight radii, an x and y pair for each of four corners, used by the gray remove-mode cells.
	 * The array is static, so every instance shares it, and each constructor refills it.
	 */
	private static float[] DEFAULT_CORNERS = new float[8];
	/**
	 * Highest launch count this adapter has seen, used to scale gray lightness in remove mode.
	 * Within this class only updateAppLaunched raises it, so it stays 0 until a launch happens
	 * through this adapter.
	 */
	private int mMaxLaunchCount;
	private LaunchListener mLaunchListener;
	private Tracker mTracker;
	private int mCellHeight;
	/**
	 * Zero until setNumColumns runs; while zero, hasAppAtCorner reports no neighbours and every
	 * highlighted cell keeps all four corners rounded.
	 */
	private int mNumColumns = 0;
	private String TAG = getClass().getSimpleName();
	/**
	 * Shared negative button for hint dialogs. It only cancels, so the hint's shown preference is
	 * not saved and the hint can appear again.
	 */
	private DialogInterface.OnClickListener closeDialogHandler = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		}
	};

	public ColorGridAdapter(Context context, AppsModel model,
			LaunchListener listener, Tracker tracker) {
		mModel = model;
		mContext = context;
		mResources = context.getResources();
		mLayoutInflater = LayoutInflater.from(context);
		mLaunchListener = listener;
		mTracker = tracker;

		// Fills all eight entries with the same corner dimension, giving uniformly rounded
		// corners.
		for (int i = 0; i < DEFAULT_CORNERS.length; i++) {
			DEFAULT_CORNERS[i] = HomeApp.get().getResources()
					.getDimension(R.dimen.corner);
		}
	}

	/**
	 * The cell height is refreshed together with the column count, so later getView calls use the
	 * current size.
	 */
	public void setNumColumns(int cols) {
		mNumColumns = cols;
		mCellHeight = (int) HomeApp.get().getCellSize(mResources);
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returning false means the grid's own item clicks never fire; every interaction goes through
	 * the listeners that getView attaches to each cell view.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return mModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppDetail app = mModel.get(position);

		// A recycled view may still carry handlers from a different cell type. They are cleared
		// first, so a type whose handler sets only a click listener does not inherit an old
		// long-click one.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.grid_cell, null);
		} else {
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
		}

		// Hidden cells become INVISIBLE rather than GONE, so they keep their slot and the grid
		// layout does not shift. They return before any handler is attached, so they cannot be
		// clicked.
		if (shouldHideApp(app)) {
			convertView.setVisibility(View.INVISIBLE);
			convertView.getBackground().setAlpha(255);
			return convertView;
		} else {
			convertView.setVisibility(View.VISIBLE);
		}

		final ImageView appIcon = convertView
				.findViewById(R.id.item_app_icon);
		TextView appLetter = convertView
				.findViewById(R.id.item_app_letter);
		TextView appCount = convertView
				.findViewById(R.id.item_app_count);
		int launchCount = mModel.getLaunchCount(app.packageName);
		Palette.Swatch swatch = mModel.getSwatch(app);

		addClickAndLongClickHandler(app, convertView, appIcon);
		// In search mode only the single matching app plays the found animation and all others
		// stop animating. Outside search mode, apps with a notification jump.
		if (mModel.isSearchModeEnabled()) {
			if (app == mModel.getOnlyMatch()) {
				AnimationUtils.getInstance().playAnimation(appIcon,
						AnimationUtils.getInstance().getFound());
			} else {
				appIcon.clearAnimation();
			}
		} else if (app.hasNotification) {
			AnimationUtils.getInstance().playJump(appIcon);
		} else {
			appIcon.clearAnimation();
		}

		// A height of 0 means the cell size was not available yet; the cell keeps its layout
		// height until a later notifyDataSetChanged refreshes mCellHeight.
		if (mCellHeight > 0) {
			convertView.setMinimumHeight(mCellHeight);
			appIcon.setMaxHeight(mCellHeight);
		} else {
			Log.d(TAG, "Empty cell height.");
		}

		appIcon.setImageDrawable(app.icon);
		// Shows at most the first two characters of the label, for example "Maps" gives "Ma" and
		// "X" gives "X"; min keeps subSequence in range for short labels.
		appLetter.setText(String.valueOf(app.displayLabel.subSequence(0,
				Math.min(2, app.displayLabel.length()))));

		if (isFrequentlyLaunched(app)) {
			appLetter.setTypeface(null, Typeface.BOLD);
		} else {
			appLetter.setTypeface(null, Typeface.NORMAL);
		}

		// A zero count is shown as empty text rather than "0"; whether the counter is visible at
		// all is decided below.
		if (launchCount > 0) {
			appCount.setText(String.valueOf(launchCount));
		} else {
			appCount.setText("");
		}

		if (mModel.isPeriodicModeEnabled()) {
			appIcon.setVisibility(View.GONE);
			appLetter.setVisibility(View.VISIBLE);
		} else {
			appIcon.setVisibility(View.VISIBLE);
			appLetter.setVisibility(View.GONE);
		}

		if ((mModel.isPeriodicModeEnabled() || mModel.isRemoveModeEnabled())
				&& app.isLaunchApp) {
			appCount.setVisibility(View.VISIBLE);
		} else {
			appCount.setVisibility(View.GONE);
		}

		// Runs after the visibility choice above, so a new app outside search mode always shows "
		// !" in place of its count.
		if (app.isNew && !mModel.isSearchModeEnabled()) {
			appCount.setVisibility(View.VISIBLE);
			appCount.setText(" !");
		}

		// Remove mode colors launchable, unhidden apps and the trash cell in gray by usage, and
		// gives all other cells the plain ripple. Outside remove mode a solid color needs a
		// highlighted launchable app and a palette swatch; a null swatch falls back to the ripple.
		if (mModel.isRemoveModeEnabled()) {
			if ((app.isLaunchApp && !app.isHidden) || app.is(AppDetail.TYPE_TRASH)) {
				setGrayBasedOnUsage(convertView, launchCount, appLetter,
						appCount);
			} else {
				setRippleForNonHighlighted(convertView, swatch, appLetter,
						appCount);
			}
		} else {
			if (isHighlighted(app) && app.isLaunchApp && swatch != null) {
				setSolidHighlighted(convertView, swatch, appLetter, appCount,
						position);
			} else {
				setRippleForNonHighlighted(convertView, swatch, appLetter,
						appCount);
			}
		}

		// Decided last so it overrides the icon visibility set earlier: in search mode a
		// launchable app that does not match becomes INVISIBLE and keeps its slot, while
		// non-launch cells stay visible.
		if (!mModel.isSearchModeEnabled() || !app.isLaunchApp
				|| app.doMatchSearch) {
			appIcon.setVisibility(View.VISIBLE);
		} else {
			appIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private void setGrayBasedOnUsage(View convertView, int launchCount,
			TextView appLetter, TextView appCount) {
		// mutate gives this cell its own drawable state, so setting the color and radii does not
		// change other cells that share the resource.
		GradientDrawable colorBg = (GradientDrawable) HomeApp.get()
				.getDrawableResource(R.drawable.rounded_rectangle, mResources).mutate();
		colorBg.setCornerRadii(ColorGridAdapter.DEFAULT_CORNERS);

		// Lightness grows with usage: with launchCount 3 and a maximum of 7 it is (3+1)/(7+1) =
		// 0.5. The +1 on both sides keeps unused apps above black and makes the most used app 1.0,
		// which is white. Before any launch is recorded the fixed value 0.2 is used.
		float lightness = mMaxLaunchCount == 0 ? 0.2f
				: ((float) (launchCount + 1)) / (mMaxLaunchCount + 1);

		// Hue and saturation are 0, so the color is a pure gray. The swatch exists only to get a
		// readable title text color for that gray.
		Palette.Swatch graySwatch = new Palette.Swatch(Color.HSVToColor(
				new float[] { 0f, 0f, lightness }), 0);

		colorBg.setColor(graySwatch.getRgb());
		setDrawableBackground(convertView, colorBg);

		appLetter.setTextColor(graySwatch.getTitleTextColor());
		appCount.setTextColor(graySwatch.getTitleTextColor());
	}

	private void setRippleForNonHighlighted(View convertView, Palette.Swatch swatch,
			TextView appLetter, TextView appCount) {
		// The ripple background has to be set before setAppRippleDrawable, because that method
		// casts the view's current background to RippleDrawable.
		setDrawableBackground(
				convertView,
				HomeApp.get().getDrawableResource(R.drawable.ripple, mResources));

		if (swatch != null) {
			setAppRippleDrawable(convertView, swatch.getRgb());
		}

		// Non-highlighted cells always use light gray text, whatever their swatch is.
		appLetter.setTextColor(Color.LTGRAY);
		appCount.setTextColor(Color.LTGRAY);
	}

	private void setSolidHighlighted(View convertView, Palette.Swatch swatch,
			TextView appLetter, TextView appCount, int position) {
		GradientDrawable colorBg = (GradientDrawable) HomeApp.get()
				.getDrawableResource(R.drawable.rounded_rectangle, mResources).mutate();
		// Unlike the gray cells, corner radii depend on the position, so adjacent highlighted
		// cells merge into one block.
		colorBg.setCornerRadii(getCorners(position));
		colorBg.setColor(ColorUtils.getSaturationBalancedColor(swatch));
		setDrawableBackground(convertView, colorBg);

		appLetter.setTextColor(swatch.getTitleTextColor());
		appCount.setTextColor(swatch.getTitleTextColor());
	}

	/**
	 * Returns radii in GradientDrawable order: top-left, top-right, bottom-right, bottom-left,
	 * each as an x,y pair. A corner keeps radius 0 when a highlighted neighbour touches it.
	 */
	private float[] getCorners(int position) {
		float[] corners = new float[8];
		float radius = HomeApp.get().getResources()
				.getDimension(R.dimen.corner);

		for (int i = 0; i < 4; i++) {
			if (!hasAppAtCorner(position, i)) {
				corners[i * 2] = radius;
				corners[i * 2 + 1] = radius;
			}
		}

		return corners;
	}

	// if a corner touches a highlighted neighbour it is not rounded
	private boolean hasAppAtCorner(int position, int corner) {
		// The zero check comes before any use of % mNumColumns, which would throw
		// ArithmeticException on a zero divisor.
		boolean hasApp = false;
		if (mNumColumns == 0)
			return hasApp;

		// Each corner checks its two edge neighbours. With 4 columns and position 5, corner 0
		// checks 4 (left) and 1 (above), corner 1 checks 1 and 6 (right), corner 2 checks 6 and 9
		// (below), and corner 3 checks 4 and 9. The modulo tests stop the left and right checks
		// from wrapping into the previous or next row.
		switch (corner) {
		case 0:
			if ((position % mNumColumns != 0 && hasHighlightedAppAt(position - 1))
					|| hasHighlightedAppAt(position - mNumColumns)) {
				hasApp = true;
			}
			break;
		case 1:
			if (hasHighlightedAppAt(position - mNumColumns)
					|| ((position + 1) % mNumColumns != 0 && hasHighlightedAppAt(position + 1))) {
				hasApp = true;
			}
			break;
		case 2:
			if (((position + 1) % mNumColumns != 0 && hasHighlightedAppAt(position + 1))
					|| hasHighlightedAppAt(mNumColumns + position)) {
				hasApp = true;
			}
			break;
		case 3:
			if ((position % mNumColumns != 0 && hasHighlightedAppAt(position - 1))
					|| hasHighlightedAppAt(mNumColumns + position)) {
				hasApp = true;
			}
			break;
		}

		return hasApp;
	}

	private boolean hasHighlightedAppAt(int position) {
		// Positions above the first row or below the last are passed to the model's bounds check
		// instead of being tested here.
		if (!mModel.inBound(position))
			return false;

		return isHighlighted(mModel.get(position));
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setDrawableBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setAppRippleDrawable(View view, int color) {
		// A single enabled state mapped to one color, so the ripple takes the app's swatch color.
		// The caller must have already set a RippleDrawable background.
		int[][] states = new int[][] { new int[] { android.R.attr.state_enabled } };

		int[] colors = new int[] { color };

		ColorStateList colorStateList = new ColorStateList(states, colors);

		// RippleDrawable only exists from API 21, so the cast and the call are guarded.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			RippleDrawable rippleDrawable = (RippleDrawable) view.getBackground();
			rippleDrawable.setColor(colorStateList);
		}
	}

	/**
	 * The count is stored under the given key, which callers pass as a package name. It raises the
	 * in-memory maximum too, so gray shading rescales without rereading every count.
	 */
	private void updateAppLaunched(CharSequence appName) {
		int currentlyLaunchedCount = mModel.getLaunchCount(appName);
		int newLaunchCount = currentlyLaunchedCount + 1;

		mModel.saveLaunchCount(appName, newLaunchCount);

		mMaxLaunchCount = Math.max(mMaxLaunchCount, newLaunchCount);
	}

	private boolean shouldHideApp(AppDetail app) {
		// Blank cells are always hidden. Apps flagged hidden are shown only in remove or
		// search mode, so they can still be unhidden or found.
		return (app.is(AppDetail.TYPE_BLANK) || ((app.isHidden)
				&& !mModel.isRemoveModeEnabled() && !mModel
				.isSearchModeEnabled()));
	}

	private boolean isFrequentlyLaunched(AppDetail app) {
		// Reaching the shared threshold makes bold letters in getView and also counts as
		// highlighted in isHighlighted.
		return mModel.getLaunchCount(app.packageName) >= HomeApp.FREQUENT_APP_THRESHOLD;
	}

	private void resetHighlightedColors() {
		// Only the manual highlight flag is cleared. Launch counts are left alone, so apps at or
		// above the frequency threshold stay highlighted after a reset.
		for (AppDetail app : mModel.getList()) {
			app.isHighlighted = false;
		}

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
				.setAction("ResetColors").build());

		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The cell size is recomputed on every refresh, so size changes take effect on the next
		// redraw.
		mCellHeight = (int) HomeApp.get().getCellSize(mResources);
		super.notifyDataSetChanged();
	}

	private boolean isHighlighted(AppDetail app) {
		// In remove mode, the trash cell is highlighted as well. Otherwise a cell is highlighted
		// when frequently launched or flagged, but never when blank.
		return ((mModel.isRemoveModeEnabled() && app.is(AppDetail.TYPE_TRASH))
				|| ((isFrequentlyLaunched(app) || app.isHighlighted) && !app
					.is(AppDetail.TYPE_BLANK)));
	}

	// special cells get their own handlers, regular apps launch on click
	private void addClickAndLongClickHandler(final AppDetail app,
			View convertView, final View iconView) {
		// The camera, dialer, notifications access and search cells set only some handlers. Any
		// handler they skip stays null because getView cleared it.
		switch (app.appType) {
		case AppDetail.TYPE_TRASH:
			handleTrashClickAndLongClick(convertView, app);
			break;
		case AppDetail.TYPE_RESET:
			handleResetClickAndLongClick(convertView, app);
			break;
		case AppDetail.TYPE_NOTIFICATIONS_ACCESS:
			handleNotificationsAccessAppClickAndLongClick(convertView, app);
			break;
		case AppDetail.TYPE_CAMERA:
		case AppDetail.TYPE_DIALER:
			handleSystemAppClickAndLongClick(convertView, app);
			break;
		case AppDetail.TYPE_SEARCH:
			handleSearchClick(convertView, app);
			break;
		case AppDetail.TYPE_RESIZE:
			handleResizeClickAndLongClick(convertView, app);
			break;
		case AppDetail.TYPE_ROTATE:
			handleRotateClickAndLongClick(convertView, app);
			break;
		case AppDetail.TYPE_HOME:
			handleHomeClickAndLongClick(convertView);
			break;
		default:
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					iconView.startAnimation(AnimationUtils.getInstance()
							.getTap());
					handleClickApp(app);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					handleLongClickApp(app);
					return true;
				}
			});
			break;
		}
	}

	/**
	 * In remove mode a click removes the app and does not count as a launch. Otherwise the app is
	 * launched and its count is incremented.
	 */
	private void handleClickApp(AppDetail app) {
		if (mModel.isRemoveModeEnabled()) {
			mLaunchListener.removeApp(app);
		} else {
			mLaunchListener.launchApp(app);
			updateAppLaunched(app.packageName);
		}
	}

	private void handleLongClickApp(AppDetail app) {
		// A long click in remove mode toggles hidden. It also records the trash hint as shown, so
		// entering remove mode no longer pops that hint once the user has hidden something.
		if (mModel.isRemoveModeEnabled()) {
			mModel.toggleHide(app);
			HomeApp.get().saveMessageShownPreference(AppDetail.TYPE_TRASH);
			notifyDataSetChanged();
		} else {
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
					.setAction("Highlight").build());
			// A long click clears the new-app marker, both on the object and in the recently
			// installed list.
			app.isNew = false;

			HomeApp.get().removeRecentlyInstalledApp(app.packageName);

			// Turning highlighting off has to zero the launch count as well. Otherwise a
			// frequently launched app would stay highlighted through isHighlighted. When the app
			// is not highlighted the flag is flipped, which turns highlighting on.
			if (isHighlighted(app)) {
				mModel.saveLaunchCount(app.packageName, 0);
				app.isHighlighted = false;
			} else {
				app.isHighlighted = !app.isHighlighted;
			}

			notifyDataSetChanged();
		}
	}

	private void handleHomeClickAndLongClick(View convertView) {
		// Click and long click open the same dialog: the positive button opens the system home-app
		// settings and the negative one asks the listener to open the store.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext
						.getString(R.string.go_to_home_settings));

				builder.setPositiveButton(mContext
						.getString(R.string.change_home),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_HOME_SETTINGS);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								mContext.startActivity(intent);
							}
						});

				builder.setNegativeButton(mContext.getString(R.string.store),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mLaunchListener.launchStore();
							}
						});
				builder.show();
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext
						.getString(R.string.go_to_home_settings));

				builder.setPositiveButton(mContext
						.getString(R.string.change_home),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_HOME_SETTINGS);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								mContext.startActivity(intent);
							}
						});

				builder.setNegativeButton(mContext.getString(R.string.store),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mLaunchListener.launchStore();
							}
						});

				builder.show();
				return true;
			}
		});
	}

	private void handleRotateClickAndLongClick(View convertView,
			final AppDetail app) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The hint dialog is shown until its positive button saves the preference. Closing
				// it leaves the preference unsaved, so the next click shows the hint again. Once
				// saved, a click rotates at once.
				if (HomeApp.get().doShowMessage(app.appType)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(mContext
							.getString(R.string.rotate_hint));

					builder.setPositiveButton(
							mContext.getString(R.string.rotate),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									mLaunchListener.rotateIcons(false);
									HomeApp.get().saveMessageShownPreference(
											app.appType);
								}
							});
					builder.setNegativeButton(
							mContext.getString(R.string.close),
							closeDialogHandler);

					builder.show();
				} else {
					mLaunchListener.rotateIcons(false);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long click always offers the dialog, whatever the preference says. Here the
				// negative button is not a close: it rotates with reset set to true.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.rotate_hint));

				builder.setPositiveButton(mContext.getString(R.string.rotate),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mLaunchListener.rotateIcons(false);
							}
						});

				builder.setNegativeButton(
						mContext.getString(R.string.reset_position),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mLaunchListener.rotateIcons(true);
							}
						});

				builder.show();
				return true;
			}
		});
	}

	private void handleResizeClickAndLongClick(View convertView,
			final AppDetail app) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same hint flow as rotate, except that the preference is saved before resizing
				// instead of after.
				if (HomeApp.get().doShowMessage(app.appType)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(mContext.getString(R.string.resize_hint));

					builder.setPositiveButton(
							mContext.getString(R.string.resize),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									HomeApp.get().saveMessageShownPreference(
											app.appType);
									mLaunchListener.resizeIcons();
								}
							});

					builder.setNegativeButton(
							mContext.getString(R.string.close),
							closeDialogHandler);
					builder.show();
				} else {
					mLaunchListener.resizeIcons();
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long click only repeats the hint, with no action button.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.resize_hint));

				builder.setNegativeButton(mContext.getString(R.string.close),
						closeDialogHandler);
				builder.show();

				return true;
			}
		});
	}

	private void handleNotificationsAccessAppClickAndLongClick(
			View convertView, final AppDetail app) {
		// This type sets only a click handler, and the dialog never saves a shown preference, so
		// it appears on every click. Enabling passes the notification settings intent to the
		// listener.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext
						.getString(R.string.notification_explains));

				builder.setPositiveButton(
						mContext.getString(R.string.enable_notifications),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mLaunchListener
										.launchSettings(NotificationListener.INTENT_NOTIFICATION_SETTINGS);
							}
						});
				builder.setNegativeButton(mContext.getString(R.string.close),
						closeDialogHandler);

				builder.show();
			}
		});
	}

	private void handleTrashClickAndLongClick(View convertView,
			final AppDetail app) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is toggled before the check, so the hint appears only when entering
				// remove mode, never when leaving it. The redraw always runs so every cell
				// switches styling.
				mModel.setRemoveModeEnabled(!mModel.isRemoveModeEnabled());

				if (mModel.isRemoveModeEnabled()
						&& HomeApp.get().doShowMessage(app.appType)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(mContext.getString(R.string.trash_hint));
					builder.setNegativeButton(
							mContext.getString(R.string.close),
							closeDialogHandler);
					builder.show();
				}

				notifyDataSetChanged();
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.trash_hint));

				builder.setNegativeButton(mContext.getString(R.string.close),
						closeDialogHandler);
				builder.show();

				return true;
			}
		});
	}

	private void handleResetClickAndLongClick(View convertView,
			final AppDetail app) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the hint not yet marked shown, the reset waits for the dialog's clear
				// button, which also saves the preference. Closing the dialog resets nothing.
				final boolean showResetHint = HomeApp.get()
						.doShowMessage(app.appType);

				if (showResetHint) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setMessage(mContext.getString(R.string.reset_hint));

					builder.setPositiveButton(
							mContext.getString(R.string.clear),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									HomeApp.get().saveMessageShownPreference(
											app.appType);
									resetHighlightedColors();
								}
							});

					builder.setNegativeButton(
							mContext.getString(R.string.close),
							closeDialogHandler);
					builder.show();
				} else {
					resetHighlightedColors();
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getString(R.string.reset_hint));

				builder.setNegativeButton(mContext.getString(R.string.close),
						closeDialogHandler);
				builder.show();

				return true;
			}
		});
	}

	private void handleSearchClick(View convertView, final AppDetail app) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click only sets search mode on the model, and this handler does not redraw the
				// grid itself. A long click launches the search entry as an ordinary app.
				mModel.setSearchModeEnabled(true);
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mLaunchListener.launchApp(app);
				return true;
			}
		});
	}

	private void handleSystemAppClickAndLongClick(View convertView,
			final AppDetail app) {
		// Camera and dialer cells launch directly without counting the launch. Their long click
		// stays null, so a long press does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLaunchListener.launchApp(app);
			}
		});
	}

	/**
	 * Callbacks the adapter uses for actions outside the grid. reset is true only from the
	 * rotate cell's reset button.
	 */
	public interface LaunchListener {
		public void launchApp(AppDetail app);

		public void launchStore();

		/**
		 * Receives a full Intent, for example the notification settings intent from the
		 * notifications access cell.
		 */
		public void launchSettings(Intent action);

		public void removeApp(AppDetail app);

		public void rotateIcons(boolean reset);

		public void resizeIcons();
	}
}
