package height.increase.home.exercise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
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

import app.shared.AnalyticsHelper;

/** Issue 5: the main screen's bars and tabs, splash promo, upsell, deep links, reminders, purchases/updates and background fetches. */
public class MainScreenTest extends AppTest {
    private Locale locale;

    @Before
    public void returningUser() throws Exception {
        locale = Locale.getDefault();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        Field splashShown = MainActivity.class.getDeclaredField("splashShown");
        splashShown.setAccessible(true);
        splashShown.set(null, false);
        MainActivity.showIntroduction = true;
        AnalyticsHelper.isPremium = false;
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Job 1: the bar drawn for this package shows its tabs; each tab opens its destination's fragment, the premium tab its screen. */
    @Test
    public void bottomBarTabsOpenTheirFragments() {
        prefs.edit().putString("courseLangs", "[\"en\",\"fi\"]").putString("groupingDatas", served("api.example/apps-grouping-console/get-apps-api.php")).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        MainActivity main = controller.get();
        BottomNavigationView bar = visibleBar(main);
        boolean premium = bar.getId() == R.id.nav_view_premium;
        assertTrue(premium || bar.getId() == R.id.nav_view_keto);
        int[] tabs = premium
                ? new int[]{R.id.newTrackHomeFragment, R.id.newHome, R.id.articleRead, R.id.groupingFragment, R.id.onBoardingMainActivity}
                : new int[]{R.id.newTrackHomeFragment, R.id.newHome, R.id.dietListFragment, R.id.recipeItem, R.id.articleRead};
        assertArrayEquals(tabs, menuIds(bar));
        assertEquals(R.id.newTrackHomeFragment, bar.getSelectedItemId());
        for (int tab : tabs) {
            started();
            bar.findViewById(tab).performClick();
            idle();
            if (tab == R.id.onBoardingMainActivity) {
                assertEquals(OnBoardingMainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
                controller.pause().resume();
                idle();
                assertEquals(R.id.newHome, bar.getSelectedItemId());
                assertOpens(main, R.id.newHome);
            } else
                assertOpens(main, tab);
        }
        for (int destination : new int[]{R.id.favorite2, R.id.settingsFragment2, R.id.searchFragment2, R.id.babyLed}) {
            main.navController.navigate(destination);
            idle();
            assertOpens(main, destination);
        }
    }

    /** Job 1, back button: another tab goes back to home; on home the exit dialog asks, Cancel stays, Exit finishes. */
    @Test
    public void backReturnsHomeThenExitDialogFinishes() {
        MainActivity main = home();
        BottomNavigationView bar = visibleBar(main);
        for (int tab : new int[]{R.id.newHome, R.id.articleRead}) {
            bar.findViewById(tab).performClick();
            idle();
            main.onBackPressed();
            idle();
            assertEquals(R.id.newTrackHomeFragment, bar.getSelectedItemId());
            assertOpens(main, R.id.newTrackHomeFragment);
        }
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.sure_to_exit), shadowOf(exit).getMessage().toString());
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

    /** Job 1, bar choice: launches draw the premium or the keto bar (one in three), one bar shown; a language without courses, recipes or articles loses those tabs. */
    @Test
    public void launchesDrawEitherBarAndLanguageRemovesTabs() {
        prefs.edit().putString("languageset", "is").commit();
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 40 && drawn.size() < 2; i++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).create().get();
            BottomNavigationView bar = visibleBar(main);
            drawn.add(bar.getId());
            if (bar.getId() == R.id.nav_view_premium)
                assertArrayEquals(new int[]{R.id.newTrackHomeFragment, R.id.newHome, R.id.onBoardingMainActivity}, menuIds(bar));
            else
                assertArrayEquals(new int[]{R.id.newTrackHomeFragment, R.id.newHome}, menuIds(bar));
        }
        assertEquals(new HashSet<>(Arrays.asList(R.id.nav_view_premium, R.id.nav_view_keto)), drawn);
    }

    /** Job 2: relaunched on the videos tab, the splash promo is fetched and shown with its text and button; a tap on "display" closes it; unlimited shows again. */
    @Test
    public void splashPromoShowsAndTapCloses() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        visibleBar(controller.get()).findViewById(R.id.newHome).performClick();
        idle();
        MainActivity main = relaunch(controller);
        assertTrue(shown(() -> main.splashDialog));
        assertTrue(shows(main.splashDialog.getWindow().getDecorView(), "Test Splash Message"));
        assertTrue(shows(main.splashDialog.getWindow().getDecorView(), "Test Button"));
        assertFalse(prefs.getBoolean("showAds", true));
        assertTrue(prefs.getBoolean("showAssistant", false));
        main.splashDialog.findViewById(R.id.flashButton).performClick();
        assertFalse(main.splashDialog.isShowing());
        assertTrue(prefs.getString("messageSplash", "").contains("Test Splash Message"));
        MainActivity again = relaunch(controller);
        assertTrue(shown(() -> again.splashDialog));
    }

    /** Job 2, tap types: "url" opens its link and is not shown again once clicked; "inapp" routes its deep link to the web page screen. */
    @Test
    public void splashUrlAndInappTaps() throws Exception {
        prefs.edit().putString("languageset", "fi").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        visibleBar(controller.get()).findViewById(R.id.newHome).performClick();
        idle();
        MainActivity main = relaunch(controller);
        assertTrue(shown(() -> main.splashDialog));
        assertTrue(shows(main.splashDialog.getWindow().getDecorView(), "Test Url Splash"));
        started();
        main.splashDialog.findViewById(R.id.imageFlash).performClick();
        Intent link = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://web.example/promo", link.getDataString());
        assertFalse(main.splashDialog.isShowing());
        MainActivity again = relaunch(controller);
        assertFalse(shown(() -> again.splashDialog));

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

    /** Job 3: an unpaid user on an even launch above two is sent to the premium onboarding page. */
    @Test
    public void unpaidUserIsSentToPremiumOnboarding() {
        prefs.edit().putInt("appOpenedtime", 4).commit();
        MainActivity main = home();
        Intent upsell = find(started(), OnBoardingMainActivity.class);
        assertTrue(Arrays.asList("fromCardRibson", "fromCardNotifyPremium", "fromCardView").contains(upsell.getStringExtra("fromCardView")));
        assertFalse(main.isFinishing());
    }

    /** Job 3, trigger: an odd launch shows no upsell; the notify-premium card does. */
    @Test
    public void upsellOnlyOnEvenLaunchesOrFromThePremiumCard() {
        prefs.edit().putInt("appOpenedtime", 3).commit();
        home();
        assertNull(find(started(), OnBoardingMainActivity.class));
        prefs.edit().putInt("appOpenedtime", 0).commit();
        home(new Intent(context, MainActivity.class).putExtra("fromCardView", "fromCardNotifyPremium"));
        assertNotNull(find(started(), OnBoardingMainActivity.class));
    }

    /** Job 4: a pushed openurl link restarts the main screen with the page, which shows the URL in its web view. */
    @Test
    public void pushedLinkShowsItsPage() {
        home(new Intent(context, MainActivity.class).putExtra("link", "https://deeplink.example/openurl/https://web.example/page"));
        Intent page = find(started(), MainActivity.class);
        assertEquals("webview", page.getStringExtra("fragment"));
        MainActivity shown = start(MainActivity.class, page);
        idle();
        assertEquals(R.id.webviewMainFragment, shown.navController.getCurrentDestination().getId());
        WebView web = shown.findViewById(R.id.webView_main);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://web.example/page"));
    }

    /** Job 4, handleDeepLink: each kind of link reaches its branch. */
    @Test
    public void deepLinkKindsReachTheirBranches() {
        MainActivity main = home();
        Intent referral = linked(main, "https://deeplink.example/referralurl/https://web.example/ref?catdisplayname=Invite%20Friends");
        Bundle args = referral.getBundleExtra("args");
        assertEquals("webview", referral.getStringExtra("fragment"));
        assertEquals("https://web.example/ref?catdisplayname=Invite%20Friends", args.getString("url"));
        assertEquals("Invite Friends", args.getString("title"));
        assertTrue(args.getBoolean("referal") && args.getBoolean("params"));

        Intent share = linked(main, "https://deeplink.example/share/whatsapp/https://web.example/app");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("https://web.example/app", share.getStringExtra(Intent.EXTRA_TEXT));

        Intent category = linked(main, "https://deeplink.example/category/Test Category A/?catdisplayname=A");
        assertTrue(category.getBooleanExtra("videofragment", false));
        assertEquals("Test Category A", category.getStringExtra("code"));

        Intent article = linked(main, "https://deeplink.example/article/201/test-article-one");
        assertTrue(article.getBooleanExtra("articlefragment", false));
        assertEquals("201", article.getStringExtra("id"));
        assertEquals("", linked(main, "deeplink://app/articles").getStringExtra("id"));

        Intent premium = linked(main, "https://deeplink.example/premium");
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));

        assertEquals("https://web.example/two", linked(main, "http://links.example/openurl2/https://web.example/two").getBundleExtra("args").getString("url"));

        Intent external = linked(main, "https://deeplink.example/openurlexternally/https://web.example/ext");
        assertEquals("https://web.example/ext", external.getDataString());
        assertTrue((external.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals("market://details?id=" + context.getPackageName(), linked(main, "https://deeplink.example/review").getDataString());
        assertEquals(context.getString(R.string.review_on_play), ShadowToast.getTextOfLatestToast());

        Bundle feedback = linked(main, "https://deeplink.example/feedback").getBundleExtra("args");
        assertTrue(feedback.getBoolean("feedback"));
        assertEquals("Feedback", feedback.getString("title"));

        assertEquals("https://web.example/other", linked(main, "https://web.example/other").getDataString());

        visibleBar(main).findViewById(R.id.newHome).performClick();
        idle();
        assertNull(linked(main, "https://deeplink.example/goback"));
        assertOpens(main, R.id.newTrackHomeFragment);
    }

    /** Job 4, push links in onCreate: articles, article, tags, category, video and links.example open their screens. */
    @Test
    public void pushedLinkKindsOpenTheirScreens() {
        Intent articles = pushed("https://deeplink.example/articles", SecondMainActivity.class);
        assertTrue(articles.getBooleanExtra("articlefragment", false) && articles.getBooleanExtra("push", false));
        assertEquals("", articles.getStringExtra("id"));
        assertEquals("201", pushed("https://deeplink.example/article/201", SecondMainActivity.class).getStringExtra("id"));
        Intent tags = pushed("https://deeplink.example/tags/testtag", SecondMainActivity.class);
        assertEquals("testtag", tags.getStringExtra("code"));
        assertTrue(tags.getBooleanExtra("tag", false));
        Intent category = pushed("https://deeplink.example/category/Test%20Category%20A", SecondMainActivity.class);
        assertEquals("Test Category A", category.getStringExtra("code"));
        assertFalse(category.getBooleanExtra("tag", true));
        Intent video = pushed("https://deeplink.example/video/test-video-a1", SecondMainActivity.class);
        assertTrue(video.getBooleanExtra("playerfragment", false));
        assertEquals("test-video-a1", video.getStringExtra("code"));
        Intent page = pushed("http://links.example/openurl2/https://web.example/two", MainActivity.class);
        assertEquals("https://web.example/two", page.getBundleExtra("args").getString("url"));
    }

    /** Job 4, share helpers: "all" sends the text through the chooser, Bluetooth first, other apps as extra choices. */
    @Test
    public void shareLinkForAllGoesToTheChooser() {
        MainActivity main = home();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, sharer("com.whatsapp"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, sharer("com.android.bluetooth"));
        Intent chooser = linked(main, "https://deeplink.example/share/all/https://web.example/app");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.bluetooth", first.getComponent().getPackageName());
        assertEquals("https://web.example/app", first.getStringExtra(Intent.EXTRA_TEXT));
        Intent other = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.whatsapp", other.getComponent().getPackageName());
    }

    /** Job 5: the start creates the channels, schedules both premium reminders once, cancels the onboarding reminder and subscribes the topics once. */
    @Test
    public void startSchedulesRemindersOnce() throws Exception {
        WorkManager work = WorkManager.getInstance(context);
        work.cancelAllWork().getResult().get();
        work.pruneWork().getResult().get();
        work.enqueue(new OneTimeWorkRequest.Builder(NotEnterPremium.class).setInitialDelay(1, java.util.concurrent.TimeUnit.HOURS).addTag("notEnterLastPage").build()).getResult().get();
        home();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals("Tips and Suggestions", notifications.getNotificationChannel("BeautyTips").getName().toString());
        assertEquals("Others", notifications.getNotificationChannel("Others").getName().toString());
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosByTag("notEnterLastPage").get().get(0).getState());
        prefs.edit().putString("languageset", "fi").commit();
        home();
        List<WorkInfo> morning = work.getWorkInfosByTag("newPremiumNotify").get();
        List<WorkInfo> evening = work.getWorkInfosByTag("premiumNotifyEvening").get();
        assertEquals(1, morning.size());
        assertEquals(1, evening.size());
        WorkSpec next = spec(morning.get(0));
        assertEquals(WmPremiumNewNotify.class.getName(), next.workerClassName);
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ten.set(Calendar.MINUTE, 0);
        if (ten.getTimeInMillis() < System.currentTimeMillis())
            ten.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(Math.abs(ten.getTimeInMillis() - System.currentTimeMillis() - next.initialDelay) < 3 * 60_000);
        WorkSpec periodic = spec(evening.get(0));
        assertEquals(WmPremiumlNotify.class.getName(), periodic.workerClassName);
        assertEquals(Duration.ofDays(3).toMillis(), periodic.intervalDuration);
        assertEquals(Duration.ofDays(2).toMillis(), periodic.initialDelay);
        assertTrue(prefs.getBoolean("subscribed", false));
        assertEquals(context.getPackageName() + "_en", prefs.getString("subscribedTopic", ""));
    }

    /** Job 5, one-time offer: the first two offer launches start the offer screen and its daily alarm; the third does not. */
    @Test
    public void oneTimeOfferOnTheFirstTwoLaunches() {
        prefs.edit().putBoolean("introductoryshow", true).commit();
        MainActivity main = home();
        Intent offer = find(started(), PremiumOneTime.class);
        assertEquals("keto.weightloss.diet.plan", offer.getStringExtra("packageId"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(sendNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Intent fromNotification = new Intent(context, MainActivity.class).putExtra("fromOneTimeNotifiacation", true);
        home(fromNotification);
        assertTrue(find(started(), PremiumOneTime.class).getBooleanExtra("fromOneTimeNotifiacation", false));
        home(fromNotification);
        assertNull(find(started(), PremiumOneTime.class));
        assertEquals(3, prefs.getInt("appOpenedtime", 0));
    }

    /** Job 6: billing and the update manager find no Play Store: the user stays unpaid, no update flow, a pending purchase only asks to wait. */
    @Test
    public void billingAndUpdatesLeaveTheUserUnpaid() throws Exception {
        MainActivity main = home();
        assertTrue(waitFor(() -> prefs.contains("appLanguages")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs.contains("updateVersionCode"));
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        Purchase pending = new Purchase("{\"productId\":\"rstream_premium__iap_ios4\",\"purchaseState\":4,\"purchaseToken\":\"token\"}", "");
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Arrays.asList(pending));
        idle();
        assertEquals("Sorry, Your purchase is still pending", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefs.getBoolean("premiumapp", false));
        assertFalse(AnalyticsHelper.isPremium);
        assertFalse(main.isFinishing());
        assertNull(find(started(), null));
    }

    /** Job 7: app languages, course visibility and aerobic languages store what the server serves under their readers' keys. */
    @Test
    public void backgroundFetchesStoreTheServedData() throws Exception {
        MainActivity main = home();
        assertTrue(waitFor(() -> prefs.contains("appLanguages") && prefs.contains("courseVisibility")));
        assertEquals(JsonParser.parseString(served("content.example/app-console/get-app-languages-api.php/appname=height.increase.home.exercise")).toString(), prefs.getString("appLanguages", ""));
        assertTrue(prefs.getBoolean("multiplelanguages", false));
        assertEquals(served("console.example/app-console/get-learn-series-apps-list-api.php"), prefs.getString("courseVisibility", ""));
        Method aerobic = MainActivity.class.getDeclaredMethod("fetchLanguageList");
        aerobic.setAccessible(true);
        aerobic.invoke(main);
        assertTrue(waitFor(() -> prefs.contains("aerobicLangs")));
        assertEquals("[\"en\",\"nl\"]", prefs.getString("aerobicLangs", ""));
    }

    /** Job 7, once a day: course visibility is not fetched again the same day, and is on a new day. */
    @Test
    public void courseVisibilityFetchedOncePerDay() {
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        prefs.edit().putString("courseVisibility", "[]").putString("CourseVisibleSeed", today).commit();
        home();
        assertTrue(waitFor(() -> prefs.contains("appLanguages")));
        waitFor(() -> !"[]".equals(prefs.getString("courseVisibility", "")));
        assertEquals("[]", prefs.getString("courseVisibility", ""));
        prefs.edit().putString("CourseVisibleSeed", "01-Jan-2000").commit();
        home();
        assertTrue(waitFor(() -> !"[]".equals(prefs.getString("courseVisibility", ""))));
        assertEquals(today, prefs.getString("CourseVisibleSeed", ""));
    }

    private MainActivity home() {
        return home(new Intent(context, MainActivity.class));
    }

    private MainActivity home(Intent intent) {
        started();
        return start(MainActivity.class, intent);
    }

    /** Recreates the activity (as on a configuration change) in a process that has not shown the splash yet. */
    private static MainActivity relaunch(ActivityController<MainActivity> controller) throws Exception {
        Field splashShown = MainActivity.class.getDeclaredField("splashShown");
        splashShown.setAccessible(true);
        splashShown.set(null, false);
        controller.recreate();
        return controller.get();
    }

    private Intent pushed(String link, Class<?> screen) {
        MainActivity.actionCounter = 1;
        home(new Intent(context, MainActivity.class).putExtra("link", link));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return find(started(), screen);
    }

    private static Intent linked(MainActivity main, String url) {
        MainActivity.actionCounter = 1;
        started();
        main.handleDeepLink(url, "", main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return nextStarted(main);
    }

    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            intents.add(next);
        return intents;
    }

    private static Intent find(List<Intent> intents, Class<?> screen) {
        for (Intent intent : intents)
            if (screen == null || intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()))
                return intent;
        return null;
    }

    private static BottomNavigationView visibleBar(MainActivity main) {
        BottomNavigationView shown = null;
        for (int id : new int[]{R.id.nav_view, R.id.nav_view_premium, R.id.nav_view_keto, R.id.nav_view_athul, R.id.nav_view_baby}) {
            BottomNavigationView bar = main.findViewById(id);
            if (bar.getVisibility() == android.view.View.VISIBLE) {
                assertNull(shown);
                shown = bar;
            }
        }
        return shown;
    }

    private static int[] menuIds(BottomNavigationView bar) {
        int[] ids = new int[bar.getMenu().size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = bar.getMenu().getItem(i).getItemId();
        return ids;
    }

    private static void assertOpens(MainActivity main, int destination) {
        assertEquals(destination, main.navController.getCurrentDestination().getId());
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        Fragment shown = ((NavHostFragment) host).getChildFragmentManager().getPrimaryNavigationFragment();
        assertNotNull(shown.getView());
    }

    private static ResolveInfo sharer(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.nonLocalizedLabel = packageName;
        return info;
    }

    private WorkSpec spec(WorkInfo info) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString())).get();
    }

    private static String served(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get("src/test/data", path)), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the splash dialog to show, letting the clock run (Picasso delivers its batch after a delay), at most 30 rounds. */
    private static boolean shown(java.util.function.Supplier<android.app.Dialog> dialog) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (dialog.get() != null && dialog.get().isShowing())
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
