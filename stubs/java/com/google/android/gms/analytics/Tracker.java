// Stand-in for Google Analytics' Tracker (not served here; Universal Analytics is switched off): hits go to Logcat.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", String.valueOf(params));
    }
}
