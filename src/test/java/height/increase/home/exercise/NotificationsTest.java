package height.increase.home.exercise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.MyFirebaseMessagingService;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.shared.AnalyticsHelper;

/** Issue 11: pushes, reminder workers, the one-time offer alarm, install referrals and analytics. */
public class NotificationsTest extends AppTest {
    /**
     * Shared by every test; tests that read notification id 1 more than once cancel all between
     * reads, because a later post under the same id replaces the earlier one.
     */
    private NotificationManager notifications;

    @Before
    public void returningUser() {
        // The user has already opened the app and picked English, so launcher and main-screen
        // tests skip onboarding and the language picker.
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        notifications = context.getSystemService(NotificationManager.class);
        // Cleared so logged() only matches entries written during this test.
        ShadowLog.clear();
    }

    /**
     * Arguments are key, value pairs; an odd count throws on the last key. The "from" topic is the
     * app's own package topic.
     */
    private void push(String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/" + context.getPackageName());
        // Each pair becomes one data entry of the message; a repeated key keeps the later value.
        for (int i = 0; i < data.length; i += 2)
            bundle.putString(data[i], data[i + 1]);
        // The service is built through its lifecycle first, then handed the message directly,
        // without going through the messaging client.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private Notification posted(int id) {
        // The waitFor result is not checked, so if nothing appears in time this returns null.
        waitFor(() -> shadowOf(notifications).getNotification(id) != null);
        return shadowOf(notifications).getNotification(id);
    }

    private static String text(Notification notification, String key) {
        // The key must be present; a notification without it throws here.
        return notification.extras.getCharSequence(key).toString();
    }

