/*
 * Drives the home tab of MainActivity under Robolectric. Each test seeds stored answers in prefs,
 * opens the tab through home(), lays out its RecyclerView with rows(), and taps views found by id
 * or by visible text, then checks the Intent or navigation destination each tap produces. tap()
 * clicks and hands back the next started Intent through opened(), and find() climbs from a
 * matching TextView to its nearest clickable ancestor. Story-player tests pause Choreographer
 * frames and move the main looper's clock by hand. Tests that call home() again rebuild the tab
 * from whatever the prefs hold by then, which is how freshly fetched or rewritten answers reach
 * the rows.
 */
package height.increase.home.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.LessonExploreActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;
import com.ixnonor.crafts.fragment.newTracking.StoriesActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.home.HomeAdapter;

/** Issue 6: the home tab (NewTrackHomeFragment, HomeAdapter and its row adapters) and the stories player. */
public class HomeTabTest extends AppTest {

    /** Job 1: the fetched festival, super categories and stories are stored and shown, stories at once, the rest on the next visit. */
    @Test
    public void sectionsShowWhatTheServerServes() {
        // The first visit starts the fetches, but the tab built here only has what was stored
        // before it, so just the stories are checked on this instance.
        MainActivity main = home();
        // Waits until all three fetched answers are stored under the keys the tab reads when it is
        // built.
        assertTrue(waitFor(() -> !prefs.getString("festivalDatas", "").isEmpty() && !prefs.getString("OtherCategories", "").isEmpty()
                && !prefs.getString("ketoHomeStories", "").isEmpty()));
        assertTrue(waitFor(() -> shows(rows(main), "Test Story One")));
        // A second home() builds the tab from the now-stored answers, so the festival and
        // super-category rows appear here.
        RecyclerView rows = rows(home());
        // Each string is also the assertion message, so a failure names the text that is missing.
        for (String served : new String[]{"Test Festival Head", "Test Festival Sub", "Test Story Two", "Test Super Category A",
                "Test Sub Section A1", "Test description A2"})
            assertTrue(served, shows(rows, served));
    }

    /** Job 2: every card of the home tab opens its screen or tab. */
    @Test
    public void cardsOpenTheirScreens() throws Exception {
        MainActivity main = home();
        // rows(main) is called again for each tap because it idles the looper and lays the list
        // out anew before the lookup.
        assertEquals(SettingsActivity.class.getName(), tap(main, rows(main).findViewById(R.id.settingsCard)).getComponent().getClassName());
        // The search card is checked only by its searchFragment extra, not by a target class.
        assertTrue(tap(main, rows(main).findViewById(R.id.searchCard)).getBooleanExtra("searchFragment", false));
        assertEquals(CommunityActivity.class.getName(), tap(main, rows(main).findViewById(R.id.communityCard)).getComponent().getClassName());
        assertEquals(FavoriteActivity.class.getName(), tap(main, rows(main).findViewById(R.id.storiesCard)).getComponent().getClassName());
        assertEquals(AerobicActivity.class.getName(), tap(main, rows(main).findViewById(R.id.aerobicsCard)).getComponent().getClassName());
        Intent premium = tap(main, rows(main).findViewById(R.id.homePremiumLayout));
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardNotifyPremium", premium.getStringExtra("fromCardView"));
        // The recipe view is taken before the diet tap moves the nav destination away from the
        // home tab, and it is clicked afterwards.
        View recipe = rows(main).findViewById(R.id.recipeCard);
        // The diet and recipe cards change the navController destination instead of starting a
        // screen, so the Intent that tap() returns is ignored here.
        tap(main, rows(main).findViewById(R.id.dietDefaultCard));
        assertEquals(R.id.dietListFragment, main.navController.getCurrentDestination().getId());
        tap(main, recipe);
        assertEquals(R.id.newHome, main.navController.getCurrentDestination().getId());

        // The festival answer must be stored before the festival card can be tested on the rebuilt
        // tab.
        assertTrue(waitFor(() -> !prefs.getString("festivalDatas", "").isEmpty()));
        // Seeds the current plan and chapter together with a two-entry chapter list, so the lesson
        // card can find the current video's index.
        prefs.edit().putString("currentPlanName", "Test Plan A").putString("currentVideoTitle", "Test Chapter A2")
                .putString("currentVideoId", "test-video-a2").putString("FestivalSeed", new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()))
                .putString("chapterListArray", "[{\"video\":\"test-video-a1\"},{\"video\":\"test-video-a2\"}]").commit();
        // Rebuilt so the tab reads the values just committed.
        main = home();
        Intent festival = tap(main, rows(main).findViewById(R.id.festivalCard));
        assertEquals(OtherCategoriesActivity.class.getName(), festival.getComponent().getClassName());
        assertEquals("Test Festival Section", festival.getStringExtra("name"));
        assertEquals("test.festival.section", festival.getStringExtra("package_name"));
        assertEquals("fromCardNotifyPremium", tap(main, rows(main).findViewById(R.id.premiumFestivalCard)).getStringExtra("fromCardView"));
        assertTrue(shows(rows(main), "Test Chapter A2"));
        Intent lesson = tap(main, rows(main).findViewById(R.id.todaysWalking));
        assertTrue(lesson.getBooleanExtra("playerLearningfragment", false));
        assertEquals("test-video-a2", lesson.getStringExtra("code"));
        // test-video-a2 is the second entry of chapterListArray, so its index is 1.
        assertEquals(1, lesson.getIntExtra("videoPos", -1));

