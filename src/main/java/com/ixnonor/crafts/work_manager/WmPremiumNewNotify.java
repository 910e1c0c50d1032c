/*
 * A self-rescheduling background job that shows a randomly chosen premium offer notification
 * roughly once a day to users without any purchase flag. Each run first enqueues its own successor
 * with a 24-hour delay. It then reads the four purchase flags from shared preferences and only
 * shows the notification when all of them are false. Tapping the notification opens MainActivity
 * with a string extra, and a Firebase Analytics event records that it was shown.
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
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import height.increase.home.exercise.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;


public class WmPremiumNewNotify extends Worker {
    SharedPreferences prefs;

    public WmPremiumNewNotify(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void showPremiumOfferNotification(Context context) {
        try {
            Log.d("ewofjaowo", " sendNotification ");
            ArrayList<String> titleList = new ArrayList<>();
            ArrayList<String> bodyList = new ArrayList<>();

            // The title and body lists are parallel: both hold seven entries, and one random index
            // picks a matching pair.
            titleList.add(0, "Exclusive premium offer\uD83D\uDCAB");
            titleList.add(1, "Limited time offer\uD83D\uDD14");
            titleList.add(2, "Unlock everything\uD83D\uDD13");
            titleList.add(3, "Flash offer\u26A1");
            titleList.add(4, "Buy premium now\u2728");
            titleList.add(5, "Unlock premium \uD83D\uDD13");
            titleList.add(6, "Ready to go premium\u2753");


            bodyList.add(0, "Grab the best premium offers before it ends.");
            bodyList.add(1, "Best premium deals of the day ends soon.");
            bodyList.add(2, "Grab our limited offer soon.");
            bodyList.add(3, "Hurry up to get the best premium plans.");
            bodyList.add(4, "Experience more exclusive benefits.");
            bodyList.add(5, "Hurry up! Special premium offer ends soon.");
            bodyList.add(6, "Upgrade now to unlock all workouts.");

            // Produces an index from 0 to 6. Using titleList's size keeps it valid for bodyList
            // only because both lists have the same length.
            int random = new Random().nextInt(titleList.size());
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(context, MainActivity.class);
            // A string extra, unlike the boolean extras from the other MainActivity notifications.
            // It shares request code 100 with them, so FLAG_UPDATE_CURRENT replaces their extras.
            intent.putExtra("fromCardView", "fromCardNotifyPremium");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The channel uses default importance, which governs behaviour from Android O on.
                // PRIORITY_MAX below only takes effect on older versions.
                NotificationChannel channel = new NotificationChannel("16465", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification =
                    new NotificationCompat.Builder(context, "16465")
                            .setSmallIcon(R.drawable.premium_notify_icon)
                            .setContentTitle(titleList.get(random))
                            .setContentText(bodyList.get(random))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(bodyList.get(random)))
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
                FirebaseAnalytics.getInstance(context).logEvent("premiumNewNotifyShown", params);
            } catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.d("ewofjaowo", " sendNotification error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public Result doWork() {
        Log.d("ewofjaowo", " doWork ");

        try {
            // Schedule next work request to run after 24 hours
            OneTimeWorkRequest nextWorkRequest = new OneTimeWorkRequest.Builder(WmPremiumNewNotify.class)
                    .setInitialDelay(24L, TimeUnit.HOURS)
                    .setConstraints(Constraints.NONE)
                    .addTag("newPremiumNotify")
                    .build();
            WorkManager.getInstance(getApplicationContext()).enqueue(nextWorkRequest);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

            // All four flags must be false. premiumTaken is checked separately only so the log can
            // print its value first.
            if (!prefs.getBoolean("purchased", false) &&
                    !prefs.getBoolean("monthlySubscribed", false) &&
                    !prefs.getBoolean("sixMonthSubscribed", false)) {
                Log.d("ewofjaowo", " else :"+prefs.getBoolean("premiumTaken", false));
                if (!prefs.getBoolean("premiumTaken", false)) {
                    Log.d("ewofjaowo", " premiumTaken ");
                    showPremiumOfferNotification(getApplicationContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns success, never retry, whether or not a notification was shown.
        return Result.success();
    }
}
