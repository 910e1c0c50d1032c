/*
 * Drives MainActivity and SecondMainActivity under Robolectric and checks what lists, web pages
 * and page links open, store and send back to the page. Each test starts from stored
 * returning-user preferences and a reset static counter (returningUser), and static price fields
 * are cleared afterwards (noPriceOrOffer). In between, a test starts an activity and uses await to
 * wait for the expected fragment in a nav host. It then acts by tapping RecyclerView rows or by
 * passing links to the WebViewClient the page attached. Results are read from the started-activity
 * queue, which drain empties before each action, from the WebView shadow's last loaded URL and
 * last evaluated script, and from stored preferences and toasts.
 */
package height.increase.home.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.LessonFinishActivity;
import com.ixnonor.crafts.fragment.ArticleSlidingFragment;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.fragment.HomeBannerFragment;
import com.ixnonor.crafts.fragment.SearchFragment;
import com.ixnonor.crafts.fragment.VideoSlidingFragment;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.newHome.BabyLed;
import com.ixnonor.crafts.fragment.newHome.NewHome;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.shared.AnalyticsHelper;
import webclient.HomeWebViewClient;

/** Issue 7: category home, video lists, search, the web tabs, SecondMainActivity's routes and the player page's actions. */
public class VideosTest extends AppTest {
    /**
     * Prefix of the app's own links. Tests append a path to it, with or without a leading slash,
     * and pass the result to follow or startedBy.
     */
    private static final String APP = "deeplink://open";
    private static final String WATCH = "https://www.youtube.com/watch?v=test-video-a1";
    /**
     * PARAMS and TAIL are query pieces the routes are expected to add to a page address. page()
     * checks them with startsWith or contains, so where they sit in the expected string matters.
     */
    private static final String PARAMS = "&pkg=com.ixnonor.crafts&versionCode=";
    private static final String TAIL = "&rstream&videos&backstack=true";
    /**
     * Video record sent in the favourite links after enc encodes it; its id is what setFavStatus
     * and the stored favslist are checked against.
     */
    private static final String VIDEO = "{\"title\":\"Test Video A1\",\"id\":\"test-video-a1\",\"high thumbnail\":\"\"}";

    @Before
    public void returningUser() {
        // The same two values StartTest stores to reach MainActivity instead of onboarding.
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        // actionCounter is static and survives between tests. Resetting it here gives every test
        // the same starting count, which the banner test's tap expectations depend on.
        MainActivity.actionCounter = 2;
    }

    @After
    public void noPriceOrOffer() {
        // The premium test sets these static fields; clearing them after each test keeps a price
        // or plan from leaking into later tests.
        AnalyticsHelper.premiumPrice = null;
        AnalyticsHelper.premiumPriceMicros = null;
        AnalyticsHelper.activePlanId = null;
    }

    /** Job 1: the recipes tab fetches, caches and shows the categories and fills the search keywords; a tap opens the category's videos. */
    @Test
    public void categoryTabShowsServedCategoriesAndOpensTheirVideos() {
        // Opens the recipes tab through its bottom-bar item when one is visible, as a user tap
        // would.
        MainActivity main = mainOnTab(R.id.recipeItem);
        RecyclerView list = awaitShown(main, R.id.main_content_fragment, HomeBannerFragment.class).getView().findViewById(R.id.recyclerView);
        // The wait covers the adapter being attached and the first category being shown; only then
        // is the count of three checked.
        assertTrue(await(() -> list.getAdapter() != null && shows(list, "Test Category A")));
        assertEquals(3, list.getAdapter().getItemCount());
        // json_main and randomCategory are the stored copies of the served data. randomCategory is
        // checked only by prefix because which category it holds varies.
        assertTrue(prefs.getString("json_main", "").contains("Test Category C"));
        assertTrue(prefs.getString("randomCategory", "").startsWith("Test Category "));
        // assertEquals on lists compares order as well as content, so the search keywords must
        // come out in exactly this order.
        assertEquals(Arrays.asList("Test Category B", "Test Category C", "clay", "gift box", "origami", "painting", "paper flowers"), main.items);
        // Row 0 is Test Category A. Tapping it must start the video list with tag false, the same
        // extras videoList builds.
        Intent videos = afterTap(main, list, 0);
        assertTrue(videos.getBooleanExtra("videofragment", false));
        assertEquals("Test Category A", videos.getStringExtra("code"));
        assertEquals("Test Category A", videos.getStringExtra("name"));
        assertFalse(videos.getBooleanExtra("tag", true));
    }