        // Rewrites the stored festival answer: subSections becomes videoCategory, and CardData
        // gains a url whose last path segment decodes to "Test Category B". The card then opens
        // the category player instead of OtherCategoriesActivity.
        prefs.edit().putString("festivalDatas", served("content.example/festival-api.php")
                .replace("\"subSections\"", "\"videoCategory\"")
                .replace("\"CardData\": {", "\"CardData\": {\"url\": \"http://links.example/videoCategory/Test%20Category%20B\", ")).commit();
        // Rebuilt so the festival card binds the rewritten answer.
        main = home();
        Intent player = tap(main, rows(main).findViewById(R.id.festivalCard));
        assertTrue(player.getBooleanExtra("playercategoryfragment", false));
        assertEquals("Test Category B", player.getStringExtra("category"));
    }

    /** Job 3: each row's items show their fields, and a tap opens the item's screen. */
    @Test
    public void rowItemsOpenTheirScreens() throws Exception {
        // Plans, articles, recent videos and favourites come only from stored answers, so these
        // are written before the first home().
        cacheAllSections();
        MainActivity main = home();

        // find() returns the clickable ancestor of the title, so the tap lands on the item's card
        // and not on the bare TextView.
        Intent sub = tap(main, find(rows(main), "Test Sub Section A1"));
        assertEquals("test.sub.a1", sub.getStringExtra("package_name"));
        assertEquals("http://images.example/test.png", sub.getStringExtra("image"));
        // Starting the screen with the tap's own Intent checks that its extras are enough to show
        // the item's title and description.
        View screen = start(OtherCategoriesActivity.class, sub).getWindow().getDecorView();
        assertTrue(shows(screen, "Test Sub Section A1") && shows(screen, "Test description A1"));

        // actionCounter is a static gate; it is set to 1 before each gated tap, since
        // MainScreenTest shows that a count of 3 makes an article open be skipped.
        MainActivity.actionCounter = 1;
        Intent category = tap(main, find(rows(main), "Test Category B"));
        assertTrue(category.getBooleanExtra("videofragment", false));
        assertEquals("Test Category B", category.getStringExtra("code"));

        MainActivity.actionCounter = 1;
        // The article row must show the stored decsription text before its title is tapped.
        assertTrue(shows(rows(main), "Test home article 2 text"));
        Intent article = tap(main, find(rows(main), "Test Home Article 2"));
        assertTrue(article.getBooleanExtra("articlefragment", false));
        // The stored article ids come from 30%d, so article 2 has id 302; the Intent carries it as
        // a String.
        assertEquals("302", article.getStringExtra("id"));

        assertTrue(shows(rows(main), "Test Home Plan 1 description"));
        Intent course = tap(main, find(rows(main), "Test Home Plan 1"));
        assertEquals(LessonExploreActivity.class.getName(), course.getComponent().getClassName());
        // The course Intent carries the whole plan as JSON text, so only its package_name pair is
        // checked.
        assertTrue(course.getStringExtra("dietData").contains("\"package_name\":\"test.home.plan1\""));

        assertTrue(shows(rows(main), "Test Channel"));
        Intent recent = tap(main, find(rows(main), "Test Recent Video"));
        assertTrue(recent.getBooleanExtra("playerfragment", false));
        // The recent video's Effect_code arrives as the code extra.
        assertEquals("test-video-a1", recent.getStringExtra("code"));

        Intent favourite = tap(main, find(rows(main), "Test Favourite Video"));
        assertEquals(SecondMainActivity.class.getName(), favourite.getComponent().getClassName());
        // The favourite's category field arrives as code, on SecondMainActivity.
        assertEquals("test-video-b1", favourite.getStringExtra("code"));
    }

    /** Job 4: a story bubble opens the story player, which fetches its pages and plays them with taps. */
    @Test
    public void storyPlaysItsPages() throws Exception {
        MainActivity main = home();
        assertTrue(waitFor(() -> shows(rows(main), "Test Story One")));
        Intent intent = tap(main, find(rows(main), "Test Story One"));
        // The bubble passes the story id in the dietData extra.
        assertEquals("test-story-1", intent.getStringExtra("dietData"));
        // With Choreographer paused, Robolectric runs no frame callbacks by itself; the test moves
        // the player only through looper idling and clicks.
        ShadowChoreographer.setPaused(true);
        StoriesActivity stories = start(StoriesActivity.class, intent);
        TextView first = stories.findViewById(R.id.tvStories);
        // Polls up to 150 rounds, 100 ms apart (about 15 s of real time), because the pages come
        // from a fetch. Each round runs 20 ms of looper clock through opened() and throws away any
        // started Intent.
        for (int i = 0; i < 150 && !first.getText().toString().equals("Test story one page one"); i++) {
            opened(stories);
            Thread.sleep(100);
        }
        assertEquals("Test story one page one", first.getText().toString());
        // The page background must be the colour served for page one, and the stories container
        // must hold one child per page, two for this story.
        assertEquals(0xFF101010, ((ColorDrawable) stories.findViewById(R.id.parent).getBackground()).getColor());
        assertEquals(2, ((ViewGroup) stories.findViewById(R.id.stories)).getChildCount());
        // skip moves forward one page; page two has two lines, which fill tvStories and
        // tvStories2.
        stories.findViewById(R.id.skip).performClick();
        assertEquals("Test story one page two line one", first.getText().toString());
        assertEquals("Test story one page two line two", ((TextView) stories.findViewById(R.id.tvStories2)).getText().toString());
        // reverse steps back to page one.
        stories.findViewById(R.id.reverse).performClick();
        assertEquals("Test story one page one", first.getText().toString());
        // From page one, one skip reaches the last page without finishing; the next skip past it
        // finishes the player.
        stories.findViewById(R.id.skip).performClick();
        assertFalse(stories.isFinishing());
        stories.findViewById(R.id.skip).performClick();
        assertTrue(stories.isFinishing());
    }

    /** Job 4's answers: a story of two groups, the last page with no background colour, plays all three pages; a story the server lacks says so and closes. */
    @Test
    public void storyOfTwoGroupsPlaysAllPagesAndAMissingStoryCloses() {
        // Frames are paused as in storyPlaysItsPages; playing() runs the looper clock in 20 ms
        // steps while it waits.
        ShadowChoreographer.setPaused(true);
        StoriesActivity stories = start(StoriesActivity.class, new Intent(context, StoriesActivity.class).putExtra("dietData", "test-story-3"));
        // test-story-3 spans two groups, yet the container ends with three children, so the pages
        // of both groups are joined into one run.
        assertTrue(playing(() -> ((ViewGroup) stories.findViewById(R.id.stories)).getChildCount() == 3));
        assertEquals("Test story three page one", ((TextView) stories.findViewById(R.id.tvStories)).getText().toString());
        // An id missing from the served stories finishes the player and shows the no_internet
        // toast.
        StoriesActivity missing = start(StoriesActivity.class, new Intent(context, StoriesActivity.class).putExtra("dietData", "test-story-missing"));
        assertTrue(playing(missing::isFinishing));
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** Job 5: the assistant button opens the assistant page; offline it shows the retry dialog, whose retry opens it once online. */
    @Test
    public void assistantButtonOpensTheAssistant() {
        // showAssistant is set before the tab is built so the assistant button is visible.
        prefs.edit().putBoolean("showAssistant", true).commit();
        MainActivity main = home();
        View assistant = main.findViewById(R.id.assistantImageView);
        assertEquals(View.VISIBLE, assistant.getVisibility());
        // Online, a tap starts a screen whose fromCardView extra is fromRemyAssistant.
        assertEquals("fromRemyAssistant", tap(main, assistant).getStringExtra("fromCardView"));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after offline().
        NetworkInfo online = cm.getActiveNetworkInfo();
        offline();
        // Offline, the click shows a dialog titled no_connection and starts no screen.
        assistant.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.no_connection), shadowOf(dialog).getTitle().toString());
        assertNull(nextStarted(main));
        // The network is restored before retry is pressed, so the retry opens the assistant page.
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("fromRemyAssistant", opened(main).getStringExtra("fromCardView"));
    }

    /** Job 6: an ad handed to HomeAdapter.setAdManager is shown at the gate's turn, and the card opens when it is dismissed. */
    @Test
    public void loadedAdShowsBeforeTheCard() {
        MainActivity main = home();
        // Collects the callback that is current at each show(); only the callback setter and
        // show() are overridden, so show() displays nothing.
        List<FullScreenContentCallback> shown = new ArrayList<>();
        InterstitialAd ad = new InterstitialAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                shown.add(callback);
            }
        };
        // With showAds on and adShowCounter at 3, the next card tap is the gate's turn; the
        // counter then starts over at 1, as asserted below.
        prefs.edit().putBoolean("showAds", true).putInt("adShowCounter", 3).commit();
        ((HomeAdapter) rows(main).getAdapter()).setAdManager(ad);
        // performClick is used instead of tap() because nothing should start until the ad is
        // dismissed.
        rows(main).findViewById(R.id.settingsCard).performClick();
        assertEquals(1, shown.size());
        assertEquals(1, prefs.getInt("adShowCounter", 0));
        // No screen opens while the ad is showing.
        assertNull(opened(main));
        // Dismissing through the stored callback lets the settings card open.
        shown.get(0).onAdDismissedFullScreenContent();
        assertEquals(SettingsActivity.class.getName(), opened(main).getComponent().getClassName());
    }

    /** The ad gate's counter: each card tap counts 1, 2, 3, then starts over, and with no ad filled every tap opens the card. */
    @Test
    public void adGateCountsCardTaps() {
        MainActivity main = home();
        List<Integer> counts = new ArrayList<>();
        // Four taps with no ad set: each opens Settings at once, and the counter reads 1, 2, 3,
        // then wraps back to 1.
        for (int i = 0; i < 4; i++) {
            assertEquals(SettingsActivity.class.getName(), tap(main, rows(main).findViewById(R.id.settingsCard)).getComponent().getClassName());
            counts.add(prefs.getInt("adShowCounter", 0));
        }
        assertEquals(Arrays.asList(1, 2, 3, 1), counts);
    }

    /** The order of sections: premium cards, stories, super categories, recommended, courses, current course, articles, recent, favourites, settings. */
    @Test
    public void sectionsComeInTheCodesOrder() throws Exception {
        cacheAllSections();
        // With every section cached and language en, all eleven markers appear, in this order.
        assertEquals(Arrays.asList(R.id.mainSetTextViewHead, R.id.storiesLayout, R.id.superCatLayout, R.id.recipeLayout,
                R.id.recentPlansLayout, R.id.exercise_layout, R.id.featureHeadLayout, R.id.articleLayout, R.id.recentVideoLayout,
                R.id.recentFav, R.id.settingsCard), order(rows(home())));
        // Under ru, recentPlansLayout and exercise_layout drop out and the rest keep their order.
        prefs.edit().putString("languageset", "ru").commit();
        assertEquals(Arrays.asList(R.id.mainSetTextViewHead, R.id.storiesLayout, R.id.superCatLayout, R.id.recipeLayout,
                R.id.featureHeadLayout, R.id.articleLayout, R.id.recentVideoLayout, R.id.recentFav, R.id.settingsCard), order(rows(home())));
        // Under en again, removing jsonval, currentPlanName and dietListJson also drops
        // articleLayout along with the plan rows.
        prefs.edit().remove("jsonval").putString("languageset", "en").remove("currentPlanName").remove("dietListJson").commit();
        assertEquals(Arrays.asList(R.id.mainSetTextViewHead, R.id.storiesLayout, R.id.superCatLayout, R.id.recipeLayout,
                R.id.featureHeadLayout, R.id.recentVideoLayout, R.id.recentFav, R.id.settingsCard), order(rows(home())));
    }

    /** Job 1: sections given in a new order by updateStories each show as themselves, not as the row first made at their place. */
    @Test
    public void reorderedSectionsShowAsThemselves() {
        MainActivity main = home();
        // Waits until the fetched stories are bound before the sections are reordered.
        assertTrue(waitFor(() -> shows(rows(main), "Test Story One")));
        ((HomeAdapter) rows(main).getAdapter()).updateStories(new ArrayList<>(),
                new ArrayList<>(Arrays.asList("SettingsLayout", "homePremiumLayout")), new ArrayList<>(Arrays.asList(0, 0)));
        // After updateStories the list holds only the two named sections, settings first, and each
        // is bound with its own layout.
        assertEquals(Arrays.asList(R.id.settingsCard, R.id.mainSetTextViewHead), order(rows(main)));
    }

    /** Empty or malformed stored answers leave their rows out, the rest of the tab works, and they are fetched again. */
    @Test
    public void emptyOrMalformedAnswersLeaveRowsOutUntilFetchedAgain() {
        // An empty stories list and an empty festival object are stored as answers with nothing to
        // show.
        prefs.edit().putString("ketoHomeStories", "{\"home\":{\"stories\":[]}}")
                .putString("festivalDatas", "{}").commit();
        MainActivity main = home();
        // Both rows are GONE rather than removed, so their views can still be looked up by id.
        assertEquals(View.GONE, rows(main).findViewById(R.id.storiesLayout).getVisibility());
        assertEquals(View.GONE, rows(main).findViewById(R.id.festivalCard).getVisibility());
        // The premium card still shows and Settings still opens, so the rest of the tab keeps
        // working.
        assertTrue(shows(rows(main), context.getString(R.string.thirty_off_premium)));
        assertEquals(SettingsActivity.class.getName(), tap(main, rows(main).findViewById(R.id.settingsCard)).getComponent().getClassName());

        // The tab fetches stories again despite the stored answer; the wait ends once the served
        // story id replaces the empty list.
        assertTrue(waitFor(() -> prefs.getString("ketoHomeStories", "").contains("test-story-1")));
        // A new tab built from the refetched answer shows the story.
        assertTrue(shows(rows(home()), "Test Story One"));
    }

    private MainActivity home() {
        // appOpened marks a returning user, and languageset keeps any value a test set, falling
        // back to en.
        prefs.edit().putBoolean("appOpened", true).putString("languageset", prefs.getString("languageset", "en")).commit();
        MainActivity main = start(MainActivity.class);
        // MainActivity starts on newHome (MainScreenTest asserts this), so the home tab is
        // navigated to explicitly.
        main.navController.navigate(R.id.newTrackHomeFragment);
        shadowOf(Looper.getMainLooper()).idle();
        while (nextStarted(main) != null) ;
        return main;
    }

    private static RecyclerView rows(Activity activity) {
        // Idles first so posted adapter updates are applied before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = activity.findViewById(R.id.trackingRecyclerView);
        // Measures exactly 1080 by 20000 px so that every row binds at once, not only the first
        // screenful; a section placed below that height would not be found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        return rows;
    }

    private static List<Integer> order(RecyclerView rows) {
        // One marker id per section type; each child is tested against all of them.
        int[] ids = {R.id.mainSetTextViewHead, R.id.storiesLayout, R.id.superCatLayout, R.id.recipeLayout, R.id.recentPlansLayout,
                R.id.exercise_layout, R.id.featureHeadLayout, R.id.articleLayout, R.id.recentVideoLayout, R.id.recentFav, R.id.settingsCard};
        List<Integer> order = new ArrayList<>();
        // Children are walked top to bottom, and a child holding several marker ids adds each of
        // them in the array's order.
        for (int i = 0; i < rows.getChildCount(); i++)
            for (int id : ids)
                if (rows.getChildAt(i).findViewById(id) != null)
                    order.add(id);
        return order;
    }

    /** The clickable view that holds the visible text. */
    private static View find(View root, String text) {
        // Hidden subtrees are skipped so that a GONE row's text never matches.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View v = root;
            // Climbs to the nearest parent that has a click listener; if there is none, the climb
            // leaves the view tree and ends in an exception.
            while (!v.hasOnClickListeners())
                v = (View) v.getParent();
            return v;
        }
        // Depth first, so the first match in child order wins.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static Intent tap(Activity activity, View view) {
        // Fails unless a listener handled the click, then returns the next started Intent, or null
        // if none.
        assertTrue(view.performClick());
        return opened(activity);
    }

    private static Intent opened(Activity activity) {
        // Runs 20 ms of delayed main-looper work so that posted starts happen before the Intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return nextStarted(activity);
    }

    /** Waits with the main looper's clock running, as the story player's answers need. */
    private static boolean playing(BooleanSupplier condition) {
        return waitFor(() -> {
            // Each check first runs 20 ms of delayed main-looper work, so the player's timers and
            // callbacks can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static String served(String path) throws Exception {
        // Reads a served answer from src/test/data, relative to the working directory, decoded as
        // UTF-8.
        return new String(Files.readAllBytes(Paths.get("src/test/data", path)), "UTF-8");
    }

    /** Stored answers of the other tabs' fetches, as a returning user has them, with enough items for each row. */
    private void cacheAllSections() throws Exception {
        StringBuilder plans = new StringBuilder(), articles = new StringBuilder();
        // Four rounds: articles 1 to 4, plans only for rounds 1 to 3; the i > 1 check puts a comma
        // before every item but the first.
        for (int i = 1; i <= 4; i++) {
            if (i < 4)
                plans.append(i > 1 ? "," : "").append(String.format("{\"name\":\"Test Home Plan %d\",\"package_name\":\"test.home.plan%d\","
                        + "\"coverImage\":\"http://images.example/test.png\",\"description\":\"Test Home Plan %d description\",\"goals\":[\"g\"]}", i, i, i));
            // Article ids come from 30%d, 301 to 304; the decsription key is kept as spelled.
            articles.append(i > 1 ? "," : "").append(String.format("{\"Author\":\"Test Author\",\"id\":30%d,\"Title\":\"Test Home Article %d\","
                    + "\"img\":[\"http://images.example/test.png\"],\"decsription\":[\"Test home article %d text\"]}", i, i, i));
        }
        // One commit writes every key before the next home() builds the tab.
        prefs.edit().putString("ketoHomeStories", served("content.example/story-console/get-stories-api.php/page=home"))
                .putString("OtherCategories", served("content.example/sub-section-console/get-sub-sections-api.php"))
                .putString("json_main", served("videos.example/api/categories.php/pkg=com.ixnonor.crafts"))
                .putString("dietListJson", "{\"home\":{\"plans\":[" + plans + "]}}")
                .putString("jsonval", "[" + articles + "]")
                .putString("currentPlanName", "Test Home Plan 1")
                .putString("recentVideo", "{\"recentVideo\":[{\"Effect_code\":\"test-video-a1\",\"Effect_name\":\"Test Recent Video\","
                        + "\"image_url\":\"http://images.example/test.png\",\"channel\":\"Test Channel\"}]}")
                .putString("favslist", "[{\"category\":\"test-video-b1\",\"title\":\"Test Favourite Video\","
                        + "\"imageUrl\":\"http://images.example/test.png\",\"link\":\"Test Channel\"}]").commit();
    }
}
