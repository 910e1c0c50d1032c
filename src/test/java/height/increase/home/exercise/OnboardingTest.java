/*
 * Drives the launcher, language picker, onboarding, premium and legal screens under Robolectric
 * and checks the intents they start, the pages their WebViews load and the shared preferences they
 * write. Each test seeds the inherited prefs with commit, starts an activity through the inherited
 * start helper, and then reads what it did. nextStarted gives the next launched intent, the
 * WebView shadow gives the last loaded URL, and waitFor covers work that completes after the
 * start. The private helpers wrap these steps: onboarding clears notLangLoaded before starting
 * OnBoardingMainActivity, page also proves an asset page exists, and follow hands a link to the
 * installed WebViewClient.
 */
package height.increase.home.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnboardingWebClient;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import dialogs.OnboardingExitDialog;

/** Issue 4: launcher routing, language choice, onboarding and premium pages, prefetch, prices, privacy and terms. */
public class OnboardingTest extends AppTest {
    /**
     * Base of the app links given to follow; the action is appended, so APP + "premium" reaches
     * the client as an app link naming premium.
     */
    static final String APP = "http://app-links.example/";
    /**
     * Passed as the link extra and compared verbatim after it travels through SplashScreen,
     * onboarding and MainActivity; the space in it is left unencoded.
     */
    static final String PUSH = "https://deeplink.example/category/Test Category A";

    /**
     * Runs after every test, passed or failed, so today() and any other default-locale read start
     * each test from US.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    /** A user who has chosen a language and is now shown the onboarding page. */
    private OnBoardingMainActivity onboarding(Intent intent) {
        // commit writes synchronously, so the value is already in place when the activity reads
        // preferences during its start.
        prefs.edit().putBoolean("notLangLoaded", false).commit();
        return start(OnBoardingMainActivity.class, intent);
    }

    private OnBoardingMainActivity onboarding() {
        return onboarding(new Intent(context, OnBoardingMainActivity.class));
    }

    /**
     * The generic return lets callers get a WebView without a cast; a wrong id yields null.
     */
    private static WebView web(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The page the activity's WebView loaded last; an asset page must exist. */
    private String page(Activity activity, int id) throws Exception {
        // Precondition: the WebView has loaded something, since a null URL fails at startsWith.
        String url = shadowOf(web(activity, id)).getLastLoadedUrl();
        String asset = "file:///android_asset/";
        if (url.startsWith(asset))
            context.getAssets().open(url.substring(asset.length()).split("[?#]")[0]).close();
        // Non-asset URLs, such as the legal pages, are returned without any check.
        return url;
    }

    private static boolean follow(Activity activity, String url) {
        WebView web = web(activity, R.id.webView);
        // Asks the client installed on R.id.webView whether it takes over the link; true means the
        // app handled it rather than the WebView navigating to it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String today() {
        // Uses the same dd-MMM-yyyy form as the seed values below, such as 01-Jan-2000, and relies
        // on the US default restored after each test.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
    }

    /** Job 1: the launcher sends a first run through onboarding to the language picker, a later run's push link to MainActivity. */
    @Test
    public void launcherRoutesFirstRunToLanguageAndLaterRunLinkToMain() {
        // With empty preferences SplashScreen starts onboarding; that intent is replayed to start
        // OnBoardingMainActivity, which forwards on to the picker with fromOnBoarding set.
        Intent onboarding = nextStarted(start(SplashScreen.class));
        Intent language = nextStarted(start(OnBoardingMainActivity.class, onboarding));
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        assertTrue(language.getBooleanExtra("fromOnBoarding", false));

        // appOpened marks a later run; the link extra then routes SplashScreen straight to
        // MainActivity, which exposes it as deepLink.
        prefs.edit().putBoolean("appOpened", true).commit();
        Intent main = nextStarted(start(SplashScreen.class, new Intent(context, SplashScreen.class).putExtra("link", PUSH)));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PUSH, start(MainActivity.class, main).deepLink);
    }

