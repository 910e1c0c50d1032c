// Stand-in for Google Analytics' CampaignTrackingReceiver (not served here): the install-referrer broadcast is logged and dropped, Universal Analytics being off.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTrackingReceiver", String.valueOf(intent.getStringExtra("referrer")));
    }
}
