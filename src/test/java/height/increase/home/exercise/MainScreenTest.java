/*
 * Drives MainActivity under Robolectric as a returning English-speaking user: the bottom bars and
 * back handling, the splash promo, upsell triggers, deep and pushed links, reminders and alarms,
 * billing and update callbacks, and the stored background fetches. Before each test, static flags
 * are reset, and afterwards the default Locale is put back. started() drains every Intent the
 * application has started, find() picks one by class, and linked() and pushed() set actionCounter
 * before feeding a URL to handleDeepLink or to the launch Intent. launch() and relaunch() clear
 * the static splashShown field by reflection so the splash can show again in the same process, and
 * shown() polls for the dialog with the looper clock running.
 */
package height.increase.home.exercise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonParser;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.work_manager.NotEnterPremium;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.shared.AnalyticsHelper;

/** Issue 5: the main screen's bars and tabs, splash promo, upsell, deep links, reminders, purchases/updates and background fetches. */
public class MainScreenTest extends AppTest {
    /**
     * The default Locale as found before each test, restored afterwards.
     */
    private Locale locale;

    @Before
    public void returningUser() throws Exception {
        // Kept so restoreLocale can undo any change a launch makes to the default Locale.
        locale = Locale.getDefault();
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        // showIntroduction and isPremium are static and outlive a test, so each test sets them
        // again.
        MainActivity.showIntroduction = true;
        AnalyticsHelper.isPremium = false;
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Job 1: the drawn bar holds its tabs; each opens its fragment, the premium tab its screen. */
    @Test
    public void bottomBarTabsOpenTheirFragments() throws Exception {
        // Stores course languages and a grouping answer before launch, so the first build of the
        // bars reads them.
        prefs.edit().putString("courseLangs", "[\"en\",\"fi\"]").putString("groupingDatas", served("api.example/apps-grouping-console/get-apps-api.php")).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent()).setup();
        MainActivity main = controller.get();
        BottomNavigationView bar = visibleBar(main);
        // Either bar may be drawn, so the expected tab list follows whichever one is visible.
        boolean premium = bar.getId() == R.id.nav_view_premium;
        assertTrue(premium || bar.getId() == R.id.nav_view_keto);
        int[] tabs = premium
                ? new int[]{R.id.newTrackHomeFragment, R.id.newHome, R.id.articleRead, R.id.groupingFragment, R.id.onBoardingMainActivity}
                : new int[]{R.id.newTrackHomeFragment, R.id.newHome, R.id.dietListFragment, R.id.recipeItem, R.id.articleRead};
        assertArrayEquals(tabs, menuIds(bar));
        assertEquals(R.id.newHome, bar.getSelectedItemId());
        for (int tab : tabs) {
            // Drains earlier Intents so only the tab's own start is read afterwards.
            started();
            bar.findViewById(tab).performClick();
            idle();
            // The premium tab starts OnBoardingMainActivity instead of a fragment; after a pause
            // and resume the bar selects newHome again.
            if (tab == R.id.onBoardingMainActivity) {
                assertEquals(OnBoardingMainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
                controller.pause().resume();
                idle();
                assertEquals(R.id.newHome, bar.getSelectedItemId());
                assertOpens(main, R.id.newHome);
            } else
                assertOpens(main, tab);
        }
        // Destinations without a tab are reached through navController directly.
        for (int destination : new int[]{R.id.favorite2, R.id.settingsFragment2, R.id.searchFragment2, R.id.babyLed}) {
            main.navController.navigate(destination);
            idle();
            assertOpens(main, destination);
        }
    }

    /** Job 1, back: another tab returns to the videos tab, the videos tab home; on home the exit dialog asks, Cancel stays, Exit finishes. */
    @Test
    public void backReturnsHomeThenExitDialogFinishes() {
        MainActivity main = home(intent());
        BottomNavigationView bar = visibleBar(main);
        // From the articles tab, back goes first to newHome, then to newTrackHomeFragment.
        bar.findViewById(R.id.articleRead).performClick();
        idle();
        for (int tab : new int[]{R.id.newHome, R.id.newTrackHomeFragment}) {
            main.onBackPressed();
            idle();
            assertEquals(tab, bar.getSelectedItemId());
            assertOpens(main, tab);
        }
        // A further back on the home tab shows the exit dialog instead of leaving.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.sure_to_exit), shadowOf(exit).getMessage().toString());
        // The negative button keeps the activity; the next back shows the dialog again, and the
        // positive button finishes.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle();
        exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    /** Job 1, bar choice: the premium or the keto bar is drawn, one shown, on the videos tab after a recreation too; a language without courses, recipes or articles loses those tabs. */
    @Test
    public void launchesDrawEitherBarAndLanguageRemovesTabs() {
        // Under is, the bars keep only two tabs, plus the premium tab on the premium bar.
        prefs.edit().putString("languageset", "is").commit();
        Set<Integer> drawn = new HashSet<>();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent()).setup();
        // The bar drawn varies between launches, so the activity is recreated up to 40 times until
        // both ids have been seen.
        for (int i = 0; i < 40 && drawn.size() < 2; i++) {
            BottomNavigationView bar = visibleBar(controller.recreate().get());
            drawn.add(bar.getId());
            assertEquals(R.id.newHome, bar.getSelectedItemId());
            int[] tabs = bar.getId() == R.id.nav_view_premium
                    ? new int[]{R.id.newTrackHomeFragment, R.id.newHome, R.id.onBoardingMainActivity}
                    : new int[]{R.id.newTrackHomeFragment, R.id.newHome};
            assertArrayEquals(tabs, menuIds(bar));
        }
        assertEquals(new HashSet<>(Arrays.asList(R.id.nav_view_premium, R.id.nav_view_keto)), drawn);
    }

    /** Job 2: a plain launch (the videos tab) fetches the splash answer, stores it and shows the served promo; a "display" tap closes it; unlimited shows again. */
    @Test
    public void splashPromoShowsAndTapCloses() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        // Polls up to 100 rounds, each with 250 ms of looper clock and 100 ms of real sleep.
        assertTrue(shown(() -> main.splashDialog));
        View dialog = main.splashDialog.getWindow().getDecorView();
        assertTrue(shows(dialog, "Test Splash Message") && shows(dialog, "Test Button"));
        // The splash answer also writes showAds false and showAssistant true.
        assertFalse(prefs.getBoolean("showAds", true));
        assertTrue(prefs.getBoolean("showAssistant", false));
        // flashButton is the display action here, and it closes the dialog.
        main.splashDialog.findViewById(R.id.flashButton).performClick();
        assertFalse(main.splashDialog.isShowing());
        assertTrue(prefs.getString("messageSplash", "").contains("Test Splash Message"));
        MainActivity again = relaunch(controller);
        // The same promo shows again after a relaunch.
        assertTrue(shown(() -> again.splashDialog));
    }

