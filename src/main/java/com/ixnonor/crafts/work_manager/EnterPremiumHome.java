/*
 * A one-shot background job that posts a high-priority notification. Tapping it opens MainActivity
 * with the fromEnterPremiumHome extra set. doWork opens the app's shared preferences without
 * reading them, then calls showNotification. It reports success either way, since exceptions in
 * both methods are caught and only logged.
 */
package com.ixnonor.crafts.work_manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixnonor.crafts.activity.MainActivity;

import height.increase.home.exercise.R;

public class EnterPremiumHome extends Worker {
    public EnterPremiumHome(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    private void showNotification(Context context) {
        try {
            Log.d("enterLastPage", "notification top");
            // The default notification sound is attached explicitly. That matters below Android O,
            // where sound is set per notification rather than per channel.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(context, MainActivity.class);

            intent.putExtra("fromEnterPremiumHome", true);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance, delivering the
            // extra through onNewIntent instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Extras are not part of PendingIntent matching, so request code 100 with
            // FLAG_UPDATE_CURRENT overwrites the extras of any earlier pending intent for
            // MainActivity with the same code.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int color = Color.RED;


            // Notification channels exist only from Android O. Re-creating an existing channel id
            // does nothing harmful, so this runs on every call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("16467", "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification =
                    new NotificationCompat.Builder(context, "16467")
                            .setSmallIcon(R.mipmap.ic_notification)
                            .setContentTitle("Free access")
                            .setContentText("Hurray, check out the videos.")
                            .setColor(color)
                            .setAutoCancel(true)
                            .setSound(alarmSound)
                            .setContentIntent(pendingIntent)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .build();
            // Every worker in this package posts with id 1, so this notification replaces
            // whichever of their notifications is currently showing.
            notificationManager.notify(1, notification);

            Log.d("enterLastPage", "notification endgame");


        } catch (Exception e){
            Log.d("enterLastPage", "notification error: "+e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public Result doWork() {

        try {
            getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

            Log.d("enterintroPage", "notification finished");

            showNotification(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success is returned even when nothing was shown, so WorkManager never retries this job.
        return Result.success();
    }
}