    /** Job 1's links: a banner opens the article pager, an article or a deep link by its link, and every third tap opens nothing. */
    @Test
    public void bannerLinksOpenArticlesAndDeepLinksAndEveryThirdTapNothing() {
        mainOnTab(R.id.recipeItem);
        // Waits until the first visit has stored json_main, then overwrites it with three
        // hand-made banners: an articles link, a single-article link with id 201 and an http link
        // naming Test Category B.
        assertTrue(await(() -> prefs.contains("json_main")));
        prefs.edit().putString("json_main", "[{\"category\":\"Articles\",\"deeplinkurl\":\"deeplink.example/articles\"},"
                + "{\"category\":\"One article\",\"deeplinkurl\":\"deeplink.example/article/201\"},"
                + "{\"category\":\"Linked\",\"deeplinkurl\":\"http://links.example/category/Test Category B/Test Category B\"}]").commit();
        // A new MainActivity is started so its tab shows the stored banners. The wait for position
        // 2 makes sure all three rows are laid out before any tap.
        MainActivity main = mainOnTab(R.id.recipeItem);
        RecyclerView list = awaitShown(main, R.id.main_content_fragment, HomeBannerFragment.class).getView().findViewById(R.id.recyclerView);
        assertTrue(await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(2) != null));
        Intent pager = afterTap(main, list, 0);
        assertTrue(pager.getBooleanExtra("articlefragment", false));
        // The articles link has no id, so the pager receives an empty id.
        assertEquals("", pager.getStringExtra("id"));
        // The taps that open nothing are the second and fifth, three apart. Row 1 is tapped twice
        // so its second tap gets through, and adding or removing any earlier tap in this test
        // shifts which tap returns null.
        assertNull(afterTap(main, list, 1));
        assertEquals("201", afterTap(main, list, 1).getStringExtra("id"));
        Intent linked = afterTap(main, list, 2);
        assertTrue(linked.getBooleanExtra("videofragment", false));
        // Test Category B is taken from the path of the http link.
        assertEquals("Test Category B", linked.getStringExtra("code"));
        assertNull(afterTap(main, list, 2));
    }

    /** Job 2: a category's video list shows the served videos and sentence cards; a video opens the player with its code, title and channel. */
    @Test
    public void videoListShowsCategoryVideosAndOpensThePlayer() {
        SecondMainActivity activity = start(SecondMainActivity.class, videoList("Test Category A", false));
        RecyclerView list = awaitShown(activity, R.id.main_content_fragment2, VideoSlidingFragment.class).getView().findViewById(R.id.recyclerView);
        // The list must reach four rows, videos and sentence cards counted together.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        assertTrue(await(() -> shows(list, "Test Video A1") && shows(list, "1.5K views") && shows(list, "Test Channel")));
        // The sentence heading lies beyond the default viewport, so tall lays the list out 20000
        // pixels high, which binds that row before it is looked for.
        assertTrue(await(() -> shows(tall(list), "Test Sentence Heading 2") && shows(list, "Test sentence two.")));
        // afterTap needs position 0 bound, because findViewHolderForAdapterPosition returns null
        // for a row that is not laid out.
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(0) != null));
        Intent player = afterTap(activity, list, 0);
        assertTrue(player.getBooleanExtra("playerfragment", false));
        assertEquals("test-video-a1", player.getStringExtra("code"));
        assertEquals("Test Video A1", player.getStringExtra("title"));
        assertEquals("Test Channel", player.getStringExtra("channel"));
    }

    /** Job 2's branches: a tag's list shows the tag's videos; offline the list offers a retry. */
    @Test
    public void tagListShowsTagVideosAndOfflineListOffersRetry() {
        // tag true makes testtag a tag code rather than a category name.
        SecondMainActivity tag = start(SecondMainActivity.class, videoList("testtag", true));
        RecyclerView list = awaitShown(tag, R.id.main_content_fragment2, VideoSlidingFragment.class).getView().findViewById(R.id.recyclerView);
        assertTrue(await(() -> shows(list, "Test Tag Video")));
        // offline stays in effect for the rest of the test, so the second list starts without
        // network and must show the retry dialog.
        offline();
        awaitShown(start(SecondMainActivity.class, videoList("Test Category A", false)), R.id.main_content_fragment2, VideoSlidingFragment.class);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals(context.getString(R.string.no_connection), shadowOf(retry).getTitle().toString());
    }

    /** Job 2 and 4's addresses: a category's list asks for its name once, and the videos tab shown again keeps one query. */
    @Test
    public void listAndTabAddressesCarryTheirParametersOnce() {
        // Clearing the log makes the first json entry the request of the list started next.
        ShadowLog.clear();
        awaitShown(start(SecondMainActivity.class, videoList("Test Category A", false)), R.id.main_content_fragment2, VideoSlidingFragment.class);
        String asked = ShadowLog.getLogsForTag("json").get(0).msg;
        // The name is form-encoded in the address, with spaces as +. versionCode is read from
        // AnalyticsHelper so the check follows whatever the build sets, and the message argument
        // prints the whole address on failure.
        assertTrue(asked, asked.contains("?lurl=Test+Category+A&versionCode=" + AnalyticsHelper.versionCode + "&pkg="));

        MainActivity main = mainOnTab(R.id.newHome);
        NewHome home = awaitShown(main, R.id.main_content_fragment, NewHome.class);
        // Navigating to the baby-led tab and popping back must show the same NewHome instance
        // again, as assertSame requires, so the same WebView is checked after the tab's second
        // showing.
        main.navController.navigate(R.id.babyLed);
        awaitShown(main, R.id.main_content_fragment, BabyLed.class);
        main.navController.popBackStack();
        assertSame(home, awaitShown(main, R.id.main_content_fragment, NewHome.class));
        String page = shadowOf((WebView) home.getView().findViewById(R.id.newHome_webView)).getLastLoadedUrl();
        // With pkg= present once, the first and last index are equal. A second copy of the query
        // would put lastIndexOf past indexOf and fail, printing the address. An address with no
        // pkg= also passes, since both indexes are -1.
        assertEquals(page, page.indexOf("pkg="), page.lastIndexOf("pkg="));
    }

    /** Job 1 and 2 when the server can't be reached: with nothing stored, the overlay goes and the user is told. */
    @Test
    public void failedRequestsClearTheOverlayAndSaySo() {
        // The activity is only created here. unreachable is applied to its analyticsHelper before
        // start and resume, so the list's first request already meets the unreachable helper.
        ActivityController<SecondMainActivity> controller = Robolectric.buildActivity(SecondMainActivity.class, videoList("Test Category A", false)).create();
        unreachable(controller.get().analyticsHelper);
        View list = awaitShown(controller.start().postCreate(null).resume().visible().get(), R.id.main_content_fragment2, VideoSlidingFragment.class).getView();
        // progressView reaching GONE shows that the loading overlay was removed after the failure.
        assertTrue(await(() -> list.findViewById(R.id.progressView).getVisibility() == View.GONE));
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        // Reset so the toast checked below comes from the main screen and not from the list above.
        ShadowToast.reset();
        MainActivity main = start(MainActivity.class);
        // As above, the helper is made unreachable before the recipes tab is navigated to, so the
        // tab's request fails.
        unreachable(main.analyticsHelper);
        main.navController.navigate(R.id.recipeItem);
        View banners = awaitShown(main, R.id.main_content_fragment, HomeBannerFragment.class).getView();
        assertTrue(await(() -> banners.findViewById(R.id.progressView).getVisibility() == View.GONE));
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** Job 2's store: a video favourited on the player page is in the favourites list, and the page is told its state. */
    @Test
    public void videoFavouritedOnPlayerIsInFavouritesList() throws Exception {
        CookbookWebViewFragment page = player();
        String video = enc(VIDEO);
        // follow returns true when the page's client handles the link. A fresh video reports false
        // before any toggle.
        assertTrue(follow(page, APP + "/checkVideoFav/" + video));
        assertTrue(told(page, "setFavStatus('test-video-a1',false)"));
        // Toggle, then check: told compares only the last evaluated script, so it is the second
        // check that must report true.
        follow(page, APP + "/toggleVideoFav/" + video);
        follow(page, APP + "/checkVideoFav/" + video);
        assertTrue(told(page, "setFavStatus('test-video-a1',true)"));
        // The favourites list is opened through the video-list route with the code favourites.
        SecondMainActivity favourites = start(SecondMainActivity.class, videoList("favourites", false));
        RecyclerView list = awaitShown(favourites, R.id.main_content_fragment2, VideoSlidingFragment.class).getView().findViewById(R.id.recyclerView);
        assertTrue(await(() -> shows(list, "Test Video A1")));
    }

    /** Job 3: the search tab filters the category keywords as one types; a result opens that keyword's videos. */
    @Test
    public void searchTabFiltersKeywordsAndOpensTheirVideos() {
        MainActivity main = mainOnTab(R.id.recipeItem);
        // Waits for the seven keywords the recipes tab fills before moving to search, which
        // filters that list.
        assertTrue(await(() -> main.items.size() == 7));
        main.navController.navigate(R.id.searchFragment2);
        View search = awaitShown(main, R.id.main_content_fragment, SearchFragment.class).getView();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        EditText box = search.findViewById(R.id.search_box);
        // zzz matches no keyword and must show noresults. The lowercase category b must then match
        // Test Category B and not Test Category C, so matching ignores case.
        box.setText("zzz");
        assertTrue(await(() -> search.findViewById(R.id.noresults).getVisibility() == View.VISIBLE));
        box.setText("category b");
        assertTrue(await(() -> shows(results, "Test Category B") && !shows(results, "Test Category C")));
        assertEquals(View.GONE, search.findViewById(R.id.noresults).getVisibility());
        // Row 0 of the filtered results is Test Category B.
        Intent videos = afterTap(main, results, 0);
        assertTrue(videos.getBooleanExtra("videofragment", false));
        assertEquals("Test Category B", videos.getStringExtra("code"));
    }

    /** Job 3: the videos tab's search button opens the web search page, whose result opens that category in the player. */
    @Test
    public void searchButtonOpensWebSearchWhoseResultOpensThePlayer() throws Exception {
        MainActivity main = mainOnTab(R.id.newHome);
        View home = awaitShown(main, R.id.main_content_fragment, NewHome.class).getView();
        // Drained so nextStarted below returns the intent started by the search button.
        drain(main);
        home.findViewById(R.id.main_fab_voice).performClick();
        Intent search = nextStarted(main);
        assertTrue(search.getBooleanExtra("searchFragment", false));
        // The search intent is started as it is in SecondMainActivity, which must show the web
        // page for it.
        CookbookWebViewFragment page = awaitShown(start(SecondMainActivity.class, search), R.id.main_content_fragment2, CookbookWebViewFragment.class);
        assertTrue(loaded(page).startsWith("file:///android_asset/player/searchUniversal.html?pkg=com.ixnonor.crafts&"));
        assertTrue(loaded(page).contains(TAIL));
        // The link's payload is a JSON array encoded by enc; the name of its first entry must
        // become the category extra.
        Intent player = startedBy(page, APP + "/categoryFromSearch/" + enc("[{\"name\":\"Test Category B\",\"img\":\"\"}]"));
        assertTrue(player.getBooleanExtra("playercategoryfragment", false));
        assertEquals("Test Category B", player.getStringExtra("category"));
    }

    /** Job 4: the videos and baby-led tabs load their pages with the app's query, attach their client and store a random served category; a category link opens its list. */
    @Test
    public void webTabsLoadTheirPagesAndStoreARandomCategory() throws Exception {
        MainActivity main = mainOnTab(R.id.newHome);
        // getLastLoadedUrl and getWebViewClient come from the WebView shadow, which records what
        // the fragment loaded and attached.
        WebView home = awaitShown(main, R.id.main_content_fragment, NewHome.class).getView().findViewById(R.id.newHome_webView);
        assertTrue(shadowOf(home).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/newhome.html?pkg=com.ixnonor.crafts&"));
        assertTrue(shadowOf(home).getWebViewClient() instanceof HomeWebViewClient);
        assertTrue(await(() -> prefs.getString("randomCategory", "").startsWith("Test Category ")));
        // Gives the static counter a known value before the category link. drain then removes
        // earlier starts, so the intent read below comes from the link.
        MainActivity.actionCounter = 1;
        drain(main);
        // The link goes straight to the client, as WebView would pass a clicked link. enc turns
        // Test Category A into Test%20Category%20A.
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, APP + "/category/" + enc("Test Category A") + "/" + enc("Test Category A")));
        // The start may come after a delay, hence the wait on peekNextStartedActivity, which
        // leaves the intent in place for nextStarted.
        assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals("Test Category A", nextStarted(main).getStringExtra("code"));
        // randomCategory is removed so the later wait proves the baby-led tab stores it again.
        prefs.edit().remove("randomCategory").commit();
        main.navController.navigate(R.id.babyLed);
        WebView baby = awaitShown(main, R.id.main_content_fragment, BabyLed.class).getView().findViewById(R.id.newHome_webView);
        assertTrue(shadowOf(baby).getLastLoadedUrl().startsWith("file:///android_asset/babyled/index.html?pkg=com.ixnonor.crafts&"));
        assertTrue(shadowOf(baby).getWebViewClient() instanceof HomeWebViewClient);
        assertTrue(await(() -> prefs.getString("randomCategory", "").startsWith("Test Category ")));
    }

    /** Job 5: each route extra of SecondMainActivity opens its nav2 destination with the arguments the activity builds. */
    @Test
    public void routesOpenTheirDestinations() {
        // Stored values the routes read. randomCategory appears as lurl in the plain player
        // address; currentPlanName appears as lurl and currentCourseId as appname in the learning
        // address.
        prefs.edit().putString("randomCategory", "Test Category A").putString("currentPlanName", "Test Plan A").putString("currentCourseId", "test.plan.a").commit();
        // route also checks that nav2's current destination is the one expected.
        Bundle videos = route(videoList("Test Category A", false), R.id.videoSlidingFragment, VideoSlidingFragment.class).getArguments();
        assertEquals("Test Category A", videos.getString("code"));
        assertEquals("Test Category A", videos.getString("name"));
        assertFalse(videos.getBoolean("tag"));
        assertEquals("201", route(intent("articlefragment", "id", "201"), R.id.articleSlidingFragment, ArticleSlidingFragment.class).getArguments().getString("id"));
        // Shared start of the player addresses. Each page call checks the start with startsWith
        // and every further argument with contains.
        String player = "file:///android_asset/player/playUnified.html?lurl=";
        page(intent("playerfragment", "code", "test-video-a1", "title", "Test Video A1", "channel", "Test Channel"),
                player + "Test Category A&ycode=test-video-a1&ytitle=Test+Video+A1&ypub=Test+Channel" + TAIL + PARAMS);
        page(intent("playerAerobicfragment", "category", "Test Aerobic Category A"),
                player + "Test+Aerobic+Category+A&aerobicdanceforlearn" + TAIL + PARAMS, "&appname=aerobics.workout.weightloss");
        page(intent("playerBabyLedfragment", "category", "Test Category B"),
                player + "Test+Category+B&babyLedRecipeVideo" + TAIL + PARAMS, "&appname=baby.led.weaning.cookbook_ingredients");
        page(intent("playercategoryfragment", "category", "Test Category B"), player + "Test+Category+B" + TAIL + PARAMS);
        page(intent("playerLearningfragment", "code", "test-video-a1", "title", "Test Chapter A1"),
                player + "Test+Plan+A&ycode=test-video-a1&ytitle=Test+Chapter+A1&ypos=0&learnSeries&autoPlay&fromLessonModule" + TAIL + PARAMS, "&appname=test.plan.a");
        page(intent("playerYogafragment", "category", "Test Plan B"),
                "file:///android_asset/player/playLoop.html?lurl=Test+Plan+B&workoutSeries&learnSeries&autoPlay&noCalories" + TAIL + PARAMS);
        // For the reader and details pages, TAIL may sit anywhere in the address, so it is passed
        // as a part to be contained.
        page(intent("readerfragment", "articlereader", "https://stories.example/play/readingRoom.html?id=201"),
                "https://stories.example/play/readingRoom.html?id=201" + PARAMS, TAIL);
        page(intent("babyLedDetails"), "file:///android_asset/babyled/babyLedDetails.html?" + PARAMS, TAIL);
        // The search route must also set fromSearch in the fragment's arguments.
        assertTrue(page(intent("searchFragment"), "file:///android_asset/player/searchUniversal.html?pkg=com.ixnonor.crafts&", TAIL)
                .getArguments().getBoolean("fromSearch"));
        page(intent("botArticles", "botArticleUrl", "https://articlehub.example/otherapps/videoFeeds/article_json.php?id=201"),
                "https://articlehub.example/otherapps/videoFeeds/article_json.php?id=201" + TAIL);
    }

    /** Job 6: the player page's links speak and stop, share a link and to an app, and favourite and unfavourite the video. */
    @Test
    public void playerPageSpeaksSharesAndFavourites() throws Exception {
        CookbookWebViewFragment page = player();
        SecondMainActivity activity = (SecondMainActivity) page.getActivity();
        // Calls the init listener the activity gave its TextToSpeech with SUCCESS, as the engine
        // would, before any speech link is followed.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(follow(page, APP + "speakwithcallback/" + enc("Test Video A1. Test Channel")));
        assertEquals("Test Video A1. Test Channel", shadowOf(activity.tts).getLastSpokenText());
        // speechComplete() is checked right after speaking, because told reads only the last
        // script.
        assertTrue(told(page, "speechComplete()"));
        follow(page, APP + "stopspeak");
        assertTrue(shadowOf(activity.tts).isStopped());

        // startedBy empties the queue, follows the link and asserts that something started, naming
        // the link on failure.
        Intent whatsapp = startedBy(page, APP + "/share/whatsapp/" + enc("Test Video A1 " + WATCH));
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Test Video A1 " + WATCH, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // The short link is made first, and its shortLinkCreated() call is awaited before the
        // share link is followed.
        follow(page, APP + "generateshortlink/" + enc(WATCH));
        assertTrue(told(page, "shortLinkCreated()"));
        // A fake app registered for ACTION_SEND with text/plain gives the share flow a target to
        // list.
        ResolveInfo shareApp = new ResolveInfo();
        shareApp.activityInfo = new ActivityInfo();
        shareApp.activityInfo.packageName = "test.share.app";
        shareApp.activityInfo.name = "test.share.app.Share";
        shareApp.nonLocalizedLabel = "Test Share";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), shareApp);
        Intent share = startedBy(page, APP + "newshare/" + enc("{\"text\":\"Test Video A1\"}"));
        assertEquals("Test Video A1\nhttps://links.example/?link=" + Uri.encode(WATCH),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        String video = APP + "/toggleVideoFav/" + enc(VIDEO);
        // The first toggle favourites the video and the second unfavourites it; each is checked
        // both in the page's script and in the stored favslist.
        assertTrue(follow(page, video));
        assertTrue(told(page, "setFavStatus('test-video-a1',true)"));
        assertTrue(prefs.getString("favslist", "").contains("test-video-a1"));
        follow(page, video);
        assertTrue(told(page, "setFavStatus('test-video-a1',false)"));
        assertFalse(prefs.getString("favslist", "").contains("test-video-a1"));
    }

    /** Job 6: text from a page's links reaches the page's scripts as one string, a quote in it included. */
    @Test
    public void linkTextReachesPageScriptsAsStrings() throws Exception {
        CookbookWebViewFragment page = player();
        // Puts a single quote into the id, which enc turns into %27. The page must receive it
        // escaped as \' inside the quoted argument, so the script keeps one string.
        String video = enc(VIDEO.replace("test-video-a1", "test-video-a1'b"));
        follow(page, APP + "/checkVideoFav/" + video);
        assertTrue(told(page, "setFavStatus('test-video-a1\\'b',false)"));
        follow(page, APP + "/toggleVideoFav/" + video);
        assertTrue(told(page, "setFavStatus('test-video-a1\\'b',true)"));
        // The backtick goes into the path raw, and loadItems must hand it back unchanged inside
        // the quoted argument.
        follow(page, APP + "/babyLedDetails/Test`Item");
        follow(page, APP + "/loadItems");
        assertTrue(told(page, "loadItems('Test`Item')"));
    }

    /** Job 6: a link of another site that only names the app's link host in its path or query is not an app link. */
    @Test
    public void otherSitesLinksNamingTheAppsHostAreNotAppLinks() {
        CookbookWebViewFragment page = player();
        // Drained first so the final null proves that neither link started anything.
        drain(page.getActivity());
        // Both links belong to another host and mention the app's link host or prefix only in the
        // query. The client must return false and leave them to the WebView.
        assertFalse(follow(page, "https://articlehub.example/read?from=app-links.example/openCommunity"));
        assertFalse(follow(page, "https://articlehub.example/read?from=deeplink://open/premium"));
        assertNull(nextStarted(page.getActivity()));
    }

    /** Job 6: the player page's links open lesson finished, URLs in the player, external links, premium, review, feedback, community, and go back. */
    @Test
    public void playerPageLinksOpenTheirScreens() throws Exception {
        CookbookWebViewFragment page = player();
        SecondMainActivity activity = (SecondMainActivity) page.getActivity();
        // lessonCompleted and workoutCompleted both lead to LessonFinishActivity.
        assertEquals(LessonFinishActivity.class.getName(), startedBy(page, APP + "/lessonCompleted").getComponent().getClassName());
        assertEquals(LessonFinishActivity.class.getName(), startedBy(page, APP + "/workoutCompleted").getComponent().getClassName());
        assertEquals(CommunityActivity.class.getName(), startedBy(page, APP + "/openCommunity").getComponent().getClassName());
        Intent premium = startedBy(page, APP + "/premium");
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));
        Intent external = startedBy(page, APP + "/openurlexternally/" + WATCH);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(WATCH, external.getDataString());
        // The review link must open the store page of the app's package and show the review toast.
        assertEquals("market://details?id=com.ixnonor.crafts", startedBy(page, APP + "/review").getDataString());
        assertEquals(context.getString(R.string.review_on_play), ShadowToast.getTextOfLatestToast());
        Intent feedback = startedBy(page, APP + "/feedback");
        assertEquals(MainActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("webview", feedback.getStringExtra("fragment"));
        assertTrue(feedback.getBundleExtra("args").getBoolean("feedback"));

        // openurl2 must load the address in a new player fragment. awaitOther waits until nav2
        // shows a fragment other than the given one.
        assertTrue(follow(page, APP + "/openurl2/" + WATCH));
        CookbookWebViewFragment opened = awaitOther(activity, page);
        // The loaded address is the original URL followed by TAIL and PARAMS.
        assertTrue(loaded(opened).startsWith(WATCH + TAIL + PARAMS));
        assertTrue(follow(opened, APP + "/goback"));
        CookbookWebViewFragment back = awaitOther(activity, opened);
        // handleDeepLink is also called directly with the openurl form and must open a third page.
        activity.handleDeepLink("deeplink.example/openurl/https://articlehub.example/read?id=201", "", activity);
        CookbookWebViewFragment read = awaitOther(activity, back);
        assertTrue(loaded(read).startsWith("https://articlehub.example/read?id=201" + TAIL + PARAMS));
        // Two gobacks from the read page: the first must show the page below it, and the second
        // must finish the activity.
        follow(read, APP + "/goback");
        follow(awaitOther(activity, read), APP + "/goback");
        assertTrue(activity.isFinishing());
    }

    /** Job 6: "More videos" of a category of two words lists that category's videos. */
    @Test
    public void moreVideosOfATwoWordCategoryListsItsVideos() throws Exception {
        CookbookWebViewFragment page = player();
        // The category name appears twice in the path, each with %20 for the spaces, and the list
        // that opens must hold that category's videos.
        assertTrue(follow(page, APP + "/category/" + enc("Test Category A") + "/" + enc("Test Category A")));
        RecyclerView list = awaitShown(page.getActivity(), R.id.main_content_fragment2, VideoSlidingFragment.class).getView().findViewById(R.id.recyclerView);
        assertTrue(await(() -> shows(list, "Test Video A1")));
    }

    /** Job 6's premium dialog: a second favourite with an offer on shows it at 50% off only once a price is known; its card opens the premium page. */
    @Test
    public void secondFavouriteShowsPremiumDialogOnlyWithAPrice() throws Exception {
        // firstfav true and an active plan id set the state in which the test expects a favourite
        // to go through the premium dialog.
        prefs.edit().putBoolean("firstfav", true).commit();
        AnalyticsHelper.activePlanId = "test_premium_sixmonth";
        CookbookWebViewFragment page = player();
        String video = APP + "/toggleVideoFav/" + enc(VIDEO);
        follow(page, video);
        assertTrue(told(page, "setFavStatus('test-video-a1',false)"));
        // With no price, the toggle shows no dialog and leaves the video unfavourited, yet the
        // page is still told false.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs.getString("favslist", "").contains("test-video-a1"));
        // Once a price and its micros are known, the same toggle must show the dialog. 4990000
        // micros is $4.99, and the struck price of $9.98 is twice that, hence 50% OFF.
        AnalyticsHelper.premiumPrice = "$4.99";
        AnalyticsHelper.premiumPriceMicros = "4990000";
        follow(page, video);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("$4.99", ((TextView) dialog.findViewById(R.id.textPrice)).getText().toString());
        assertEquals("$9.98", ((TextView) dialog.findViewById(R.id.textPriceOFF)).getText().toString());
        assertEquals("50% OFF", ((TextView) dialog.findViewById(R.id.textPriceOFFpercentage)).getText().toString());
        // Drained so the next start is the premium page opened by the card.
        drain(page.getActivity());
        dialog.findViewById(R.id.premiumcardview).performClick();
        assertEquals(OnBoardingMainActivity.class.getName(), nextStarted(page.getActivity()).getComponent().getClassName());
        // The card click must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Job 6's error paths: speech with no text still tells the page it ended; offline, a plain link shows the no-connection dialog and hides the page. */
    @Test
    public void playerPageWithoutTextOrNetwork() {
        CookbookWebViewFragment page = player();
        // A speech link with nothing after the slash must still end with speechComplete().
        assertTrue(follow(page, APP + "speakwithcallback/"));
        assertTrue(told(page, "speechComplete()"));
        offline();
        // Offline, a plain https link must be handled by the client (true). The dialog must be
        // titled no_connection and the WebView made invisible.
        assertTrue(follow(page, WATCH));
        assertEquals(context.getString(R.string.no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.INVISIBLE, webView(page).getVisibility());
    }

    /** Runs the main looper, its clock included (the app opens screens after short delays), until the condition holds. */
    private static RecyclerView tall(RecyclerView list) {
        // Measures and lays out the list at exactly 1080 by 20000 pixels so RecyclerView binds
        // rows far below a normal screen; the list is returned so the call can sit inside a check.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static boolean await(BooleanSupplier condition) {
        // Each poll advances the main looper's clock by 100 ms, runs whatever fell due, then tests
        // the condition; how long polling goes on is up to waitFor.
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static Fragment shown(FragmentActivity activity, int host) {
        // The nav host is the fragment at the host id, and its child manager's primary navigation
        // fragment is the destination on show. Returns null when no fragment is at that id.
        Fragment nav = activity.getSupportFragmentManager().findFragmentById(host);
        return nav == null ? null : nav.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static <T extends Fragment> T awaitShown(FragmentActivity activity, int host, Class<T> type) {
        // The view must exist too, because callers read it right away. shown is called again for
        // each read since the destination may change while waiting.
        assertTrue(await(() -> type.isInstance(shown(activity, host)) && shown(activity, host).getView() != null));
        return type.cast(shown(activity, host));
    }

    private static CookbookWebViewFragment awaitOther(FragmentActivity activity, Fragment than) {
        // Only nav2 is watched. The cast below assumes the newly shown destination is a
        // CookbookWebViewFragment and throws ClassCastException otherwise.
        assertTrue(await(() -> shown(activity, R.id.main_content_fragment2) != than && shown(activity, R.id.main_content_fragment2).getView() != null));
        return (CookbookWebViewFragment) shown(activity, R.id.main_content_fragment2);
    }

    /** Opens a tab of the main screen: a tap on its item in the bottom bar shown (the app picks one at random), else its destination. */
    private MainActivity mainOnTab(int tab) {
        MainActivity main = start(MainActivity.class);
        // The first visible bar holding the tab's item gets the click; if no bar qualifies, the
        // destination is navigated to directly.
        for (int bar : new int[]{R.id.nav_view, R.id.nav_view_premium, R.id.nav_view_keto, R.id.nav_view_athul, R.id.nav_view_baby}) {
            View item = main.findViewById(bar).findViewById(tab);
            if (main.findViewById(bar).getVisibility() == View.VISIBLE && item != null) {
                item.performClick();
                return main;
            }
        }
        main.navController.navigate(tab);
        return main;
    }

    private static void drain(Activity activity) {
        // Loops until nextStarted returns null, discarding every queued start so the next read
        // sees only what a later action starts.
        while (nextStarted(activity) != null) {
        }
    }

    /** Taps a list row (its card, where it has one) and returns the screen that opens, or null if none does. */
    private static Intent afterTap(Activity activity, RecyclerView list, int position) {
        // Emptied first so a null result means the tap opened nothing. The row must be laid out,
        // or findViewHolderForAdapterPosition returns null and the next line throws.
        drain(activity);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (row.findViewById(R.id.banner_rel) != null ? row.findViewById(R.id.banner_rel) : row).performClick();
        // One second of looper time covers screens opened after a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nextStarted(activity);
    }

    private Intent videoList(String name, boolean tag) {
        // tag true makes the list a tag's list; false makes it a category's.
        return intent("videofragment", "code", name, "name", name).putExtra("tag", tag);
    }

    private Intent intent(String route, String... extras) {
        // Extras come as name, value pairs. With none, only the route flag is set, as for
        // babyLedDetails; an odd count throws at the missing value.
        Intent intent = new Intent(context, SecondMainActivity.class).putExtra(route, true);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    private static <T extends Fragment> T route(Intent intent, int destination, Class<T> type) {
        SecondMainActivity activity = start(SecondMainActivity.class, intent);
        T fragment = awaitShown(activity, R.id.main_content_fragment2, type);
        // Besides the fragment type, nav2's current destination id must match.
        assertEquals(destination, activity.navController.getCurrentDestination().getId());
        return fragment;
    }

    private static CookbookWebViewFragment page(Intent intent, String url, String... parts) {
        CookbookWebViewFragment page = route(intent, R.id.webviewSecondMainactivityFragment, CookbookWebViewFragment.class);
        // The loaded address is the failure message, so a mismatch shows what was actually loaded.
        assertTrue(loaded(page), loaded(page).startsWith(url));
        for (String part : parts)
            assertTrue(loaded(page), loaded(page).contains(part));
        return page;
    }

    private CookbookWebViewFragment player() {
        // The player address takes randomCategory as lurl, so it is stored before the activity
        // starts.
        prefs.edit().putString("randomCategory", "Test Category A").commit();
        return awaitShown(start(SecondMainActivity.class, intent("playerfragment", "code", "test-video-a1", "title", "Test Video A1", "channel", "Test Channel")),
                R.id.main_content_fragment2, CookbookWebViewFragment.class);
    }

    private static WebView webView(Fragment page) {
        return page.getView().findViewById(R.id.webView_main);
    }

    private static String loaded(Fragment page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** Whether the app has called the page's script. */
    private static boolean told(Fragment page, String script) {
        // Only the last evaluated script counts: a later call hides an earlier one, so each check
        // must directly follow the link it is about.
        return await(() -> ("javascript:" + script).equals(shadowOf(webView(page)).getLastEvaluatedJavascript()));
    }

    /** Follows a page link as the WebView does: through the client the page attached. */
    private static boolean follow(Fragment page, String link) {
        // Returns the client's answer, which is true when the app handled the link itself.
        return shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), link);
    }

    private static Intent startedBy(Fragment page, String link) {
        drain(page.getActivity());
        follow(page, link);
        Intent next = nextStarted(page.getActivity());
        // The link is the failure message when nothing starts.
        assertNotNull(link, next);
        return next;
    }

    /** A page's encodeURIComponent. */
    private static String enc(String text) throws Exception {
        // URLEncoder form-encodes, writing spaces as +, and replacing + with %20 matches the
        // page's function. A literal + in the text is already %2B by then, so it is not touched.
        // Example: Test Category A becomes Test%20Category%20A.
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }
}
