/*
 * Starts the community, aerobics, other-apps, favourites, settings and main screens under
 * Robolectric and checks the pages, lists, intents, dialogs and preferences they produce. Tests
 * seed the inherited prefs, start a screen and then inspect it. click, press and tab idle the main
 * looper after acting, so posted work has run before anything is read. drain empties the queue of
 * started intents first, so the next nextStarted returns the intent the action caused. premiumBar
 * restarts MainActivity, up to twelve times, until the premium bar is visible.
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
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.crafts.others.ContentCard;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.shared.AnalyticsHelper;
import dc.CommunityWebViewClient;
import fc.OtherAppsWebViewClient;
import webclient.HomeWebViewClient;

/** Issue 10: the community, aerobics, other apps, favourites and settings screens. */
public class ScreensTest extends AppTest {

    /**
     * The package that appears in page queries, store links and share text.
     */
    static final String PKG = "com.ixnonor.crafts";

    /** Job 1: the community page loads home.html with the app's query, and its links go through the app's link handling. */
    @Test
    public void communityLoadsItsPageAndItsPremiumLinkOpensThePaywall() {
        CommunityActivity community = start(CommunityActivity.class);
        WebView web = community.findViewById(R.id.community_webView);
        // The query begins ?&pkg=, with the & straight after the ?.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/home.html?&pkg=" + PKG));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client instanceof CommunityWebViewClient);
        // Intents started during startup are drained so the next one read is the paywall's.
        drain(community);
        assertTrue(client.shouldOverrideUrlLoading(web, "deeplink://open/premium"));
        assertOpened(nextStarted(community), OnBoardingMainActivity.class);
        assertTrue(client.shouldOverrideUrlLoading(web, "deeplink://open/goback"));
        assertTrue(community.isFinishing());
    }

