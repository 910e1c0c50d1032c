/*
 * Robolectric tests that drive the course screens through their real activities: the course list
 * with its cache and refresh, course switching, the lesson screen and premium dialog, the player's
 * completion links, the lesson finished screen, and the weight, pack, settings and recipe pages.
 * Each test seeds shared preferences, starts an activity with the inherited start, polls with
 * waitFor until asynchronous work shows up, and reads the intents the screen launched through
 * nextStarted. Expected content comes from served(), which reads the data file whose text the app
 * is expected to cache unchanged. The view-tree helpers find rows and texts, and drain empties
 * pending intents so that a click's intent is the next one read.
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.LessonExploreActivity;
import com.ixnonor.crafts.diet_list.LessonFinishActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.keto.recipe.RecipeActivity;
import com.ixnonor.crafts.keto.you.PackListActivity;
import com.ixnonor.crafts.onboarding_activity.OnboardingWebClient;
import com.ixnonor.crafts.tracking_fragment.UserWeightActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.premium.PremiumDialog;
import model.Pack;

/** Issue 9: the course list, the lesson screen, the premium dialog, the lesson finished screen, the weight and plan pages. */
public class CoursesTest extends AppTest {
    /**
     * A one-plan list in the same home.plans shape. Its plan name is not "Test Plan A", so a test
     * can tell whether the screen shows this cached list or a freshly fetched one.
     */
    private static final String CACHED = "{\"home\":{\"plans\":[{\"name\":\"Test Cached Plan\",\"package_name\":\"test.cached\"}]}}";

    @Test
    public void courseTabFetchesCachesAndListsThePlansAndARowOpensItsLessons() throws Exception {
        MainActivity main = openCourses();
        // The stored cache must equal the data file's text exactly, because this is a string
        // comparison and not a JSON comparison.
        assertEquals(served(), prefs.getString("dietListJson", ""));
        View list = main.findViewById(R.id.dietListRv);
        View row = row(list, "Test Plan B");
        assertTrue(shows(row, "Test Plan B description"));
        // Only checks that the badge has some text; its value depends on the plan and is not fixed
        // here.
        assertFalse(((TextView) row.findViewById(R.id.dietBadgeText)).getText().toString().isEmpty());
        assertNotNull(text(list, "Test Course B"));
        // Clears the intents started while the screen loaded, so the nextStarted below returns the
        // intent from this row's click.
        drain(main);
        row(list, "Test Plan A").findViewById(R.id.dietCard).performClick();
        Intent lesson = nextStarted(main);
        assertEquals(LessonExploreActivity.class.getName(), lesson.getComponent().getClassName());
        // plan(0) is the first plan as org.json serializes it. The extra must therefore match that
        // exact string, not merely hold the same fields.
        assertEquals(plan(0), lesson.getStringExtra("dietData"));
    }

    @Test
    public void lessonScreenListsTheLessonsAndStartThenResumeOpenTheLessonVideo() throws Exception {
        LessonExploreActivity screen = openLessons(plan(0));
        assertTrue(shows(screen.findViewById(R.id.lesson_recycler_view), "Test Chapter A2"));
        assertTrue(shows(screen.findViewById(R.id.startPlanCard), "Start plan"));
        assertEquals("Test Plan A", prefs.getString("currentPlanName", ""));
        screen.findViewById(R.id.startPlanCard).performClick();
        // A first start plays the first lesson, code test-video-a1 at position 0, once the premium
        // dialog is cancelled.
        assertPlayer(afterPremiumDialog(screen), "test-video-a1", 0);
        // Starting the plan stores the chapter list; the second lesson's code shows that the whole
        // list is kept, not just the lesson being played.
        assertTrue(prefs.getString("chapterListArray", "").contains("test-video-a2"));

        // Marking the second lesson as the current video turns the button into RESUME and makes it
        // open position 1 on the next opening.
        prefs.edit().putString("currentVideoId", "test-video-a2").commit();
        LessonExploreActivity again = openLessons(plan(0));
        assertTrue(shows(again.findViewById(R.id.startPlanCard), "RESUME"));
        again.findViewById(R.id.startPlanCard).performClick();
        assertPlayer(afterPremiumDialog(again), "test-video-a2", 1);
    }

