/*
 * Handles install-referrer broadcasts. When the referrer extra carries a utm_source key, it strips
 * that key, builds a referral id and URL, and asks the analytics helper to handle the referral. It
 * then hands the same intent to the analytics library's campaign receiver. Failures at each step
 * are printed rather than thrown, so the broadcast returns normally.
 */
package com.ixnonor.crafts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.Random;

import app.shared.AnalyticsHelper;

public class CTReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");

            AnalyticsHelper analyticsHelper = null;
            try {
                analyticsHelper = new AnalyticsHelper(context, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both the plain and the URL-encoded form of the key are matched, and replace removes
            // every occurrence, so "utm_source=foo&utm_medium=bar" becomes "foo&utm_medium=bar".
            if (referrer != null && (referrer.contains("utm_source=") || referrer.contains("utm_source%3D"))) {
                referrer = referrer.replace("utm_source=", "").replace("utm_source%3D", "");
                try {
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String referralid = tsLong.toString();
                    try {
                        // Appends a random number from 2000 to 20000 to the seconds string, so
                        // seconds "100" and a draw of 2500 give "1002500".
                        referralid = referralid + (new Random().nextInt(18001) + 2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The referral URL is built but never sent.
                    String encodedURL = null;
                    String initialURL = "http://referral.example/referral/referral.php";
                    try {
                        encodedURL = initialURL
                                + "?devid="
                                + referralid
                                + "&src="
                                + referrer;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // If the helper constructor threw above, analyticsHelper is still null
                        // here, and the resulting exception lands in the catch below.
                        analyticsHelper.handleReferral(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            new CampaignTrackingReceiver().onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
