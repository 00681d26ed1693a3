// Stand-in for Google Analytics' tracker: each hit is logged, with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

  private String mScreenName;

  public void setScreenName(String screenName) {
    mScreenName = screenName;
  }

  public void send(Map<String, String> hit) {
    Log.i("Tracker", "screen=" + mScreenName + " " + hit);
  }
}