    /** Job 1, offline: Retry shows the dialog again while offline and loads the page once online; Cancel goes back. */
    @Test
    public void communityOfflineDialogRetriesAndCancelGoesBack() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        offline();
        CommunityActivity community = start(CommunityActivity.class);
        WebView web = community.findViewById(R.id.community_webView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(web).getLastLoadedUrl());
        // press idles the looper, so the replacement dialog is already showing when it is read.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        shadowOf(manager).setActiveNetworkInfo(online);
        press(again, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/home.html?"));

        offline();
        CommunityActivity other = start(CommunityActivity.class);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    /** Job 2: the aerobics page loads newhome.html for the aerobics app, stores a served random category, and its community link opens the community. */
    @Test
    public void aerobicsLoadsItsPageStoresARandomCategoryAndOpensTheCommunity() {
        AerobicActivity aerobic = start(AerobicActivity.class);
        WebView web = aerobic.findViewById(R.id.newHome_webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // This query has pkg first, then more parameters including the aerobics appname.
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/newhome.html?pkg=" + PKG + "&"));
        assertTrue(url.contains("&appname=aerobics.workout.weightloss"));
        // The stored category matches one of the two served aerobic categories.
        assertTrue(waitFor(() -> prefs.getString("randomAerobicCategory", "").matches("Test Aerobic Category [AB]")));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client instanceof HomeWebViewClient);
        drain(aerobic);
        assertTrue(client.shouldOverrideUrlLoading(web, "deeplink://open/openCommunity"));
        assertOpened(nextStarted(aerobic), CommunityActivity.class);
    }

    /** Job 3: the other-apps tab fetches and caches the groupings, shows them, and an app opens its page. */
    @Test
    public void otherAppsTabShowsTheServedGroupsAndAnAppOpensItsPage() {
        MainActivity main = startMain();
        // Open the grouping tab through the nav controller, as the bottom bar would.
        RecyclerView list = tab(main, R.id.groupingFragment, R.id.groupingRecyclerView);
        assertTrue(waitFor(() -> shows(list, "Test Group A") && shows(list, "Test App Two")));
        // The cache keeps group ids such as test-group-a alongside the shown names.
        assertTrue(prefs.getString("groupingDatas", "").contains("\"test-group-a\""));
        drain(main);
        ((View) list.findViewById(R.id.appName).getParent()).performClick();
        Intent app = nextStarted(main);
        assertOpened(app, OtherAppsActivity.class);
        assertEquals("test.app.one", app.getStringExtra("appName"));

        // The captured intent is replayed so the app page's WebView and client can be read.
        OtherAppsActivity page = start(OtherAppsActivity.class, app);
        WebView web = page.findViewById(R.id.newHome_webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/newhome.html?pkg=" + PKG));
        assertTrue(url.contains("&appname=test.app.one"));
        assertTrue(shadowOf(web).getWebViewClient() instanceof OtherAppsWebViewClient);
    }

    /** Job 3: MainActivity keeps the other-apps tab when cached groupings have groups and drops it when they have none. */
    @Test
    public void otherAppsTabIsKeptOnlyWithCachedGroups() {
        // premiumBar starts MainActivity fresh after each commit, so each check sees the menu
        // built from the cache as it is at that moment.
        prefs.edit().putString("groupingDatas", "{\"home\":{\"groups\":[{\"id\":\"g\",\"name\":\"G\"}]}}").commit();
        assertNotNull(premiumBar().getMenu().findItem(R.id.groupingFragment));
        prefs.edit().putString("groupingDatas", "{\"home\":{\"groups\":[]}}").commit();
        assertNull(premiumBar().getMenu().findItem(R.id.groupingFragment));
    }

    /** Job 4: two favourites show as a grid, and a tap opens the video. */
    @Test
    public void favouritesShowTheSavedVideosInAGridAndATapOpensTheVideo() {
        favourite("test-video-a1", "Test Video A1");
        favourite("test-video-b1", "Test Video B1");
        FavoriteActivity favorites = start(FavoriteActivity.class);
        RecyclerView list = favorites.findViewById(R.id.favoriteRecyclerView);
        assertTrue(waitFor(() -> shows(list, "Test Video A1") && shows(list, "Test Video B1")));
        // Two favourites are laid out with a GridLayoutManager, and the empty view is hidden.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.GONE, favorites.findViewById(R.id.noDataLayout).getVisibility());
        drain(favorites);
        // The first child is Test Video A1; its stored category comes back as the code extra.
        list.getChildAt(0).performClick();
        Intent video = nextStarted(favorites);
        assertOpened(video, SecondMainActivity.class);
        assertTrue(video.getBooleanExtra("playerfragment", false));
        assertEquals("test-video-a1", video.getStringExtra("code"));
        assertEquals("Test Video A1", video.getStringExtra("title"));
    }

    /** Job 4: one favourite on the favourites tab is a one-column list; none shows the empty view. */
    @Test
    public void oneFavouriteIsAListAndNoneShowsTheEmptyView() {
        FavoriteActivity empty = start(FavoriteActivity.class);
        // With no favourites the empty view shows and the list is gone.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.favoriteRecyclerView).getVisibility());

        favourite("test-video-a2", "Test Video A2");
        MainActivity main = startMain();
        RecyclerView list = tab(main, R.id.favorite2, R.id.favoriteRecyclerView);
        assertTrue(waitFor(() -> shows(list, "Test Video A2")));
        // A single favourite on the tab uses a non-grid layout manager.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
    }

    /** Job 5: each settings row opens what the code names, notifications toggle, and the version row shows the app's version. */
    @Test
    public void settingsRowsDoTheirJobs() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertTrue(shows(settings.findViewById(R.id.version), "Version 1.0"));

        // Each click drains older intents, clicks, idles and returns the intent the row started.
        Intent premium = click(settings, R.id.RemoveAds);
        assertOpened(premium, OnBoardingMainActivity.class);
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));
        assertOpened(click(settings, R.id.newCategory), SignupActivity.class);
        assertEquals("changePrefs", click(settings, R.id.changePrefs).getStringExtra("changePrefs"));
        Intent privacy = click(settings, R.id.privacyPolicy);
        assertOpened(privacy, PrivacyAndTerms.class);
        assertEquals("privacy", privacy.getStringExtra("privacy"));
        assertEquals("termsofuse", click(settings, R.id.TermsOfUse).getStringExtra("termsofuse"));
        assertOpened(click(settings, R.id.favs), FavoriteActivity.class);
        // Sharing wraps the send intent in a chooser; the store URL is in the wrapped intent's
        // text.
        Intent chooser = click(settings, R.id.tellFriendRelative);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + PKG, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=" + PKG, click(settings, R.id.RateApp).getDataString());
        assertEquals("Please add review in Google Play.", ShadowToast.getTextOfLatestToast());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", click(settings, R.id.moreappsRelative).getDataString());