    @Test
    public void premiumDialogBuysNothingWithoutBillingAndLaterStartsTheCourse() throws Exception {
        LessonExploreActivity screen = openLessons(plan(0));
        screen.findViewById(R.id.startPlanCard).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PremiumDialog && dialog.isShowing());
        // While the dialog is showing, nothing has been launched yet; the course starts only after
        // the dialog is dismissed.
        assertNull(nextStarted(screen));
        Button buy = dialog.findViewById(R.id.buttonAction);
        assertEquals("Get Premium", buy.getText().toString());
        buy.performClick();
        // Runs any work the buy click posted to the main looper before checking that the dialog
        // stayed open and nothing was bought.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertNull(nextStarted(screen));
        // None of the three purchase flags may be set by a buy attempt that has no billing behind
        // it.
        assertFalse(prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false));
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling the dialog still starts the course at the first lesson, the same path
        // afterPremiumDialog relies on.
        assertPlayer(nextStarted(screen), "test-video-a1", 0);
    }

    /** A plan with no lessons array: its start button opens the premium dialog, as for a plan with lessons. */
    @Test
    public void planWithoutLessonsStartButtonOpensThePremiumDialog() {
        // The plan JSON carries only a name, so the screen must build without a lessons array.
        LessonExploreActivity screen = start(LessonExploreActivity.class, new Intent(context, LessonExploreActivity.class).putExtra("dietData", "{\"name\":\"Test Plan Z\"}"));
        screen.findViewById(R.id.startPlanCard).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PremiumDialog && dialog.isShowing());
    }

    @Test
    public void playerCompletedLinksOpenLessonFinishedWhichLeadsBackToTheCourses() {
        // Seeds the plan name and video title that the finish screen is expected to show further
        // down.
        prefs.edit().putString("currentPlanName", "Test Plan A").putString("currentVideoTitle", "Test Chapter A1").commit();
        SecondMainActivity player = start(SecondMainActivity.class, new Intent(context, SecondMainActivity.class)
                .putExtra("playerLearningfragment", true).putExtra("code", "test-video-a1").putExtra("title", "Test Chapter A1").putExtra("videoPos", 0));
        // Advances the main looper 100 ms per poll until the player's WebView exists and has a
        // client attached. Checking the client too early would read null.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            WebView page = webView(player.getWindow().getDecorView());
            return page != null && shadowOf(page).getWebViewClient() != null;
        }));
        WebView page = webView(player.getWindow().getDecorView());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Empties the player's startup intents so each nextStarted below sees only the intent from
        // one deep link.
        drain(player);
        // Both completion links must be consumed (true) and each must open the lesson finished
        // screen; the two are checked one after the other.
        assertTrue(client.shouldOverrideUrlLoading(page, "deeplink://open/workoutCompleted"));
        assertEquals(LessonFinishActivity.class.getName(), nextStarted(player).getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(page, "deeplink://open/lessonCompleted"));
        Intent finished = nextStarted(player);
        assertEquals(LessonFinishActivity.class.getName(), finished.getComponent().getClassName());

        // Starts the finish screen with the exact intent the player built, so it receives the same
        // extras.
        LessonFinishActivity done = start(LessonFinishActivity.class, finished);
        assertTrue(shows(done.findViewById(R.id.finishedLessonTitle), "Test Chapter A1"));
        assertTrue(shows(done.findViewById(R.id.finishedPlanName), "Test Plan A"));
        done.findViewById(R.id.backToCourse).performClick();
        Intent back = nextStarted(done);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("fromCourseSelect", false));
        // Going back to the courses must both open the main screen with fromCourseSelect and
        // finish this screen.
        assertTrue(done.isFinishing());
    }

    @Test
    public void weightPageLoadsTheOnboardingOrTheChangePageWithTheOnboardingClient() throws Exception {
        // Opening and closing the asset makes the test fail with IOException at once if
        // weight.html is missing, before the URL checks run.
        context.getAssets().open("onboarding/weight.html").close();
        WebView page = start(UserWeightActivity.class).findViewById(R.id.weightWebview);
        assertTrue(shadowOf(page).getWebViewClient() instanceof OnboardingWebClient);
        // Only the prefix and suffix of the URL are fixed; the query parameters between them are
        // not checked.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/weight.html?&pkg=com.ixnonor.crafts&"));
        assertTrue(url, url.endsWith("&appname=keto.weightloss.diet.plan&pageType=onboarding"));

        // With showPlanData set, the stored plan value has to appear in the query as
        // prefs=testplan, followed by the #change fragment.
        prefs.edit().putString("prefsPlan", "testplan").commit();
        WebView change = start(UserWeightActivity.class, new Intent(context, UserWeightActivity.class).putExtra("showPlanData", true))
                .findViewById(R.id.weightWebview);
        assertTrue(shadowOf(change).getLastLoadedUrl().endsWith("&appname=keto.weightloss.diet.plan&pageType=change&prefs=testplan#change"));
    }

    @Test
    public void packPageShowsItsExercisesAndTheSettingsKetoRowOpensTheRecipesPage() {
        // itemPremium is passed as the string "true", not as a boolean extra.
        Intent intent = new Intent(context, PackListActivity.class).putExtra("itemPremium", "true")
                .putExtra("pack_extra", new Pack("Test Pack", "http://images.example/test.png", new ArrayList<>(Arrays.asList("Test Exercise 1", "Test Exercise 2"))));
        PackListActivity pack = start(PackListActivity.class, intent);
        assertEquals("Test Pack", ((CollapsingToolbarLayout) pack.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertTrue(waitFor(() -> shows(pack.findViewById(R.id.exercisesRecyclerView), "Test Exercise 2")));

        SettingsActivity settings = start(SettingsActivity.class);
        // Drains the settings screen's startup intents so the keto row's intent is the next one
        // read.
        drain(settings);
        settings.findViewById(R.id.ketoRecipe).performClick();
        Intent keto = nextStarted(settings);
        assertEquals(KetoExplore.class.getName(), keto.getComponent().getClassName());
        WebView recipes = start(KetoExplore.class, keto).findViewById(R.id.newHome_webView);
        assertTrue(shadowOf(recipes).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/newhome.html"));
        // RecipeActivity must put exactly one view into the content frame.
        assertEquals(1, ((ViewGroup) start(RecipeActivity.class).findViewById(android.R.id.content)).getChildCount());
    }

    /** Branches: a cached list shows at once and is refetched once a day; a course switch. */
    @Test
    public void aCachedListShowsAtOnceAndItsRefreshShowsOnTheNextOpening() throws Exception {
        // A seed date of 01-Jan-2000 never matches today's "dd-MMM-yyyy" text, so the cached list
        // counts as stale and is fetched again.
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en")
                .putString("dietListJson", CACHED).putString("courseDataSeed", "01-Jan-2000").commit();
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class).putExtra("fromCourseSelect", true));
        // The stale cache is shown first, without waiting for the network.
        assertTrue(waitFor(() -> listShows(main, "Test Cached Plan")));
        assertTrue(waitFor(() -> prefs.getString("dietListJson", "").equals(served())));
        // The fresh data is stored, yet the screen keeps showing the cached list; the refresh
        // appears only on the next opening.
        assertFalse(listShows(main, "Test Plan A"));
        // After the refetch the seed holds today's date in the default locale's format, which
        // stops another fetch the same day.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()), prefs.getString("courseDataSeed", ""));
        main.navController.navigate(R.id.dietListFragment, null);
        assertTrue(waitFor(() -> listShows(main, "Test Plan A")));
    }

    @Test
    public void switchingCourseReloadsTheListUnderThatCoursesKey() throws Exception {
        MainActivity main = openCourses();
        // Clicking a course name stores its id; the list is then fetched again and cached under
        // "dietListJson_" plus that id.
        text(main.findViewById(R.id.dietListRv), "Test Course B").performClick();
        assertEquals("test.course.b", prefs.getString("currentCourseId", ""));
        assertTrue(waitFor(() -> prefs.getString("dietListJson_test.course.b", "").equals(served())));
        assertTrue(waitFor(() -> listShows(main, "Test Plan A") && text(main.findViewById(R.id.dietListRv), "Test Course B") != null));
        // Masks with BOLD because the style may carry other bits; the selected course's name must
        // be drawn bold.
        assertEquals(Typeface.BOLD, text(main.findViewById(R.id.dietListRv), "Test Course B").getTypeface().getStyle() & Typeface.BOLD);
    }

    /** A course's list cached today shows at once, and once more, not twice, on coming back to the tab. */
    @Test
    public void aCoursesCachedListShowsOnceOnEachOpening() {
        // The seed is today's date, so the per-course cache counts as fresh.
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").putString("currentCourseId", "test.course.b")
                .putString("dietListJson_test.course.b", CACHED).putString("courseDataSeed", new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date())).commit();
        MainActivity main = start(MainActivity.class);
        assertTrue(waitFor(() -> prefs.getString("courseVisibility", "").contains("test.course.b")));
        main.navController.navigate(R.id.dietListFragment, null);
        assertTrue(waitFor(() -> listShows(main, "Test Cached Plan")));
        // Row count after the first showing, compared after a return to the tab to catch the
        // cached rows being added twice.
        int rows = ((RecyclerView) main.findViewById(R.id.dietListRv)).getAdapter().getItemCount();
        main.navController.navigate(R.id.favorite2, null);
        // Waits until the list view has left the hierarchy, so the later wait really sees a
        // rebuilt list.
        assertTrue(waitFor(() -> main.findViewById(R.id.dietListRv) == null));
        main.navController.popBackStack();
        assertTrue(waitFor(() -> listShows(main, "Test Cached Plan")));
        assertEquals(rows, ((RecyclerView) main.findViewById(R.id.dietListRv)).getAdapter().getItemCount());
    }

    /** A list request that fails gives the no-connection dialog with its retry. */
    @Test
    public void aFailedListRequestOffersRetry() {
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        MainActivity main = start(MainActivity.class);
        // Applied before navigating, so the list request the fragment makes fails and the retry
        // dialog is shown.
        unreachable(main.analyticsHelper);
        main.navController.navigate(R.id.dietListFragment, null);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals(context.getString(R.string.retry), ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    private MainActivity openCourses() {
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        MainActivity main = start(MainActivity.class);
        // Waits until course data naming test.course.b is stored before opening the list tab, so
        // the list has its course row.
        assertTrue(waitFor(() -> prefs.getString("courseVisibility", "").contains("test.course.b")));
        main.navController.navigate(R.id.dietListFragment, null);
        assertTrue(waitFor(() -> listShows(main, "Test Plan A")));
        return main;
    }

    private LessonExploreActivity openLessons(String dietData) {
        LessonExploreActivity screen = start(LessonExploreActivity.class, new Intent(context, LessonExploreActivity.class).putExtra("dietData", dietData));
        // Waits for the first lesson row, since the lessons load asynchronously after the screen
        // starts.
        assertTrue(waitFor(() -> shows(screen.findViewById(R.id.lesson_recycler_view), "Test Plan A Lesson 1")));
        return screen;
    }

    /** Closes the premium dialog that the start button shows an unpaid user of this app; the course starts. */
    private static Intent afterPremiumDialog(LessonExploreActivity screen) {
        // Uses the latest dialog, so this must be called right after the click that opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        return nextStarted(screen);
    }

    private static void assertPlayer(Intent video, String code, int pos) {
        assertEquals(SecondMainActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("playerLearningfragment", false));
        assertEquals(code, video.getStringExtra("code"));
        // The default of -1 makes a missing videoPos extra fail against any expected position.
        assertEquals(pos, video.getIntExtra("videoPos", -1));
    }

    private static String served() {
        try {
            // The path is relative to the working directory, so the tests must run from the module
            // root.
            return new String(Files.readAllBytes(Paths.get("src/test/data/api.example/app-console/get-learn-series-api.php")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped as unchecked so served() can be called inside waitFor lambdas.
            throw new UncheckedIOException(e);
        }
    }

    private static String plan(int i) throws Exception {
        return new JSONObject(served()).getJSONObject("home").getJSONArray("plans").getJSONObject(i).toString();
    }

    private static boolean listShows(Activity activity, String text) {
        View list = activity.findViewById(R.id.dietListRv);
        // Checks for null because the list view is missing while another tab is shown.
        return list != null && shows(list, text);
    }

    /**
     * Searches only the RecyclerView's attached children, so a row scrolled out of view is not
     * found and null is returned.
     */
    private static View row(View list, String text) {
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (shows(recycler.getChildAt(i), text))
                return recycler.getChildAt(i);
        return null;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string; partial
     * matches do not count, and null means no match.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Depth-first search for the first WebView under the given view, or null if there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Calls nextStarted until it returns null, throwing the intents away, so the next read sees
     * only intents started after this call.
     */
    private static void drain(Activity activity) {
        while (nextStarted(activity) != null) {
        }
    }
}