    /** Job 2, taps: "url" opens its link (a deep link through handleDeepLink), the next unseen shows, clicked ones not again; "inapp" routes its deep link. */
    @Test
    public void splashUrlAndInappTaps() throws Exception {
        // Under fi, the splash answer offers a url promo first.
        prefs.edit().putString("languageset", "fi").commit();
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        assertTrue(shown(() -> main.splashDialog));
        assertTrue(shows(main.splashDialog.getWindow().getDecorView(), "Test Url Splash"));
        // Drains launch Intents so that the image tap's start is the only one left.
        started();
        // Tapping the image starts exactly one view of the promo URL and closes the dialog.
        main.splashDialog.findViewById(R.id.imageFlash).performClick();
        List<Intent> opened = started();
        assertEquals(1, opened.size());
        assertEquals("https://web.example/promo", opened.get(0).getDataString());
        assertFalse(main.splashDialog.isShowing());
        // The next relaunch shows the promo not yet seen; its button starts an ACTION_VIEW.
        MainActivity link = relaunch(controller);
        assertTrue(shown(() -> link.splashDialog));
        assertTrue(shows(link.splashDialog.getWindow().getDecorView(), "Test Link Splash"));
        link.splashDialog.findViewById(R.id.flashButton).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(link).getAction());
        MainActivity again = relaunch(controller);
        // Only 30 rounds here: both promos have been clicked, so none should show, and the shorter
        // wait keeps the test short.
        assertFalse(shown(() -> again.splashDialog, 30));