    private static Intent tap(Notification notification) {
        // The intent the tap PendingIntent was built from; nothing is launched.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The request as stored (Room is not read on the main thread). */
    private WorkSpec spec(String id) throws Exception {
        // Room refuses main-thread queries, so the read runs on a fresh single thread and get()
        // blocks until it returns. An unknown id gives null.
        return Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
    }

    /** The request under the tag that is still to run. */
    private WorkSpec due(String tag) throws Exception {
        // Running and finished requests are skipped; for periodic work this is the next run after
        // the current one. Gives null when nothing under the tag is queued.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(tag).get())
            if (info.getState() == WorkInfo.State.ENQUEUED)
                return spec(info.getId().toString());
        return null;
    }

    /** Runs the scheduled request as WorkManager does when its time comes, and waits until it has run. */
    private void run(String tag) throws Exception {
        // Throws if nothing under the tag is queued. startWork runs it at once, whatever its
        // initial delay.
        String id = due(tag).id;
        WorkManagerImpl.getInstance(context).startWork(id);
        assertTrue(waitFor(() -> {
            try {
                WorkSpec spec = spec(id);
                // One-time work ends in a finished state; periodic work goes back to queued with
                // its period start set, so either counts as done.
                return spec.state.isFinished() || spec.periodStartTime > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
    }

    /**
     * True only if a single entry for the tag contains every part; parts spread over several
     * entries don't match. With no parts, any entry matches.
     */
    private static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts)
                all &= item.msg.contains(part);
            if (all)
                return true;
        }
        return false;
    }

    /** Job 1: a push with a link posts its title, body, the app's icon and the served picture on the articles channel; the tap goes through the splash to the article reader. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushOpensItsArticle() {
        // The link is sent URL-encoded and must arrive decoded (see the link extra below); the id
        // becomes the notification id. Native graphics let the served picture decode into a bitmap
        // for the big-picture style.
        push("title", "New article", "body", "Read it today", "link", "https%3A%2F%2Fdeeplink.example%2Farticle%2F201", "id", "7", "image", "https://images.example/test.png?size=1");
        Notification notification = posted(7);
        assertEquals("BeautyTips", notification.getChannelId());
        assertEquals("New article", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Read it today", text(notification, Notification.EXTRA_TEXT));
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.getLargeIcon());
        // The push id travels on the tap as notifyID.
        assertEquals(7, tap(notification).getIntExtra("notifyID", 0));
        Intent main = nextStarted(start(SplashScreen.class, tap(notification)));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://deeplink.example/article/201", main.getStringExtra("link"));
        MainActivity home = start(MainActivity.class, main);
        // Lets the main screen's delayed posts run before its started activities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The main screen may start other screens first; they are drained until the article reader
        // shows up or none are left.
        Intent next;
        while ((next = nextStarted(home)) != null && !SecondMainActivity.class.getName().equals(next.getComponent().getClassName())) ;
        assertNotNull(next);
        assertTrue(next.getBooleanExtra("articlefragment", false));
        assertEquals("201", next.getStringExtra("id"));
        // Every received push is stored as key=value text, whether or not it posts.
        assertTrue(prefs.getString("notifyreceive", "").contains("link="));
    }

    /** Job 1, branches: without a link or with notifications off nothing is posted, the push is stored either way; a push without a picture uses the other channel. */
    @Test
    public void pushWithoutLinkOrWithNotificationsOffPostsNothing() {
        push("title", "No link");
        assertTrue(prefs.getString("notifyreceive", "").contains("title=No link"));
        // With notifications off the push must still be stored but not posted.
        prefs.edit().putBoolean("notification", false).commit();
        push("title", "Muted", "link", "https://deeplink.example/video/test-video-a1", "id", "8");
        assertTrue(prefs.getString("notifyreceive", "").contains("title=Muted"));
        // Flushes anything the service queued on the main thread before checking that nothing was
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        prefs.edit().putBoolean("notification", true).commit();
        push("title", "Video", "link", "https://deeplink.example/video/test-video-a1", "id", "8");
        // No image in the data, so the other channel is used.
        assertEquals("Others", posted(8).getChannelId());
    }

    /** Job 2: the main screen's two reminders post their offers to the premium screens; the daily one schedules its next run. */
    @Test
    public void mainScreenRemindersPostTheirOffers() throws Exception {
        // Starting the main screen is what schedules both reminders.
        start(MainActivity.class);
        run("newPremiumNotify");
        Notification offer = posted(1);
        assertEquals("16465", offer.getChannelId());
        assertEquals("fromCardNotifyPremium", tap(offer).getStringExtra("fromCardView"));
        assertEquals(MainActivity.class.getName(), tap(offer).getComponent().getClassName());
        // The daily reminder queues its next run 24 hours on.
        assertEquals(TimeUnit.HOURS.toMillis(24), due("newPremiumNotify").initialDelay);
        // Both reminders post under id 1; without clearing, the next read would return the first
        // offer.
        notifications.cancelAll();
        run("premiumNotifyEvening");
        Notification trial = posted(1);
        assertEquals("16463", trial.getChannelId());
        // The title varies between wordings; either word is accepted.
        assertTrue(text(trial, Notification.EXTRA_TITLE).contains("Premium") || text(trial, Notification.EXTRA_TITLE).contains("gift"));
        assertEquals(OnBoardingMainActivity.class.getName(), tap(trial).getComponent().getClassName());
        assertEquals("fromCardView", tap(trial).getStringExtra("fromCardView"));
    }

    /** Job 2, paid: a user with premium gets neither reminder, and the daily one still comes back. */
    @Test
    public void paidUserGetsNoReminders() throws Exception {
        start(MainActivity.class);
        // Premium is set after the main screen scheduled the reminders, so the workers themselves
        // must check it when they run.
        prefs.edit().putBoolean("premiumTaken", true).commit();
        run("newPremiumNotify");
        run("premiumNotifyEvening");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Paid or not, the daily reminder re-queues itself.
        assertNotNull(due("newPremiumNotify"));
    }

    /** Job 2, onboarding: the goals reminder it schedules asks to select goals and opens the onboarding at the goals. */
    @Test
    public void onboardingReminderAsksForGoals() throws Exception {
        // A new user who has already chosen a language, so onboarding shows its page instead of
        // starting the picker.
        prefs.edit().putBoolean("appOpened", false).putBoolean("notLangLoaded", false).commit();
        start(OnBoardingMainActivity.class);
        run("notEnterLastPage");
        Notification goals = posted(1);
        assertEquals("Select your goals", text(goals, Notification.EXTRA_TITLE));
        assertEquals(OnBoardingMainActivity.class.getName(), tap(goals).getComponent().getClassName());
        assertTrue(tap(goals).getBooleanExtra("fromNotEnter", false));
    }

    /** Job 2, left unpaid: leaving the shown premium page queues the reminder Remote Config names, an hour on; it posts its entry, and entering the app cancels the other. */
    @Test
    public void leavingThePremiumPageUnpaidQueuesTheChosenReminder() throws Exception {
        prefs.edit().putBoolean("appOpened", false).putBoolean("notLangLoaded", false).commit();
        // Each pair is the stored entry value and the tag and worker suffix expected; an empty
        // value falls back to Home.
        for (String[] chosen : new String[][]{{"Intro", "Intro"}, {"", "Home"}}) {
            prefs.edit().putString("fromEnterPremium", chosen[0]).commit();
            ActivityController<OnBoardingMainActivity> page = Robolectric.buildActivity(OnBoardingMainActivity.class).setup();
            WebView web = page.get().findViewById(R.id.webView);
            // The page reports itself shown; pausing the activity then counts as leaving it
            // unpaid.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app-links.example/onboardingShown");
            page.pause();
            WorkSpec reminder = due("NotBuyLastPage" + chosen[1]);
            assertEquals("com.ixnonor.crafts.work_manager.EnterPremium" + chosen[1], reminder.workerClassName);
            assertEquals(TimeUnit.HOURS.toMillis(1), reminder.initialDelay);
        }
        // Leaving the page can post its own notification; clearing leaves only the reminder's
        // under id 1.
        notifications.cancelAll();
        run("NotBuyLastPageIntro");
        assertTrue(tap(posted(1)).getBooleanExtra("fromEnterPremiumIntro", false));
        // Entering the main screen cancels the Home reminder that is still queued.
        start(MainActivity.class);
        assertNull(due("NotBuyLastPageHome"));
    }

    /** Job 3: the first alarm only arms; later ones post the offer with its discount while it is unseen and the app opened fewer than two times. */
    @Test
    public void offerAlarmPostsTheDiscount() {
        // 30 against 120 is a 75% discount: 1 − 30/120 = 0.75.
        prefs.edit().putString("actualIntroprice", "30").putString("actualmonthprice", "120").commit();
        sendNotification alarm = new sendNotification();
        // The first alarm only sets alarmring and posts nothing.
        alarm.onReceive(context, new Intent(context, sendNotification.class));
        assertTrue(prefs.getBoolean("alarmring", false));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        alarm.onReceive(context, new Intent(context, sendNotification.class));
        Notification offer = posted(1);
        assertEquals("Get it now", text(offer, Notification.EXTRA_TITLE));
        assertEquals("Get 75% off on premium. Offer ends soon.", text(offer, Notification.EXTRA_TEXT));
        assertTrue(tap(offer).getBooleanExtra("fromOneTimeNotifiacation", false));
        notifications.cancelAll();
        // Two opens stop the offer even though it is unseen.
        prefs.edit().putInt("appOpenedtime", 2).commit();
        alarm.onReceive(context, new Intent(context, sendNotification.class));
        // Back under two opens, but a viewed offer stops it too; neither alarm may post.
        prefs.edit().putInt("appOpenedtime", 1).putBoolean("onTimeOfferViewed", true).commit();
        alarm.onReceive(context, new Intent(context, sendNotification.class));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Job 3, discount rule: the stored default, a dearer intro price, equal prices and a near-free intro. */
    @Test
    public void offerDiscountRule() {
        // Already armed, so every alarm in the loop posts.
        prefs.edit().putBoolean("alarmring", true).commit();
        // Columns are intro price, month price and the percent expected. A null price removes the
        // key, so the stored default applies. A dearer intro gives 50, equal prices and a
        // near-free intro give 84, and a 5% discount is padded to two digits.
        String[][] cases = {{null, null, "63"}, {"150", "100", "50"}, {"100", "100", "84"}, {"0.1", "100", "84"}, {"95", "100", "05"}};
        for (String[] prices : cases) {
            prefs.edit().putString("actualIntroprice", prices[0]).putString("actualmonthprice", prices[1]).commit();
            new sendNotification().onReceive(context, new Intent(context, sendNotification.class));
            assertEquals("Get " + prices[2] + "% off on premium. Offer ends soon.", text(posted(1), Notification.EXTRA_TEXT));
        }
    }

    /** Job 4: a referral broadcast before the app ever opened is logged to both analytics and handed to Google Analytics' receiver; one without a referrer fails nothing. */
    @Test
    public void referralIsLoggedAndHandedOn() throws Exception {
        // Clears the helper's static analytics objects, as before any screen set them, so the
        // receiver has to get them itself.
        for (String name : new String[]{"tracker", "firebaseAnalytics"}) {
            Field field = AnalyticsHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The referrer stays encoded; the campaign receiver's log must show it as sent.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dnewsletter"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("GoogleAnalytics", "&ec=Referral", "&ea=App installed from referral"));
        assertTrue(logged("FirebaseAnalytics", "Referral", "App installed from referral"));
        assertTrue(logged("CampaignTrackingReceiver", "utm_source%3Dnewsletter"));
        // Passes as long as a broadcast with no referrer throws nothing.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 5: the application's one tracker is the main screen's; its events reach it and Firebase with category, action and label. */
    @Test
    public void mainScreenEventsReachBothAnalytics() throws Exception {
        Tracker tracker = ((AnalyticsApplication) context).getDefaultTracker();
        // The application keeps and returns one tracker, not a new one per call.
        assertSame(tracker, ((AnalyticsApplication) context).getDefaultTracker());
        start(MainActivity.class);
        Field field = AnalyticsHelper.class.getDeclaredField("tracker");
        field.setAccessible(true);
        // The main screen hands the helper that same tracker.
        assertSame(tracker, field.get(null));
        assertTrue(logged("GoogleAnalytics", "&ec=Main Activity", "&ea=started", "&el="));
        // Firebase gets the category with its space replaced by an underscore, and action and
        // label as parameters.
        assertTrue(logged("FirebaseAnalytics", "Main_Activity", "action=started", "label="));
    }
}
