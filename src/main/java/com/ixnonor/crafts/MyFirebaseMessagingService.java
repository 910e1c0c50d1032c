/*
 * Receives push messages and, when the payload has a link and the user's notification preference
 * allows it, turns the message into a system notification that opens the splash screen with that
 * link. Title, body, id, channel and image URL come from the data map or the notification block,
 * with a fallback for each missing value. When an image URL is present, Glide downloads it
 * asynchronously and a callback posts a big-picture notification; otherwise, or when the download
 * fails, a plain notification with the launcher icon is posted. The callbacks share the pending
 * intent, sound and builder holder created beforehand, and the downloaded bitmap is kept in a
 * field. A notificationShown event is logged once the notification is posted or its image load has
 * started.
 */
package com.ixnonor.crafts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.SplashScreen;

import height.increase.home.exercise.R;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Holds the most recently downloaded image; it is written by the Glide callback and read only
     * inside it.
     */
    Bitmap largeIcon = null;



    private void saveToken(String token) {
        // Add custom implementation, as needed.
    }

    /*
     * Crops the bitmap to a centred circle and recycles the source.
     * */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = null;
        try {
            final int color = 0xFF424242;

            final Paint paint = new Paint();
            Rect rectSrc = null;
            Rect rectDest = null;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int dim = 0;
            // The square side is the shorter edge, and the source rectangle is centred along the
            // longer one: a 300x200 bitmap gives a 200x200 output, source rect (50,0)-(250,200)
            // and circle radius 100.
            if (width > height) {
                output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
                rectSrc = new Rect((width - height) / 2, 0, ((width - height) / 2) + height, height);
                rectDest = new Rect(0, 0, height, height);
                dim = height / 2;
            } else {
                output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                rectSrc = new Rect(0, (height - width) / 2, width, ((height - width) / 2) + width);
                rectDest = new Rect(0, 0, width, width);
                dim = width / 2;
            }

            Canvas canvas = new Canvas(output);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // An opaque circle is drawn first so that SRC_IN then keeps image pixels only inside
            // the circle, leaving the corners transparent.
            canvas.drawCircle(dim, dim, dim, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rectSrc, rectDest, paint);

            // The bitmap passed in cannot be used after this; the only caller passes a copy, so
            // the shared largeIcon survives.
            bitmap.recycle();

            return output;
        } catch (Exception e) {

            // Any failure, including a null input bitmap, yields null instead of an exception.
            return null;
        }
    }//end of function getCircleBitmap


    /**
     * Builds and posts the notification for one message. Each field is read defensively: a missing
     * or malformed value falls back to an empty string, 0 or a default before it is used.
     */
    private void showNotification(RemoteMessage remoteMessage) {
        String title = "";
        String message = "";

        try {
            Map<String, String> data = remoteMessage.getData();

            try {
                Log.e("datanotify", data + " ");

            } catch (Exception e) {
                e.printStackTrace();
            }


            // A notification block takes precedence over the data map; a null body becomes empty,
            // whereas the title is used exactly as returned.
            if (remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
                message = remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody() : "";
            } else {
                try {
                    // A missing key makes get return null, so toString throws and the title falls
                    // back to empty.
                    title = data.get("title").toString();
                } catch (Exception e) {
                    title = "";
                    e.printStackTrace();
                }

                try {
                    message = data.get("body").toString();
                } catch (Exception e) {
                    message = "";
                    e.printStackTrace();
                }
            }

            String link = "";

            try {
                link = data.get("link").toString();
                // The link is URL-decoded once, so "a%2Fb" becomes "a/b"; if the key is missing,
                // the link stays empty.
                link = URLDecoder.decode(link);
            } catch (Exception e) {
                e.printStackTrace();
            }


            int notifyID = 0;

            try {
                // A missing or non-numeric id leaves 0 here, and the check below replaces any id
                // that is zero or negative with a time-based one.
                notifyID = Integer.parseInt(data.get("id").toString());
            } catch (Exception e) {
                notifyID = 0;
                e.printStackTrace();
            }

            if (notifyID <= 0) {
                try {
                    notifyID = generateNotificationId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            Boolean displayTitle = false;
            try {
                if (data.get("displaytitle") != null) {
                    // Only the exact string "1" enables showing the title in the large layout.
                    displayTitle = data.get("displaytitle").toString().equals("1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String channelId = "Others";

            try {
                // Links containing "article" go to the BeautyTips channel; everything else,
                // including an empty link, uses Others.
                if (link.contains("article")) {
                    channelId = "BeautyTips";
                } else {
                    channelId = "Others";
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            PendingIntent pendingIntent;
            Uri soundUri;
            RemoteViews[] notificationSmall;
            RemoteViews notificationLarge;
            NotificationCompat.Builder[] mBuilder;
            try {

                // The splash screen receives the link and id as extras. NEW_TASK is required
                // because a service has no activity task to start from, and CLEAR_TOP drops
                // activities above an existing splash instance.
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("link", link);
                intent.putExtra("notifyID", notifyID);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


                // The request code is the current time masked to its low 28 bits, which keeps it
                // non-negative, so notifications posted in different milliseconds get distinct
                // PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras if two codes collide.
                pendingIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Single-element arrays let the anonymous Glide callback reassign the builder and
                // the small view, because captured locals must be effectively final.
                mBuilder = new NotificationCompat.Builder[1];
                String pkg = getPackageName();
                notificationLarge = new RemoteViews(pkg, R.layout.notification_large);
                if (displayTitle) {
                    notificationLarge.setTextViewText(R.id.notification_message, title);
                    notificationLarge.setViewVisibility(R.id.notification_message, View.VISIBLE);
                }

                notificationSmall = new RemoteViews[1];
                notificationSmall[0] = new RemoteViews(pkg, R.layout.notification_small_new);
                notificationSmall[0].setTextViewText(R.id.content_title, title);
                if (!message.equals("")) {
                    notificationSmall[0].setTextViewText(R.id.content_text, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If any of this setup fails, no notification is posted and no analytics event is
                // logged.
                return;
            }


            try {
                String imageUrl = null;


                if (data.get("image") != null) {
                    imageUrl = data.get("image").toString();
                    // The query string is dropped before loading, so "img.jpg?w=10" becomes
                    // "img.jpg".
                    if (imageUrl.contains("?")) {
                        String[] bits = imageUrl.split("\\?");
                        if (bits.length > 0 && bits[0] != null) {
                            imageUrl = bits[0];
                        }
                    }


                    Log.e("datanotify", imageUrl + " ");

                    if (imageUrl != null && !imageUrl.equals("")) {
                        // Copied into final locals because the callback runs later, after
                        // showNotification has returned.
                        final String finalTitle = title;
                        final String finalMessage = message;
                        final String finalChannelId = channelId;
                        final int finalNotifyID = notifyID;
                        // Glide loads asynchronously; the notification is posted from one of the
                        // callbacks below, not from this method.
                        Glide.with(getApplicationContext())
                                .asBitmap()                        //the format in which need to be down loaded
                                .load(imageUrl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                        try {
                                            Log.e("datanotify", "onResourceReady ");

                                            // Stored in the field so the branches below can share
                                            // it; they pass copies of it to the image helpers
                                            // rather than the resource itself.
                                            largeIcon = resource;
                                            try {
                                                Log.e("datanotify", "after loading ");

                                                if (largeIcon != null) {
                                                    notificationLarge.setImageViewBitmap(R.id.notification_img, largeIcon);
                                                } else {
                                                    notificationLarge.setViewVisibility(R.id.notification_img, View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                largeIcon.copy(largeIcon.getConfig(), true);

                                                if (largeIcon != null) {
                                                    notificationSmall[0] = new RemoteViews(getPackageName(), R.layout.notification_small_new);
                                                    notificationSmall[0].setTextViewText(R.id.content_title, finalTitle);

                                                    if (!finalMessage.equals("")) {
                                                        notificationSmall[0].setTextViewText(R.id.content_text, finalMessage);
                                                        notificationSmall[0].setViewVisibility(R.id.content_text, View.VISIBLE);
                                                    }
                                                } else {
                                                    Log.d("datanotify", "getCircleBitmap is null");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The null branch posts a plain notification; the
                                            // other posts a big-picture notification whose picture
                                            // has its corners rounded with radius 56.
                                            if (largeIcon == null) {
                                                try {
                                                    Log.d("datanotify", "3");

                                                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);

                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                                    // setSound takes effect on devices without
                                                    // notification channels; on channel-based Android
                                                    // versions, the channel's own settings govern the
                                                    // sound.
                                                    mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(finalTitle)
                                                            .setContentText(finalMessage)
                                                            .setLargeIcon(icon)
                                                            .setAutoCancel(true)
                                                            .setSound(soundUri)
                                                            .setContentIntent(pendingIntent);
                                                    notificationManager.notify(finalNotifyID, mBuilder[0].build());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    // The launcher icon is decoded afresh for each
                                                    // notification and is used as the large icon even
                                                    // when a picture was downloaded.
                                                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                                    mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(finalTitle)
                                                            .setContentText(finalMessage)
                                                            .setLargeIcon(icon)
                                                            .setStyle(new NotificationCompat.BigPictureStyle()
                                                                    .bigPicture(getRoundedBitmap(largeIcon.copy(largeIcon.getConfig(), true), 56))
                                                            )
                                                            .setAutoCancel(true)
                                                            .setSound(soundUri)
                                                            .setContentIntent(pendingIntent);

                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    notificationManager.notify(finalNotifyID, mBuilder[0].build());
                                                } catch (Exception e) {
                                                    // If the big-picture build above failed, this
                                                    // retries with a circle-cropped large icon instead
                                                    // of the launcher icon; each helper gets its own
                                                    // copy because getCircleBitmap recycles what it is
                                                    // given.
                                                    Log.d("datanotify", "2: " + e.getMessage());
                                                    mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                            .setSmallIcon(R.drawable.notifications_icon)
                                                            .setContentTitle(finalTitle)
                                                            .setContentText(finalMessage)
                                                            .setLargeIcon(getCircleBitmap(largeIcon.copy(largeIcon.getConfig(), true)))
                                                            .setStyle(new NotificationCompat.BigPictureStyle()
                                                                    .bigPicture(getRoundedBitmap(largeIcon.copy(largeIcon.getConfig(), true), 56))
                                                            )
                                                            .setAutoCancel(true)
                                                            .setSound(soundUri)
                                                            .setContentIntent(pendingIntent);

                                                    NotificationManager notificationManager =
                                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                    notificationManager.notify(finalNotifyID, mBuilder[0].build());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // On a download failure, the same plain notification as in the
                                    // no-image case is posted, with the launcher icon as the large
                                    // icon.
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        try {
                                            Log.d("datanotify", "on load failed normal notifiation");

                                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                                            mBuilder[0] = new NotificationCompat.Builder(MyFirebaseMessagingService.this, finalChannelId)
                                                    .setSmallIcon(R.drawable.notifications_icon)
                                                    .setContentTitle(finalTitle)
                                                    .setContentText(finalMessage)
                                                    .setLargeIcon(icon)
                                                    .setAutoCancel(true)
                                                    .setSound(soundUri)
                                                    .setContentIntent(pendingIntent);

                                            NotificationManager notificationManager =
                                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(finalNotifyID, mBuilder[0].build());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    } else {

                        // An image key that is present but empty falls back to the plain
                        // notification, posted synchronously.
                        Log.d("datanotify", "4");
                        //load notification with regular image
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                        mBuilder[0] = new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.notifications_icon)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setLargeIcon(icon)
                                .setAutoCancel(true)
                                .setSound(soundUri)
                                .setContentIntent(pendingIntent);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notifyID, mBuilder[0].build());
                    }
                } else {
                    // With no image key, a plain notification with the launcher icon is posted at
                    // once.
                    Log.d("datanotify", "5");


                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                    mBuilder[0] = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setLargeIcon(icon)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, mBuilder[0].build());
                }
            } catch (Exception e) {
                // Any exception while preparing the image load or posting falls back to a single
                // attempt at a plain notification.
                try {

                    Log.d("datanotify", "6");

                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher1);
                    mBuilder[0] = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.notifications_icon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setLargeIcon(icon)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent);

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifyID, mBuilder[0].build());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }


            try {
                Bundle bundle = new Bundle();
                // The event records the saved language, defaulting to "en"; it is logged even when
                // the notification will only come later from the asynchronous image load.
                bundle.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(this).logEvent("notificationShown", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves the raw data map as a string under "notifyreceive" for each message. It then shows a
     * notification only if the data has a "link" key and the "notification" preference, which
     * defaults to true, is set.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        try {
            Map<String, String> data = remoteMessage.getData();
            boolean shownotification = true;

            try {
                shownotification = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("notification", true);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("notifyreceive", remoteMessage.getData().toString()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (data.containsKey("link") && shownotification) {
                showNotification(remoteMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called with a refreshed registration token.
     */
    @Override
    public void onNewToken(String token) {
        try {
            Log.d("MyFirebaseMsgService", "Refreshed token");

            saveToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /*
     * generate a notification id
     * */

    public int generateNotificationId() {
        int id = 0;
        try {
            Date now = new Date();
            // Formats the current day of month, hour, minute and second as digits, and parsing
            // drops any leading zero, so day 7 at 14:05:09 gives "07140509" and then 7140509. The
            // largest value, 31235959, fits in an int. Two messages in the same second get the
            // same id, so the later notification replaces the earlier one.
            id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns a same-size copy of the source with its corners rounded by radius pixels. It uses
     * the same circle-then-SRC_IN masking as getCircleBitmap but leaves the source intact, and
     * returns null on any failure.
     */
    public Bitmap getRoundedBitmap(Bitmap source, int radius) {
        try {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            Rect rectSrc = new Rect(0, 0, source.getWidth(), source.getHeight());

            RectF rectF = new RectF(rectSrc);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xFF424242);
            // A 300x200 source with radius 56 keeps its full 300x200 size and only trims each
            // corner along a 56-pixel arc.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rectSrc, rectSrc, paint);

            return output;
        } catch (Exception e) {
            return null;
        }
    }

}
