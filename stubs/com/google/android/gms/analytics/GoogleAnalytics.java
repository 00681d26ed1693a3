// Stand-in for Google Analytics, an analytics service that is not served here: it hands out
// trackers that log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

  public static GoogleAnalytics getInstance(Context context) {
    return new GoogleAnalytics();
  }

  public Tracker newTracker(int configResId) {
    return new Tracker();
  }
}