        // The read defaults to true, so false proves the first click wrote false; the second click
        // writes true, and the arrow text follows each change.
        click(settings, R.id.autoMay);
        assertFalse(prefs.getBoolean("notification", true));
        assertTrue(shows(settings.findViewById(R.id.autoMayarrow), context.getString(R.string.notify_off)));
        click(settings, R.id.autoMay);
        assertTrue(prefs.getBoolean("notification", false));
        assertTrue(shows(settings.findViewById(R.id.autoMayarrow), context.getString(R.string.notify_on)));
    }

    /** Job 5: dark theme prompts unpaid users to go premium; change language shows only with several languages (settings tab). */
    @Test
    public void darkThemeIsPremiumOnlyAndLanguageRowNeedsSeveralLanguages() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.changelanguage).getVisibility());
        // For an unpaid user darkTheme starts nothing, so click returns null, and the premium
        // prompt appears instead.
        assertNull(click(settings, R.id.darkTheme));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.discovered_premium), shadowOf(prompt).getTitle().toString());
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent premium = nextStarted(settings);
        assertOpened(premium, OnBoardingMainActivity.class);
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));
        // The theme stays unset, so the -1 default is read, and the row still reads Auto.
        assertEquals(-1, prefs.getInt("themeOfApp", -1));
        assertTrue(shows(settings.findViewById(R.id.darkThemearrow), "Auto"));

        // With multiplelanguages set, the settings tab in MainActivity shows the language row,
        // which opens LanguageActivity.
        prefs.edit().putBoolean("multiplelanguages", true).commit();
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, tab(main, R.id.settingsFragment2, R.id.changelanguage).getVisibility());
        assertOpened(click(main, R.id.changelanguage), LanguageActivity.class);
    }

    /** Job 5, restart: the theme Settings stored is applied when the app starts again. */
    @Test
    public void storedThemeIsAppliedWhenTheAppStarts() {
        prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).commit();
        ((Application) context).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    private MainActivity startMain() {
        // A returning user with English chosen, the state these tests start MainActivity in.
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        return start(MainActivity.class);
    }

    /** Opens a tab of MainActivity as its bottom bar does and returns a view of the tab. */
    private static <T extends View> T tab(MainActivity main, int destination, int view) {
        main.navController.navigate(destination);
        // Idling lets the navigation finish before the view is looked up; otherwise it may not
        // exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(view);
    }

    /** The premium bar of a started MainActivity (the bar is chosen at random, so start until it shows). */
    private BottomNavigationView premiumBar() {
        // Each attempt starts a new MainActivity; after twelve misses the test fails with an
        // AssertionError.
        for (int i = 0; i < 12; i++) {
            BottomNavigationView bar = startMain().findViewById(R.id.nav_view_premium);
            if (bar.getVisibility() == View.VISIBLE)
                return bar;
        }
        throw new AssertionError("premium bar never shown");
    }

    private void favourite(String id, String title) {
        ContentCard card = new ContentCard();
        card.setCategory(id);
        card.setTitle(title);
        card.setImageUrl("http://images.example/test.png");
        // The card is stored under the upper-cased title; its category is the id that later
        // arrives as the video's code extra.
        new AnalyticsHelper(context, null, null).favouritesStore.addFavourite(title.toUpperCase(), card);
    }

    private static Intent click(Activity activity, int id) {
        drain(activity);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started nothing, which darkTheme relies on.
        return nextStarted(activity);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drain(Activity activity) {
        while (nextStarted(activity) != null) ;
    }

    private static void assertOpened(Intent intent, Class<?> activity) {
        assertNotNull(intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }
}
