// Stand-in for Google Analytics' Tracker (not served here): a tracker with no service behind it.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
