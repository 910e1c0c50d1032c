/*
 * A one-shot background job that shows a free-premium-days notification. Text comes from one of
 * two sets of parallel title and body lists, chosen by the package name. doWork shows it only when
 * all four purchase and premium flags in shared preferences are false. Tapping it opens
 * OnBoardingMainActivity with a string extra. A Firebase Analytics event is logged after posting.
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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import height.increase.home.exercise.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class WmPremiumlNotify extends Worker {
    SharedPreferences prefs;

    public WmPremiumlNotify(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void showPremiumCardNotification (Context context){
        try {

            ArrayList<String> titleList = new ArrayList<>();
            ArrayList<String> bodyList = new ArrayList<>();
            // A containment check, so any package name that includes the value gets the two-entry
            // set. Every other package gets the three-entry set.
            if (getApplicationContext().getPackageName().contains("com.ixnonor.ketorecipes")) {
                titleList.add(0, "Expiring Soon: 3 days free of Premium");
                titleList.add(1, "Grab Your Offer - 3 days of Premium for free");

                bodyList.add(0, "You are eligible for 3 free days of Personalized Premium Experience. Tap to start your diet plans.");
                bodyList.add(1, "Tap here to start your free Premium now, and get personalized diet plans perfect for you.");
            }else {
                titleList.add(0, "Expiring Soon: 3 free days of Premium Learning ");
                titleList.add(1, "Happy Learning: 3 days of Premium for free");
                titleList.add(2, "Enjoy a special gift from us");

                bodyList.add(0, "You are eligible for three days of Premium learning experience for free. Tap here to start your lessons.");
                bodyList.add(1, "Tap here to start your free Premium and get a personalized learning experience.");
                bodyList.add(2, "Get 3 days free to explore creative content and ideas that we have to offer.");
            }


            // The bound follows whichever set was filled: 0–1 for the two-entry set and 0–2 for
            // the three-entry one. The same index picks the matching body.
            int random = new Random().nextInt(titleList.size());
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(context, OnBoardingMainActivity.class);

                // Same extra key as WmPremiumNewNotify, but this one targets the onboarding
                // screen, so the two pending intents do not overwrite each other.
                intent.putExtra("fromCardView",  "fromCardView");

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // A high-importance channel with its own id, separate from the default-importance
                // channel used by WmPremiumNewNotify.
                NotificationChannel channel = new NotificationChannel("16463", "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }


            Notification notification =
                    new NotificationCompat.Builder(context, "16463")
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
            // Shares id 1 with the other workers' notifications, replacing any still showing.
            notificationManager.notify(1, notification);
            try {
                Bundle params = new Bundle();
                params.putString("language", Locale.getDefault().getLanguage());
                FirebaseAnalytics.getInstance(context).logEvent("premiumNotifyShown", params);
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
            prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

            // Unlike WmPremiumNewNotify, this job schedules no follow-up, so each enqueue yields
            // at most one notification.
            if (!prefs.getBoolean("purchased", false) &&
                    !prefs.getBoolean("monthlySubscribed", false) &&
                    !prefs.getBoolean("sixMonthSubscribed", false) &&
                    !prefs.getBoolean("premiumTaken", false)) {
                showPremiumCardNotification(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success is reported whether or not a notification was shown.
        return Result.success();
    }
}