        // Under is, the promo is an inapp one, whose tap restarts MainActivity with the offer URL
        // in its args bundle.
        prefs.edit().putString("languageset", "is").commit();
        MainActivity inapp = relaunch(controller);
        assertTrue(shown(() -> inapp.splashDialog));
        started();
        inapp.splashDialog.findViewById(R.id.flashButton).performClick();
        Intent page = nextStarted(inapp);
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://web.example/offer", page.getBundleExtra("args").getString("url"));
        assertFalse(inapp.splashDialog.isShowing());
    }

    /** Job 3: an unpaid user on an even launch above two gets the premium onboarding. */
    @Test
    public void unpaidUserIsSentToPremiumOnboarding() {
        // 4 is even and above two, so this launch counts as an upsell launch.
        prefs.edit().putInt("appOpenedtime", 4).commit();
        home(intent());
        // Several origin tags are accepted, so only membership in the set is checked.
        Intent upsell = find(started(), OnBoardingMainActivity.class);
        assertTrue(Arrays.asList("fromCardRibson", "fromCardNotifyPremium", "fromCardView").contains(upsell.getStringExtra("fromCardView")));
    }

    /** Job 3, trigger: an odd launch shows no upsell; the notify-premium card does. */
    @Test
    public void upsellOnlyOnEvenLaunchesOrFromThePremiumCard() {
        // 3 is odd: no upsell. Then, with the count at 0, the notify-premium card still triggers
        // one.
        prefs.edit().putInt("appOpenedtime", 3).commit();
        home(intent());
        assertNull(find(started(), OnBoardingMainActivity.class));
        prefs.edit().putInt("appOpenedtime", 0).commit();
        home(intent().putExtra("fromCardView", "fromCardNotifyPremium"));
        assertNotNull(find(started(), OnBoardingMainActivity.class));
    }

    /** Job 4: a pushed openurl link restarts the main screen, which shows the URL in its web view. */
    @Test
    public void pushedLinkShowsItsPage() {
        // Everything after openurl/ becomes the page's URL.
        home(intent().putExtra("link", "https://deeplink.example/openurl/https://web.example/page"));
        Intent page = find(started(), MainActivity.class);
        assertEquals("webview", page.getStringExtra("fragment"));
        // The restarted Intent is started by hand to check that it lands on webviewMainFragment
        // and loads the page.
        MainActivity shown = start(MainActivity.class, page);
        idle();
        assertEquals(R.id.webviewMainFragment, shown.navController.getCurrentDestination().getId());
        WebView web = shown.findViewById(R.id.webView_main);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://web.example/page"));
    }

    /** Job 4, handleDeepLink: each kind reaches its branch (share: the app named, or the chooser); a third article open is skipped. */
    @Test
    public void deepLinkKindsReachTheirBranches() {
        MainActivity main = home(intent());
        // Each linked() call sets actionCounter, drains earlier starts, runs handleDeepLink and
        // returns the next started Intent.
        Intent referral = linked(main, "https://deeplink.example/referralurl/https://web.example/ref?catdisplayname=Invite%20Friends", 1);
        Bundle args = referral.getBundleExtra("args");
        assertEquals("webview", referral.getStringExtra("fragment"));
        assertEquals("https://web.example/ref?catdisplayname=Invite%20Friends", args.getString("url"));
        // The title is the decoded catdisplayname query value.
        assertEquals("Invite Friends", args.getString("title"));
        assertTrue(args.getBoolean("referal") && args.getBoolean("params"));

        // share/<package>/<url> sends the URL as text to the named package.
        Intent share = linked(main, "https://deeplink.example/share/whatsapp/https://web.example/app", 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("https://web.example/app", share.getStringExtra(Intent.EXTRA_TEXT));

        // A space inside the category path is kept in the code extra.
        assertEquals("Test Category A", linked(main, "https://deeplink.example/category/Test Category A/?catdisplayname=A", 1).getStringExtra("code"));
        assertEquals("201", linked(main, "https://deeplink.example/article/201/test-article-one", 1).getStringExtra("id"));
        assertEquals("", linked(main, "deeplink://app/articles", 1).getStringExtra("id"));
        // With actionCounter at 3, the article open is skipped and nothing starts.
        assertNull(linked(main, "https://deeplink.example/article/202/test-article-two", 3));

        assertEquals("fromCardView", linked(main, "https://deeplink.example/premium", 1).getStringExtra("fromCardView"));

        assertEquals("https://web.example/two", linked(main, "http://links.example/openurl2/https://web.example/two", 1).getBundleExtra("args").getString("url"));
        Intent external = linked(main, "https://deeplink.example/openurlexternally/https://web.example/ext", 1);
        assertEquals("https://web.example/ext", external.getDataString());
        assertTrue((external.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // review opens the market page of this package and toasts review_on_play.
        assertEquals("market://details?id=" + context.getPackageName(), linked(main, "https://deeplink.example/review", 1).getDataString());
        assertEquals(context.getString(R.string.review_on_play), ShadowToast.getTextOfLatestToast());
        Bundle feedback = linked(main, "https://deeplink.example/feedback", 1).getBundleExtra("args");
        assertTrue(feedback.getBoolean("feedback"));
        assertEquals("Feedback", feedback.getString("title"));
        // A URL matching none of the kinds is opened as a view of itself.
        assertEquals("https://web.example/other", linked(main, "https://web.example/other", 1).getDataString());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Two sharers are registered for text/plain; share/all then builds a chooser whose main
        // Intent targets the bluetooth package and whose initial intents begin with the other one.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, sharer("com.whatsapp"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, sharer("com.android.bluetooth"));
        Intent chooser = linked(main, "https://deeplink.example/share/all/https://web.example/app", 1);
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth", first.getComponent().getPackageName());
        assertEquals("https://web.example/app", first.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getComponent().getPackageName());

        // From the newHome tab, goback starts nothing and returns to the home tab.
        visibleBar(main).findViewById(R.id.newHome).performClick();
        idle();
        assertNull(linked(main, "https://deeplink.example/goback", 1));
        assertOpens(main, R.id.newTrackHomeFragment);
    }

    /** Job 4, push links: articles (even on a third open), article, tags, category, video, links.example. */
    @Test
    public void pushedLinkKindsOpenTheirScreens() {
        // articles opens even with actionCounter at 3, unlike the article link through
        // handleDeepLink above.
        Intent articles = pushed("https://deeplink.example/articles", SecondMainActivity.class, 3);
        assertTrue(articles.getBooleanExtra("articlefragment", false) && articles.getBooleanExtra("push", false));
        assertEquals("201", pushed("https://deeplink.example/article/201", SecondMainActivity.class, 1).getStringExtra("id"));
        Intent tags = pushed("https://deeplink.example/tags/testtag", SecondMainActivity.class, 1);
        assertEquals("testtag", tags.getStringExtra("code"));
        assertTrue(tags.getBooleanExtra("tag", false));
        Intent category = pushed("https://deeplink.example/category/Test%20Category%20A", SecondMainActivity.class, 1);
        assertEquals("Test Category A", category.getStringExtra("code"));
        // The default is true, so a false result proves the tag extra was set to false.
        assertFalse(category.getBooleanExtra("tag", true));
        Intent video = pushed("https://deeplink.example/video/test-video-a1", SecondMainActivity.class, 1);
        assertTrue(video.getBooleanExtra("playerfragment", false));
        assertEquals("test-video-a1", video.getStringExtra("code"));
        // A links.example openurl2 link restarts MainActivity instead of SecondMainActivity.
        assertEquals("https://web.example/two", pushed("http://links.example/openurl2/https://web.example/two", MainActivity.class, 1).getBundleExtra("args").getString("url"));
    }

    /** Job 5: channels, both premium reminders once, onboarding reminder cancelled, topics subscribed once. */
    @Test
    public void startSchedulesRemindersOnce() throws Exception {
        WorkManager work = WorkManager.getInstance(context);
        // Cancels and prunes earlier work so that only this test's requests are left.
        work.cancelAllWork().getResult().get();
        work.pruneWork().getResult().get();
        // An onboarding reminder is queued under notEnterLastPage so the launch can be seen
        // cancelling it.
        work.enqueue(new OneTimeWorkRequest.Builder(NotEnterPremium.class).setInitialDelay(1, TimeUnit.HOURS).addTag("notEnterLastPage").build()).getResult().get();
        home(intent());
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals("Tips and Suggestions", notifications.getNotificationChannel("BeautyTips").getName().toString());
        assertEquals("Others", notifications.getNotificationChannel("Others").getName().toString());
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosByTag("notEnterLastPage").get().get(0).getState());
        // A second launch, with language fi, is checked for the two premium reminders.
        prefs.edit().putString("languageset", "fi").commit();
        home(intent());
        WorkSpec next = spec("newPremiumNotify");
        assertEquals(WmPremiumNewNotify.class.getName(), next.workerClassName);
        // The expected delay runs to the next 10:00, today if it has not passed yet, else
        // tomorrow; at 09:00 that is about 1 h, at 11:00 about 23 h. A tolerance of 3 minutes
        // allows for time spent in the test.
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ten.set(Calendar.MINUTE, 0);
        if (ten.getTimeInMillis() < System.currentTimeMillis())
            ten.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(Math.abs(ten.getTimeInMillis() - System.currentTimeMillis() - next.initialDelay) < 3 * 60_000);
        // The evening reminder repeats every 3 days, with its first run after 2.
        WorkSpec periodic = spec("premiumNotifyEvening");
        assertEquals(WmPremiumlNotify.class.getName(), periodic.workerClassName);
        assertEquals(TimeUnit.DAYS.toMillis(3), periodic.intervalDuration);
        assertEquals(TimeUnit.DAYS.toMillis(2), periodic.initialDelay);
        assertTrue(prefs.getBoolean("subscribed", false));
        // The topic is the package name plus _en, even though the language was switched to fi
        // before this launch.
        assertEquals(context.getPackageName() + "_en", prefs.getString("subscribedTopic", ""));
    }

    /** Job 5, one-time offer: the first two offer launches start it with its daily alarm, the third not. */
    @Test
    public void oneTimeOfferOnTheFirstTwoLaunches() {
        // introductoryshow makes the launches count as one-time offer launches.
        prefs.edit().putBoolean("introductoryshow", true).commit();
        MainActivity main = home(intent());
        // The offer screen gets a fixed packageId.
        assertEquals("keto.weightloss.diet.plan", find(started(), PremiumOneTime.class).getStringExtra("packageId"));
        // The offer also schedules a daily RTC_WAKEUP alarm whose operation targets
        // sendNotification.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(sendNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Two more launches from the notification: the second counts as an offer launch, the third
        // does not.
        Intent fromNotification = intent().putExtra("fromOneTimeNotifiacation", true);
        home(fromNotification);
        assertTrue(find(started(), PremiumOneTime.class).getBooleanExtra("fromOneTimeNotifiacation", false));
        home(fromNotification);
        assertNull(find(started(), PremiumOneTime.class));
        // Every launch above was counted, three in all.
        assertEquals(3, prefs.getInt("appOpenedtime", 0));
    }

    /** Job 6: billing and updates find no Play Store; the user stays unpaid; a pending purchase only asks to wait. */
    @Test
    public void billingAndUpdatesLeaveTheUserUnpaid() throws Exception {
        MainActivity main = home(intent());
        // appLanguages being stored shows the launch's fetches have finished.
        assertTrue(waitFor(() -> prefs.contains("appLanguages")));
        // billingClient is private, so it is read by reflection; it never becomes ready without a
        // store.
        Field billing = MainActivity.class.getDeclaredField("billingClient");
        billing.setAccessible(true);
        assertFalse(((BillingClient) billing.get(main)).isReady());
        // The first PlayCore log is the update service's error, so no updateVersionCode is stored
        // and no update dialog shows.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").get(0).msg.contains("AppUpdateService : onError(-9)"));
        assertFalse(prefs.contains("updateVersionCode"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A cancelled result with a null purchase list changes nothing.
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        // This purchase JSON is handled as pending, as the dialog title asserted below shows.
        Purchase pending = new Purchase("{\"productId\":\"rstream_premium__iap_ios4\",\"purchaseState\":4,\"purchaseToken\":\"token\"}", "");
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Arrays.asList(pending));
        idle();
        assertEquals("Sorry, Your purchase is still pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefs.getBoolean("premiumapp", false) || AnalyticsHelper.isPremium || main.isFinishing());
        // A pending purchase starts no screen.
        assertTrue(started().isEmpty());
    }

    /** Job 7: the three fetches store what is served under their readers' keys. */
    @Test
    public void backgroundFetchesStoreTheServedData() throws Exception {
        MainActivity main = home(intent());
        // Waits for both stored answers before comparing them.
        assertTrue(waitFor(() -> prefs.contains("appLanguages") && prefs.contains("courseVisibility")));
        // appLanguages is compared after a Gson parse of the served file, so formatting
        // differences in the file do not matter; courseVisibility is stored verbatim.
        assertEquals(JsonParser.parseString(served("content.example/app-console/get-app-languages-api.php/appname=com.ixnonor.crafts")).toString(), prefs.getString("appLanguages", ""));
        assertTrue(prefs.getBoolean("multiplelanguages", false));
        assertEquals(served("console.example/app-console/get-learn-series-apps-list-api.php"), prefs.getString("courseVisibility", ""));
        // fetchLanguageList is private, so it is called through reflection; it stores the aerobic
        // languages.
        Method aerobic = MainActivity.class.getDeclaredMethod("fetchLanguageList");
        aerobic.setAccessible(true);
        aerobic.invoke(main);
        assertTrue(waitFor(() -> prefs.contains("aerobicLangs")));
        assertEquals("[\"en\",\"nl\"]", prefs.getString("aerobicLangs", ""));
    }

    /** Job 7: course visibility is fetched once a day. */
    @Test
    public void courseVisibilityFetchedOncePerDay() {
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        // A CourseVisibleSeed of today's date in dd-MMM-yyyy means course visibility is not
        // fetched again.
        prefs.edit().putString("courseVisibility", "[]").putString("CourseVisibleSeed", today).commit();
        home(intent());
        assertTrue(waitFor(() -> prefs.contains("appLanguages")));
        // An unasserted wait gives any fetch time to run, then the stored value must still be [].
        waitFor(() -> !"[]".equals(prefs.getString("courseVisibility", "")));
        assertEquals("[]", prefs.getString("courseVisibility", ""));
        // An old seed makes the next launch fetch again and move the seed to today.
        prefs.edit().putString("CourseVisibleSeed", "01-Jan-2000").commit();
        home(intent());
        assertTrue(waitFor(() -> !"[]".equals(prefs.getString("courseVisibility", ""))));
        assertEquals(today, prefs.getString("CourseVisibleSeed", ""));
    }

    private Intent intent() {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Drains earlier starts first, so find(started()) sees only what this launch starts.
     */
    private static MainActivity home(Intent intent) {
        started();
        return start(MainActivity.class, intent);
    }

    /** A plain launch in a process that has not shown the splash yet. */
    private ActivityController<MainActivity> launch() throws Exception {
        // splashShown is static and survives launches in one process, so it is cleared before each
        // one.
        splashNotShown();
        return Robolectric.buildActivity(MainActivity.class, intent()).setup();
    }

    /** Recreates the activity (as on a configuration change) in a process that has not shown the splash yet. */
    private static MainActivity relaunch(ActivityController<MainActivity> controller) throws Exception {
        splashNotShown();
        return controller.recreate().get();
    }

    private static void splashNotShown() throws Exception {
        // A static private field, so it is set with a null receiver.
        Field splashShown = MainActivity.class.getDeclaredField("splashShown");
        splashShown.setAccessible(true);
        splashShown.set(null, false);
    }

    /** Waits for the splash dialog, letting the clock run (Picasso delivers its batch after a delay). */
    private static boolean shown(Supplier<Dialog> dialog) throws InterruptedException {
        return shown(dialog, 100);
    }

    private static boolean shown(Supplier<Dialog> dialog, int rounds) throws InterruptedException {
        // Each round runs 250 ms of looper clock and then sleeps 100 ms of real time, so 100
        // rounds take about 10 s of real time.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (dialog.get() != null && dialog.get().isShowing())
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    private Intent pushed(String link, Class<?> screen, int actionCounter) {
        MainActivity.actionCounter = actionCounter;
        home(intent().putExtra("link", link));
        // 50 ms of looper clock lets delayed starts happen before the Intents are drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return find(started(), screen);
    }

    private static Intent linked(MainActivity main, String url, int actionCounter) {
        MainActivity.actionCounter = actionCounter;
        started();
        // The same activity is passed as the context, with an empty second argument.
        main.handleDeepLink(url, "", main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return nextStarted(main);
    }

    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent next;
        // The application's shadow records starts from every activity, so this drains them all.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            intents.add(next);
        return intents;
    }

    private static Intent find(List<Intent> intents, Class<?> screen) {
        // Implicit Intents have no component and are skipped.
        for (Intent intent : intents)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()))
                return intent;
        return null;
    }

    private static BottomNavigationView visibleBar(MainActivity main) {
        BottomNavigationView shown = null;
        // At most one of the five bars may be visible; returns null if none is.
        for (int id : new int[]{R.id.nav_view, R.id.nav_view_premium, R.id.nav_view_keto, R.id.nav_view_athul, R.id.nav_view_baby}) {
            BottomNavigationView bar = main.findViewById(id);
            if (bar.getVisibility() == View.VISIBLE) {
                assertNull(shown);
                shown = bar;
            }
        }
        return shown;
    }

    private static int[] menuIds(BottomNavigationView bar) {
        // Item ids in menu order, which the tests compare with assertArrayEquals.
        int[] ids = new int[bar.getMenu().size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = bar.getMenu().getItem(i).getItemId();
        return ids;
    }

    private static void assertOpens(MainActivity main, int destination) {
        assertEquals(destination, main.navController.getCurrentDestination().getId());
        // Besides the destination id, the nav host's primary fragment must have a created view.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        assertNotNull(host.getChildFragmentManager().getPrimaryNavigationFragment().getView());
    }

    private static ResolveInfo sharer(String packageName) {
        // A minimal sharer entry whose activity name is the package name plus .Share.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.nonLocalizedLabel = packageName;
        return info;
    }

    /** The one request under the tag, as stored. */
    private WorkSpec spec(String tag) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
        assertEquals(1, infos.size());
        // The stored WorkSpec is read on another thread, because Room rejects queries on the main
        // thread, which the test runs on.
        return Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(infos.get(0).getId().toString())).get();
    }

    private static String served(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/test/data", path)), "UTF-8");
    }

    private static void idle() {
        // Runs main-looper tasks due now without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