    /** Onboarding reached by a returning user passes on to the launcher with the link, unpaid. */
    @Test
    public void onboardingSendsReturningUserToLauncherWithLink() {
        // With appOpened true, onboarding only bounces back to SplashScreen.
        prefs.edit().putBoolean("appOpened", true).commit();
        OnBoardingMainActivity activity = onboarding(new Intent(context, OnBoardingMainActivity.class).putExtra("link", PUSH));
        Intent next = nextStarted(activity);
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(PUSH, next.getStringExtra("link"));
        assertTrue(activity.isFinishing());
        // The default of true in this read makes the assertion fail unless premiumapp has actually
        // been written as false.
        assertFalse(prefs.getBoolean("premiumapp", true));
    }

    /** Job 2: the picker lists the served languages; a pick is stored, goes on to onboarding, and the screens use it (also from Settings). */
    @Test
    public void pickedLanguageIsStoredAndUsedByTheScreens() {
        // The picker is started from onboarding's forwarded intent, so it carries fromOnBoarding;
        // waitFor allows the served list to arrive with three languages, suomi at position 1.
        LanguageActivity picker = start(LanguageActivity.class, nextStarted(start(OnBoardingMainActivity.class)));
        ListView list = picker.findViewById(R.id.languageList);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals("suomi", list.getAdapter().getItem(1));
        // Clicking position 1 stores the code fi rather than the label; because the picker came
        // from onboarding, the next screen is onboarding, and its resources use the fi locale.
        list.performItemClick(null, 1, 1);
        assertEquals("fi", prefs.getString("languageset", ""));
        Intent next = nextStarted(picker);
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fi", onboarding(next).getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Started without fromOnBoarding, as from Settings: position 2 stores is, and the next
        // screen is MainActivity rather than onboarding.
        LanguageActivity fromSettings = start(LanguageActivity.class);
        ((ListView) fromSettings.findViewById(R.id.languageList)).performItemClick(null, 2, 2);
        assertEquals("is", prefs.getString("languageset", ""));
        next = nextStarted(fromSettings);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("is", start(MainActivity.class, next).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** With no languages fetched the picker offers English, and languages arriving later fill it. */
    @Test
    public void languagePickerOffersEnglishUntilLanguagesArrive() {
        ListView list = start(LanguageActivity.class).findViewById(R.id.languageList);
        // Before appLanguages exists the adapter holds a single English row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("English", list.getAdapter().getItem(0));
        prefs.edit().putString("appLanguages", "{\"languages\":[\"en\",\"fi\"]}").commit();
        // The count is checked right after the commit with no restart, so the picker must follow
        // changes to appLanguages.
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Job 3: the onboarding page loads from the assets; its links mark it shown and finish onboarding into MainActivity with the link. */
    @Test
    public void onboardingPageFinishesIntoMainWithTheLink() throws Exception {
        OnBoardingMainActivity activity = onboarding(new Intent(context, OnBoardingMainActivity.class).putExtra("link", PUSH));
        String url = page(activity, R.id.webView);
        // The page comes from the app's assets, and its query names the onboarding page type.
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/weight.html?") && url.contains("&pageType=onboarding"));
        // The client takes over both links; finishing writes appOpened, starts MainActivity with
        // the original link and finishes onboarding.
        assertTrue(follow(activity, APP + "onboardingShown"));
        assertTrue(follow(activity, APP + "finishOnboarding"));
        assertTrue(prefs.getBoolean("appOpened", false));
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PUSH, main.getStringExtra("link"));
        assertTrue(activity.isFinishing());
    }

    /** The page's other links: saved goals, premium, change-prefs and plan pages, privacy and terms, voice question. */
    @Test
    public void pageLinksOpenTheirPagesAndScreens() throws Exception {
        prefs.edit().putString("prefsPlan", "Relax").commit();
        OnBoardingMainActivity activity = onboarding();
        // The savePrefs path is URL-decoded before it is stored: Relax%2CMake%20gifts becomes
        // Relax,Make gifts.
        assertTrue(follow(activity, "deeplink://open/savePrefs/Relax%2CMake%20gifts"));
        assertEquals("Relax,Make gifts", prefs.getString("prefsPlan", ""));
        // premium, changePrefs and myplan each reload the same WebView with a pageType and a
        // fragment naming the section, and page checks that each asset exists.
        follow(activity, APP + "premium");
        assertTrue(page(activity, R.id.webView).endsWith("&pageType=premium#slide6"));
        follow(activity, APP + "changePrefs");
        assertTrue(page(activity, R.id.webView).endsWith("&pageType=change&prefs=Relax#change"));
        follow(activity, APP + "myplan");
        assertTrue(page(activity, R.id.webView).endsWith("&pageType=plan&prefs=Relax#plan"));
        // terms is not loaded in this WebView; it starts PrivacyAndTerms with a termsofuse extra.
        follow(activity, APP + "terms");
        Intent terms = nextStarted(activity);
        assertEquals(PrivacyAndTerms.class.getName(), terms.getComponent().getClassName());
        assertNotNull(terms.getStringExtra("termsofuse"));

        follow(activity, APP + "activateVoiceSearch");
        // activateVoiceSearch starts speech recognition for a result; receiveResult replays
        // RESULT_OK carrying one phrase.
        Intent voice = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        ArrayList<String> said = new ArrayList<>();
        said.add("what's next");
        shadowOf(activity).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        waitFor(() -> shadowOf(web(activity, R.id.webView)).getLastEvaluatedJavascript() != null);
        // The phrase goes back to the page as JavaScript, with the apostrophe in what's escaped by
        // a backslash so the single-quoted argument stays whole.
        assertEquals("javascript:askQuestion('what\\'s next')", shadowOf(web(activity, R.id.webView)).getLastEvaluatedJavascript());
    }

    /** Back on the last page: handleSkip in English, the exit dialog where a trial is offered; both mark the app opened. */
    @Test
    public void backOnLastPageSkipsOrOffersTheTrial() {
        OnBoardingMainActivity english = onboarding();
        follow(english, APP + "onboardingShown");
        english.onBackPressed();
        // The result of waitFor is ignored; the assertEquals that follows is the actual check.
        waitFor(() -> "javascript:handleSkip('back')".equals(shadowOf(web(english, R.id.webView)).getLastLoadedUrl()));
        assertEquals("javascript:handleSkip('back')", shadowOf(web(english, R.id.webView)).getLastLoadedUrl());
        // In English, once the page is marked shown, back hands the choice to the page through
        // handleSkip('back') and also sets appOpened.
        assertTrue(prefs.getBoolean("appOpened", false));

        // appOpened is reset first, so the later assertion proves the dialog path also sets it; fi
        // together with a 6month_trial value leads back to OnboardingExitDialog.
        prefs.edit().putBoolean("appOpened", false).putString("languageset", "fi").putString("6month_trial", "P3D").commit();
        OnBoardingMainActivity trial = onboarding();
        follow(trial, APP + "onboardingShown");
        trial.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OnboardingExitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(prefs.getBoolean("appOpened", false));
    }

    /** Leaving the shown onboarding posts the free-access notification to MainActivity; finishing it does not. */
    @Test
    public void leavingOnboardingNotifiesFreeAccess() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs.edit().putBoolean("notLangLoaded", false).commit();
        // buildActivity().setup() is used instead of start so the test keeps the controller and
        // can drive pause itself.
        ActivityController<OnBoardingMainActivity> left = Robolectric.buildActivity(OnBoardingMainActivity.class).setup();
        follow(left.get(), APP + "onboardingShown");
        // Pausing after onboardingShown, without finishing, posts exactly one notification.
        left.pause();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        String title = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        // The title is one of three variants, each ending in the lock emoji, so a pattern accepts
        // any of them.
        assertTrue(title, title.matches("(Enjoy free access|Exclusive free access|Free access for you)🔓"));
        // The saved intent behind the notification's content PendingIntent opens MainActivity with
        // enterFreeOnboarding.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("enterFreeOnboarding", false));

        // cancelAll clears the first notification, so the count of zero below belongs only to the
        // activity that skipped onboarding before pausing.
        manager.cancelAll();
        ActivityController<OnBoardingMainActivity> finished = Robolectric.buildActivity(OnBoardingMainActivity.class).setup();
        follow(finished.get(), APP + "onboardingShown");
        follow(finished.get(), APP + "skipOnboarding");
        finished.pause();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /** The card and settings entries open their pages with the onboarding web client installed; back closes a card's page. */
    @Test
    public void entriesOpenTheirPages() throws Exception {
        // Each row holds an extra key, its value, the expected asset page after the onboarding
        // folder, and the expected URL ending, where "" matches any; the last value is a link
        // whose path carries the asset URL to open.
        Object[][] entries = {
                {"fromCardView", "fromCardView", "weight.html?", "&pageType=premium#slide6"},
                {"fromCardView", "fromCardNotifyPremium", "premium_notification.html?", ""},
                {"fromCardView", "fromCardClassic", "premiumclassic.html?", ""},
                {"fromCardView", "fromCardLifetime", "premiumstudionew.html?", ""},
                {"changePrefs", "changePrefs", "weight.html?", "#change"},
                {"fromCardView", "myplan", "weight.html?", "#plan"},
                {"fromCardView", "http://links.example/openurl2/file:///android_asset/onboarding/premiumclassic.html?offer", "premiumclassic.html?offer", ""},
        };
        for (Object[] entry : entries) {
            // Each row gets a new onboarding activity, which must also install
            // OnboardingWebClient.
            OnBoardingMainActivity activity = onboarding(new Intent(context, OnBoardingMainActivity.class).putExtra((String) entry[0], (String) entry[1]));
            String url = page(activity, R.id.webView);
            assertTrue(url, url.startsWith("file:///android_asset/onboarding/" + entry[2]) && url.endsWith((String) entry[3]));
            assertTrue(shadowOf(web(activity, R.id.webView)).getWebViewClient() instanceof OnboardingWebClient);
        }
        OnBoardingMainActivity card = onboarding(new Intent(context, OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView"));
        // goback on a page opened from a card finishes the activity.
        follow(card, APP + "goback");
        assertTrue(card.isFinishing());

        String recipe = "file:///android_asset/onboarding/recipeDetail.html?code=7";
        // fromRecipe loads recipe_code verbatim as the URL.
        assertEquals(recipe, page(onboarding(new Intent(context, OnBoardingMainActivity.class).putExtra("fromRecipe", true).putExtra("recipe_code", recipe)), R.id.webView));
        // fromBabyLedRecipe treats recipe_code as a code and builds the query from it: code=42,
        // with nopremium when ItemPremium is false, a fixed appname and datanew=1.
        String babyLed = page(onboarding(new Intent(context, OnBoardingMainActivity.class).putExtra("fromBabyLedRecipe", true)
                .putExtra("recipe_code", "42").putExtra("ItemPremium", false)), R.id.webView);
        assertTrue(babyLed, babyLed.startsWith("file:///android_asset/onboarding/recipeDetail.html?") && babyLed.contains("&code=42&nopremium&appname=baby.led.weaning.cookbook_ingredients&datanew=1"));
    }

    /** A language picked on a device in another language applies, and its plan page loads. */
    @Test
    @Config(qualifiers = "de")
    public void pickedLanguageAppliesOnADeviceInAnotherLanguageAndItsPlanPageLoads() throws Exception {
        // The device qualifier is de, yet the stored fi wins in the activity's configuration;
        // fromCardView=myplan loads the plan section.
        prefs.edit().putString("languageset", "fi").commit();
        OnBoardingMainActivity activity = onboarding(new Intent(context, OnBoardingMainActivity.class).putExtra("fromCardView", "myplan"));
        assertEquals("fi", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        String url = page(activity, R.id.webView);
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/weight.html?") && url.endsWith("&pageType=plan#plan"));
    }

    /** Offline, the onboarding page gives the no-connection dialog; Retry online loads it, Cancel closes the screen. */
    @Test
    public void offlineOnboardingOffersRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before offline() so it can be restored later through the
        // ConnectivityManager shadow.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        OnBoardingMainActivity activity = onboarding();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // While offline, nothing has been loaded into the WebView, only the dialog is shown.
        assertNull(shadowOf(web(activity, R.id.webView)).getLastLoadedUrl());
        // The network is restored before Retry, so the retry loads the page and starts the server
        // fetches, which courseVisibility later shows.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The constant condition makes waitFor return at once; it is called for its waiting before
        // the page is read, not for its result.
        waitFor(() -> true);
        assertTrue(page(activity, R.id.webView).contains("&pageType=onboarding"));
        assertTrue(waitFor(() -> prefs.getString("courseVisibility", "").contains("Test Course A")));

        offline();
        OnBoardingMainActivity cancelled = onboarding();
        // Cancel on a second offline start finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertTrue(cancelled.isFinishing());
    }

    /** Job 4: onboarding's start stores what the server serves under the keys their readers read. */
    @Test
    public void onboardingStartStoresTheServedData() {
        // Only starting onboarding triggers the fetches; the condition holds once all eight keys
        // contain non-empty strings.
        onboarding();
        String[] keys = {"premiumidJson", "appLanguages", "randomCategory", "OtherCategories", "festivalDatas", "ketoHomeStories", "courseVisibility", "groupingDatas"};
        assertTrue(waitFor(() -> {
            for (String key : keys)
                if (prefs.getString(key, "").isEmpty())
                    return false;
            return true;
        }));
        // Besides the raw JSON, individual product ids, the bot name and the introductory flag are
        // stored under their own keys.
        assertEquals("test_premium_sixmonth", prefs.getString("six_month_premiumId", ""));
        assertEquals("test_premium_monthly", prefs.getString("monthly_premiumId", ""));
        assertEquals("test_premium_lifetime", prefs.getString("lifeTime_premiumId", ""));
        assertEquals("test_premium_sixmonth_intro", prefs.getString("six_month_premiumId_intro", ""));
        assertEquals("TestBot", prefs.getString("botName", ""));
        assertTrue(prefs.getBoolean("introductoryshow", false));
        assertTrue(prefs.getString("courseLangs", "").contains("\"fi\""));
        // With several served languages, is among them, multiplelanguages is set as well.
        assertTrue(prefs.getString("appLanguages", "").contains("\"is\"") && prefs.getBoolean("multiplelanguages", false));
        // The stored category is one of the served A, B or C, so a pattern is used in place of a
        // fixed value.
        assertTrue(prefs.getString("randomCategory", "").matches("Test Category [ABC]"));
        assertTrue(prefs.getString("OtherCategories", "").contains("Test Super Category A"));
        assertTrue(prefs.getString("festivalDatas", "").contains("Test Festival Head"));
        assertTrue(prefs.getString("ketoHomeStories", "").contains("Test Story One"));
        assertTrue(prefs.getString("courseVisibility", "").contains("Test Course B"));
        assertTrue(prefs.getString("groupingDatas", "").contains("Test Group A"));
    }

    /** Stored data is fetched again only on a new day; stored groupings are kept. */
    @Test
    public void storedDataIsRefreshedOnANewDay() {
        // OtherCategories is seeded with today, so it must stay old; the stories and festival
        // seeds are 01-Jan-2000, so both are fetched again; groupingDatas gets no seed and is
        // still kept.
        prefs.edit().putString("OtherCategories", "old").putString("otherCatSeed", today()).putString("groupingDatas", "old")
                .putString("ketoHomeStories", "old").putString("StoriesSeed", "01-Jan-2000")
                .putString("festivalDatas", "old").putString("FestivalSeed", "01-Jan-2000").commit();
        onboarding();
        assertTrue(waitFor(() -> prefs.getString("festivalDatas", "").contains("Test Festival Head")
                && prefs.getString("ketoHomeStories", "").contains("Test Story One")));
        assertEquals("old", prefs.getString("OtherCategories", ""));
        assertEquals("old", prefs.getString("groupingDatas", ""));
        // A refetch rewrites FestivalSeed with today in the same format.
        assertEquals(today(), prefs.getString("FestivalSeed", ""));
    }

    /** Job 5: prices come only from the billing client, which answers nothing here: no price on the page, a purchase leaves the user unpaid. */
    @Test
    public void billingGivesNoPriceAndPurchaseLeavesUserUnpaid() throws Exception {
        OnBoardingMainActivity activity = onboarding();
        // The URL is captured after load; a purchase must not reload the page, so the last loaded
        // URL has to stay equal to it.
        String url = page(activity, R.id.webView);
        assertTrue(waitFor(() -> prefs.getString("premiumidJson", "").length() > 0));
        // The client still takes over both purchase links even though billing answers nothing.
        assertTrue(follow(activity, APP + "purchase/lifetime"));
        assertTrue(follow(activity, APP + "purchase/6month"));
        waitFor(() -> true);
        assertEquals(url, shadowOf(web(activity, R.id.webView)).getLastLoadedUrl());
        // contains is used for the price keys, so even an empty stored value would fail.
        for (String key : new String[]{"lifetime", "monthly", "6month", "actualmonthprice"})
            assertFalse(key, prefs.contains(key));
        for (String key : new String[]{"purchased", "monthlySubscribed", "sixMonthSubscribed", "premiumapp"})
            assertFalse(key, prefs.getBoolean(key, false));
    }

    /** Job 6: the page's privacy and terms links open PrivacyAndTerms on the legal page with its query. */
    @Test
    public void privacyAndTermsLinksLoadTheLegalPages() throws Exception {
        OnBoardingMainActivity activity = onboarding();
        for (String page : new String[]{"privacy", "terms"}) {
            follow(activity, APP + page);
            // Each link starts PrivacyAndTerms, and that intent is replayed so the legal screen's
            // own WebView can be read.
            String url = page(start(PrivacyAndTerms.class, nextStarted(activity)), R.id.privacyandtermsWebview);
            // Only the part before the first & is compared exactly; the rest must contain lang=en
            // and end with the app_name2 title.
            assertEquals("https://legal.example/wellness/" + page + ".php?pkg=com.ixnonor.crafts", url.split("&")[0]);
            assertTrue(url, url.contains("&lang=en") && url.endsWith("&apptitle=" + context.getString(R.string.app_name2)));
        }
    }

    /** Offline, the legal page gives the no-connection dialog; Retry offline asks again, Retry online loads the page. */
    @Test
    public void offlineLegalPageOffersRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        PrivacyAndTerms activity = start(PrivacyAndTerms.class, new Intent(context, PrivacyAndTerms.class).putExtra("privacy", "privacy"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        // Unlike onboarding, Retry while still offline raises a new dialog and loads nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        assertNull(shadowOf(web(activity, R.id.privacyandtermsWebview)).getLastLoadedUrl());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is restored, Retry on the second dialog loads the privacy page.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(page(activity, R.id.privacyandtermsWebview).startsWith("https://legal.example/wellness/privacy.php?"));
    }
}
