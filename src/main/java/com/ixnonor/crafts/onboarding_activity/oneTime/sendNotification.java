/*
 * Shows a one-time discount notification when this receiver gets a broadcast, gated by flags in
 * the app's private SharedPreferences. onReceive loads those preferences into the prefs field and
 * then decides what to do. The first broadcast only sets "alarmring" to true. Later broadcasts
 * call showNotification while "onTimeOfferViewed" is false and "appOpenedtime" is below 2.
 * showNotification computes a percent-off figure from two stored prices, posts a high-priority
 * notification that opens MainActivity with an extra flag, and logs an analytics event with the
 * stored language.
 */
package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import height.increase.home.exercise.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class sendNotification extends BroadcastReceiver {

    /**
     * Assigned by onReceive on every broadcast; showNotification reads the stored prices from it,
     * so it must run after onReceive has set it.
     */
    SharedPreferences prefs;

     /**
      * Builds and posts the offer; every exception inside is caught and printed, so a bad price
      * string or a failing service call ends the method quietly, possibly before anything is
      * posted.
      */
     private void showNotification(Context context){
         Log.d("calendartime","sendOneTimeNotification is inside sendingNotification ");

         try {
             String title = context.getString(R.string.get_it_now);
             String introPrice = prefs.getString("actualIntroprice", "37");
             String monthlyPrice = prefs.getString("actualmonthprice", "100");
             // These starting values apply only when getString returns null; when the keys are
             // absent, the stored defaults "37" and "100" are parsed instead.
             double introPriceValue = 10, monthlyPriceValue = 100;
             if (introPrice != null) {
                 introPriceValue = Double.parseDouble(introPrice);
             }
             if (monthlyPrice != null) {
                 monthlyPriceValue = Double.parseDouble(monthlyPrice);
             }
             // Intro price as a share of the monthly price: "37" and "100" give 37.0, so
             // percentoff becomes 63.
             double percent = (introPriceValue / monthlyPriceValue) * 100;
             int percentoff = 10;
             try {
                 percentoff = 100 - ((int) Math.round(percent));
             } catch (Exception e) {
                 e.printStackTrace();
             }
             // Keeps the figure positive and below 100: intro 120 against monthly 100 gives -20,
             // flipped to 20; equal prices give 0 and an intro price of 0 gives 100, and both are
             // replaced by 84.
             if (percentoff <= 0) {
                 percentoff = -1 * percentoff;
                 if (percentoff == 0) {
                     percentoff = 84;
                 }
             } else {
                 if (percentoff > 99) {
                     percentoff = 84;
                 }
             }

             // Pads to at least two digits, so 5 becomes "05".
             String percentString = new DecimalFormat("00").format(percentoff);
             // Every occurrence of the text "10" in the premium_discount string is replaced by the
             // computed figure.
             String contentText = context.getString(R.string.premium_discount).replace("10", percentString);
             Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
             Intent intent = new Intent(context, MainActivity.class);
             intent.putExtra("fromOneTimeNotifiacation", true);
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                     Intent.FLAG_ACTIVITY_SINGLE_TOP);
             // Fixed request code 100 with FLAG_UPDATE_CURRENT, so repeated posts reuse one
             // PendingIntent and refresh its extras.
             PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent,
                     PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT);
             String AppChannelId = "1012";
             NotificationManager notificationManager =
                     (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
             // Since android Oreo notification channel is needed.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                 NotificationChannel channel = new NotificationChannel(AppChannelId, "Notification",
                         NotificationManager.IMPORTANCE_HIGH);
                 if (notificationManager != null) {
                     notificationManager.createNotificationChannel(channel);
                 }
             }

             NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppChannelId)
                     .setSmallIcon(R.mipmap.ic_notification)
                     .setContentTitle(title)
                     .setContentText(contentText)
                     .setAutoCancel(true)
                     .setSound(soundUri)
                     .setContentIntent(pendingIntent)
                     .setWhen(System.currentTimeMillis())
                     .setPriority(NotificationCompat.PRIORITY_MAX);
             // Fixed id 1, so a later post replaces a notification still on screen rather than
             // adding a second one.
             notificationManager.notify(1, builder.build());

             // Has its own try, so an analytics failure is printed and leaves the already posted
             // notification in place.
             try {
                 Bundle bundle1 = new Bundle();
                 SharedPreferences prefs = context.getSharedPreferences(
                         context.getPackageName(), Context.MODE_PRIVATE);
                 String language = prefs.getString("languageset", "en");
                 bundle1.putString("language", language);
                 FirebaseAnalytics.getInstance(context).logEvent("oneTimeNotificationSend",bundle1);
             }
             catch (Exception e){
                 e.printStackTrace();
             }
         }
         catch (Exception e){
             e.printStackTrace();
         }
     }

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
            Log.d("calendartime",prefs.getInt("appOpenedtime",0)+" "+"number from the class "+prefs.getBoolean("alarmring", false)+ " premium discount : "+context.getString(R.string.premium_discount)+" , locale: "+ Locale.getDefault().getLanguage());
        // The first broadcast only sets the flag; a notification can appear from the second
        // broadcast on, and only while the offer is unviewed and the app has been opened fewer
        // than 2 times.
        if (prefs.getBoolean("alarmring", false) == true)
        {
            if(!prefs.getBoolean("onTimeOfferViewed", false) && prefs.getInt("appOpenedtime",0) < 2)
                showNotification(context);
        }
        else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("alarmring", true).apply();
        }
    }
}
