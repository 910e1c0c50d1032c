// Stand-in for com.aravind.onetimepurchase (not served here): registers the app's listeners for the offer screen and schedules its reminder.
package com.aravind.onetimepurchase;

import android.content.Context;

public class OneTimePurchaseSetup {
    static OneTimeOffer.CloseListener closeListener;

    public void register(String packageName, PremiumOneTime.NotificationListener notificationListener, Context context, OneTimeOffer.CloseListener closeListener) {
        OneTimePurchaseSetup.closeListener = closeListener;
        notificationListener.scheduleNotification();
    }
}
