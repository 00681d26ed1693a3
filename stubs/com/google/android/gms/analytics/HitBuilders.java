// Stand-in for Google Analytics' hit builders: build() gives the hit as a map for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

  public static class EventBuilder {
    private final Map<String, String> mHit = new HashMap<>();

    public EventBuilder() {
      // Stub uses plain keys like type; real builders use protocol keys such as &t.
      mHit.put("type", "event");
    }

    public EventBuilder setCategory(String category) {
      mHit.put("category", category);
      return this;
    }

    public EventBuilder setAction(String action) {
      mHit.put("action", action);
      return this;
    }

    public Map<String, String> build() {
      return new HashMap<>(mHit);
    }
  }

  public static class ScreenViewBuilder {
    public Map<String, String> build() {
      Map<String, String> hit = new HashMap<>();
      hit.put("type", "screenview");
      return hit;
    }
  }
}
