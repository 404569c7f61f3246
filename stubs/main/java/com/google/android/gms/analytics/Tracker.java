/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): writes each hit, with
 * the screen name set at the time, to the log instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final Map<String, String> mFields = new HashMap<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mFields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mFields);
        hit.putAll(params);
        hit.put("&tid", mTrackingId);
        Log.i("GAv4", "hit " + hit);
    }
}
