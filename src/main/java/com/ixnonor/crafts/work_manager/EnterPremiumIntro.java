/*
 * A one-shot background job that posts a discount notification. It derives the discount from an
 * intro price and a monthly price stored in shared preferences. doWork must assign the prefs field
 * before calling showWelcomeOfferNotification, which reads it. doWork also records two preference
 * flags. Tapping the notification opens MainActivity with two boolean extras. A Firebase Analytics
 * event is logged after the notification is posted.
 */
package com.ixnonor.crafts.work_manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import height.increase.home.exercise.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class EnterPremiumIntro extends Worker {
    /**
     * Assigned only in doWork. showWelcomeOfferNotification dereferences it, so calling that
     * method first would throw into its outer catch and show nothing.
     */
    SharedPreferences prefs;

    public EnterPremiumIntro(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    private void showWelcomeOfferNotification (Context context){
        try {
            String title =context.getString(R.string.get_it_now);


            String monthlyPrice;
            String introPrice;


            // Prices are stored as strings, with defaults of 37 and 100 when the keys are absent.
            // A non-numeric value makes parseDouble throw, which skips the notification entirely.
            introPrice = prefs.getString("actualIntroprice", "37");
            monthlyPrice = prefs.getString("actualmonthprice", "100");


            double introPrices, monthlyPrices;

            if (introPrice!=null){
                introPrices =  Double.parseDouble(introPrice);
            } else {
                introPrices =  10.00;
            }

            if (monthlyPrice!=null){
                monthlyPrices =  Double.parseDouble(monthlyPrice);
            } else {
                monthlyPrices =  100;
            }

            // Worked example with the defaults: 37 / 100 × 100 = 37, so discountedPercent = 100 −
            // 37 = 63. A monthly price of 0 gives an infinite or NaN ratio, and the clamping below
            // then ends at 84.
            double percentageDiff = (introPrices / monthlyPrices) * 100;
            int discountedPercent;
            try {
                discountedPercent = 100 - (int) Math.round(percentageDiff);
            } catch (Exception e) {
                discountedPercent = 10;
                e.printStackTrace();
            }

            // Negative results are flipped to positive. For example, intro 150 against monthly 100
            // gives 100 − 150 = −50, which becomes 50. An exact 0 becomes 84, and so does anything
            // above 99, such as intro 0.4 against monthly 100: that rounds to 0% and gives 100.
            if (discountedPercent <= 0) {
                discountedPercent = discountedPercent * -1;

                if (discountedPercent == 0) {
                    discountedPercent = 84;
                }

            } else if (discountedPercent > 99) {
                discountedPercent = 84;
            }

            String text = "You've won 10% off on premium. Get it now.";

            // Every "10" in the template is replaced; the template has only one. The "00" pattern
            // pads single digits, so 5 becomes "05", and 63 gives "You've won 63% off on premium."
            text = text.replace("10", new DecimalFormat("00").format(discountedPercent));

            String message = text;

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(context, MainActivity.class);
            // Both extras are read by MainActivity on launch. They share request code 100 with the
            // other MainActivity notifications, so the latest one's extras win.
            intent.putExtra("fromEnterPremiumIntro", true);
            intent.putExtra("fromOneTimeNotifiacation", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Uses its own channel id. Unlike the other workers, it sets no accent color.
                NotificationChannel channel = new NotificationChannel("102", "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }


            Notification notification =
                    new NotificationCompat.Builder(context, "102")
                            .setSmallIcon(R.mipmap.ic_notification)
                            .setContentTitle("Claim one-time offer")
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(alarmSound)
                            .setContentIntent(pendingIntent)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .build();
            // Id 1 is shared with the other workers, so this replaces any of their notifications
            // still showing.
            notificationManager.notify(1, notification);
            try {
                Bundle params = new Bundle();
                params.putString("language", Locale.getDefault().getLanguage());
                params.putString("title", title);
                // The logged message is the unsubstituted template, not the computed percentage
                // text, and the title comes from a string resource that the notification itself
                // does not display.
                params.putString("message", "You've won 10% off on premium. Get it now.");


                FirebaseAnalytics.getInstance(context).logEvent("oneTimeOfferNotificationShown", params);
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public Result doWork() {

        try {
            // Must run before showWelcomeOfferNotification, which reads this field.
            prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

            Log.d("enterintroPage", "notification finished");
            // Both flags are written before the notification is attempted, so they are stored even
            // if posting fails.
            prefs.edit().putInt("appOpenedtime", 1).apply();
            prefs.edit().putBoolean("alarmset", true).apply();

            showWelcomeOfferNotification(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Result.success();
    }
}
