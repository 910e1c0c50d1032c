/*
 * Each test starts as a returning English user and checks the articles flow against the articles
 * the server returns. It covers the tab list and its prefs cache, the reader's ViewPager, text to
 * speech, sharing, the home tab's row, the daily refresh, and the offline paths. Helpers select
 * bottom-bar items, find the page a ViewPager shows, build the reader with its extras, and wait
 * with the looper clock moving. Assertions read what is visible on screen through shows, plus the
 * cache prefs "jsonval", "jsonvalLength" and "articleDataSeed".
 */
package height.increase.home.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Issue 8: the articles tab, the reader, Listen, Share and the home tab's articles row. */
public class ArticlesTest extends AppTest {

    /** A returning user; the app's and Material's statics as a fresh process has them (Robolectric keeps statics across tests). */
    @Before
    public void returningUser() throws Exception {
        // commit, not apply, so the values are written before MainActivity starts and reads them.
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        // This static survives from earlier tests, so it is set to the same value before each one.
        MainActivity.actionCounter = 2;
        // Reset by reflection so Snackbar's static manager starts empty, as it would in a new
        // process.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Idles the main looper with its clock running (the app posts delayed work) until the condition holds. */
    private static boolean until(BooleanSupplier condition) {
        return waitFor(() -> {
            // Unlike waitFor's plain idle, idleFor moves the looper clock 100 ms per round, so
            // postDelayed tasks run. Over waitFor's 150 rounds that is about 15 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Lets the network answer for about n tenths of a second while the main looper runs. */
    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            // until with an always-true condition makes exactly one 100 ms looper round, and the
            // real sleep then gives network threads time. For example, settle(30) gives about 3 s
            // of each.
            until(() -> true);
            Thread.sleep(100);
        }
    }

    private static void tab(MainActivity main, int item) {
        // The item is selected on each visible bar among those the app may show; missing or hidden
        // bars are skipped.
        for (int bar : new int[]{R.id.nav_view, R.id.nav_view_premium, R.id.nav_view_keto, R.id.nav_view_athul, R.id.nav_view_baby}) {
            View nav = main.findViewById(bar);
            if (nav != null && nav.getVisibility() == View.VISIBLE)
                ((BottomNavigationView) nav).setSelectedItemId(item);
        }
        // One looper round lets the navigation to the chosen tab run.
        until(() -> true);
    }

    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getChildAt(i).getWidth() > 0)
                return pager.getChildAt(i);
        return null;
    }

    private static ActivityController<SecondMainActivity> readerController(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMainActivity.class)
                .putExtra("articlefragment", true).putExtra("id", id).putExtra("push", false);
        return Robolectric.buildActivity(SecondMainActivity.class, intent).setup();
    }

    private static SecondMainActivity reader(String id) {
        return readerController(id).get();
    }

    private static ViewPager pagerShowing(SecondMainActivity activity, String title) {
        // The article arrives asynchronously, so this waits until a laid-out page shows the title
        // before returning the pager.
        assertTrue(until(() -> activity.findViewById(R.id.viewpager) != null
                && page((ViewPager) activity.findViewById(R.id.viewpager)) != null
                && shows(page((ViewPager) activity.findViewById(R.id.viewpager)), title)));
        return activity.findViewById(R.id.viewpager);
    }

    private static String today() {
        // Same pattern as the "articleDataSeed" pref (day, short month name, year) in the default
        // locale, so it can be compared to the stored seed.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    /** Job 1: the articles tab fetches, caches and lists the served articles; a tap opens the reader on that one. */
    @Test
    public void articlesTabListsServedArticlesAndOpensReader() {
        MainActivity main = start(MainActivity.class);
        tab(main, R.id.articleRead);
        assertTrue(until(() -> main.findViewById(R.id.articleRecyclerView) != null
                && shows(main.findViewById(R.id.articleRecyclerView), "Test Article One")));
        RecyclerView list = main.findViewById(R.id.articleRecyclerView);
        // All four served articles are listed, and the cache keeps all four with their count under
        // "jsonvalLength".
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(first, "Test Author"));
        assertTrue(shows(first, "Test Article One paragraph 1"));
        assertTrue(prefs.getString("jsonval", "").contains("Test Article Four"));
        assertEquals(4, prefs.getInt("jsonvalLength", 0));

        first.performClick();
        // One looper round lets the click's activity start be recorded.
        until(() -> true);
        Intent next = nextStarted(main);
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("articlefragment", false));
        // In the served data, the first row's article has the id "201".
        assertEquals("201", next.getStringExtra("id"));
    }

    /** Job 2: the reader fetches the asked article and shows one page per served article; a swipe moves on. */
    @Test
    public void readerShowsAskedArticleFirstAndSwipesToTheNext() {
        SecondMainActivity activity = reader("201");
        ViewPager pager = pagerShowing(activity, "Test Article One");
        View page = page(pager);
        // Asking for "201" gives two pages: the asked article first, then "Test Article Two".
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(shows(page.findViewById(R.id.recyclerView), "Test Article One paragraph 1"));
        assertTrue(shows(page.findViewById(R.id.recyclerView), "Test Article One paragraph 2"));

        pager.beginFakeDrag();
        // Dragging by minus one page width moves forward, and endFakeDrag settles the pager on the
        // next page.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        pagerShowing(activity, "Test Article Two");
        assertTrue(shows(page(pager).findViewById(R.id.recyclerView), "Test Article Two paragraph 2"));
    }

    /** Without an id the reader gets the whole list, the last served article first. */
    @Test
    public void readerWithoutIdShowsTheServedList() {
        // With an empty id, all four served articles are paged, and the last one is shown first.
        ViewPager pager = pagerShowing(reader(""), "Test Article Four");
        assertEquals(4, pager.getAdapter().getCount());
    }

    /** Job 3: Listen speaks the paragraphs in order, then the controls reset; leaving the page stops speaking, closing it releases the engine. */
    @Test
    public void listenSpeaksParagraphsInOrderThenResets() {
        ActivityController<SecondMainActivity> activity = readerController("201");
        View page = page(pagerShowing(activity.get(), "Test Article One"));
        page.findViewById(R.id.listen_button).performClick();
        // The controls replace the Listen button as soon as it is tapped. The wait then expects
        // them to hide once every paragraph has been spoken.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertTrue(waitFor(() -> page.findViewById(R.id.ttsControlView).getVisibility() == View.GONE));
        // The shadow of the last created engine records each spoken string in order.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(Arrays.asList("Test Article One paragraph 1", "Test Article One paragraph 2"), tts.getSpokenTextList());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
        // Finishing on its own does not stop the engine; only leaving the page does.
        assertFalse(tts.isStopped());

        // pause stands for leaving the page, and destroy for closing it, which must shut the
        // engine down.
        activity.pause();
        assertTrue(tts.isStopped());
        activity.stop().destroy();
        assertTrue(tts.isShutdown());
    }

    /** Listen's controls: next, previous and play act on the paragraphs as the code says; stop hides them. */
    @Test
    public void listenControlsMoveOverParagraphs() {
        View page = page(pagerShowing(reader("201"), "Test Article One"));
        // Trace: the first next speaks paragraph 1, the second speaks paragraph 2, previous goes
        // back to paragraph 1, and play speaks the current paragraph 1 again, giving four
        // utterances.
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipNext).performClick();
        page.findViewById(R.id.skipPrevious).performClick();
        page.findViewById(R.id.playAndPause).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(Arrays.asList("Test Article One paragraph 1", "Test Article One paragraph 2",
                "Test Article One paragraph 1", "Test Article One paragraph 1"), tts.getSpokenTextList());
        // Stop must hide the controls and bring back the Listen button.
        page.findViewById(R.id.stopTtsBtn).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ttsControlView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_button).getVisibility());
    }

    /** Job 4: the share bar shares the page as an image with its tags and the long link, to the chooser, WhatsApp or Twitter. */
    @Test
    public void shareBarSharesImageTextAndLongLink() {
        SecondMainActivity activity = reader("201");
        View bar = page(pagerShowing(activity, "Test Article One")).findViewById(R.id.BottomNavigation);
        // Index i pairs a bar item with the package its send intent must target. null means no
        // package, so the chooser may list any app.
        String[] packages = {null, "com.whatsapp", "com.twitter.android"};
        int[] items = {R.id.download, R.id.whatsapp, R.id.twitter};
        for (int i = 0; i < items.length; i++) {
            bar.findViewById(items[i]).performClick();
            // Each click must start a chooser wrapping an ACTION_SEND of a JPEG, with a stream Uri
            // and text that holds the long article link and the "testtag" tag.
            Intent chooser = nextStarted(activity);
            assertNotNull(chooser);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals("image/jpeg", send.getType());
            assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains("https://sharelink.example/?link=https://articlehub.example/article/201&apn="));
            assertTrue(text, text.contains("testtag"));
        }
        // Sharing also copies the link to the clipboard, and its first item must contain the path
        // of article 201.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("article/201"));
    }

    /** Job 5: after the articles tab cached them, the home tab's articles row shows three and a tap opens the reader. */
    @Test
    public void homeRowShowsThreeCachedArticlesAndOpensReader() {
        MainActivity main = start(MainActivity.class);
        tab(main, R.id.articleRead);
        // Waits until the tab has written the cache that the home row reads.
        assertTrue(until(() -> !prefs.getString("jsonval", "").isEmpty()));
        tab(main, R.id.newTrackHomeFragment);
        RecyclerView home = main.findViewById(R.id.trackingRecyclerView);
        // The row sits further down the home list, and the RecyclerView creates it only when it
        // comes into view, so each round scrolls 300 px until it exists.
        assertTrue(until(() -> {
            if (main.findViewById(R.id.articleRv) != null)
                return true;
            home.scrollBy(0, 300);
            return false;
        }));
        RecyclerView row = main.findViewById(R.id.articleRv);
        assertTrue(until(() -> row.getAdapter() != null && row.getChildCount() > 0));
        // The row holds three of the four cached articles, and its first entry is "Test Article
        // Two" with the id "202".
        assertEquals(3, row.getAdapter().getItemCount());
        View first = row.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(first, "Test Article Two"));
        first.performClick();
        until(() -> true);
        Intent next = nextStarted(main);
        assertEquals(SecondMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("id"));
    }

    /** A cache shows at once, fields it lacks left empty; it is refreshed from the server once a day, even without analyticsHelper. */
    @Test
    public void cacheShowsAtOnceAndRefreshesOnceADay() throws Exception {
        // A one-item cache with only a Title and today's seed. The list shows it without waiting
        // for a fetch, and the other fields stay empty.
        prefs.edit().putString("jsonval", "[{\"Title\":\"Cached Article\"}]").putInt("jsonvalLength", 1)
                .putString("articleDataSeed", today()).commit();
        MainActivity main = start(MainActivity.class);
        tab(main, R.id.articleRead);
        RecyclerView list = main.findViewById(R.id.articleRecyclerView);
        assertTrue(shows(list, "Cached Article"));
        assertEquals(1, list.getAdapter().getItemCount());
        // About 3 s of network time, after which the cache must be unchanged, showing there is no
        // refresh on the same day.
        settle(30);
        assertEquals("[{\"Title\":\"Cached Article\"}]", prefs.getString("jsonval", ""));

        // An old seed date calls for the daily refresh, and nulling analyticsHelper checks that
        // the fetch still happens without it.
        prefs.edit().putString("articleDataSeed", "01-Jan-2000").commit();
        main.analyticsHelper = null;
        // Leaving the tab and coming back makes the articles tab check the seed again.
        tab(main, R.id.newTrackHomeFragment);
        tab(main, R.id.articleRead);
        assertTrue(until(() -> shows(main.findViewById(R.id.articleRecyclerView), "Test Article One")));
        assertTrue(prefs.getString("jsonval", "").contains("Test Article One"));
        // The refresh stores today's date as the new seed.
        assertEquals(today(), prefs.getString("articleDataSeed", ""));
    }

    /** Offline with a cache: the no-connection dialog, whose Cancel returns to the home tab; without a cache a "no internet" Snackbar. */
    @Test
    public void offlineShowsDialogWithCacheAndSnackbarWithout() throws Exception {
        prefs.edit().putString("jsonval", "[{\"Title\":\"Cached Article\"}]").putString("articleDataSeed", today()).commit();
        MainActivity main = start(MainActivity.class);
        // Both the active network and each typed network info are set to disconnected, so every
        // connectivity check the app makes reports none.
        offline();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        tab(main, R.id.articleRead);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        // The negative button is Cancel, which must navigate back to the home tab.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> true);
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());

        // Without a cache the tab fetches instead of showing the dialog.
        prefs.edit().remove("jsonval").commit();
        // This middleware fails every Ion socket connection at once with an IOException, so the
        // fetch fails quickly.
        SimpleMiddleware noNetwork = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                data.connectCallback.onConnectCompleted(new IOException("offline"), null);
                return SimpleCancellable.COMPLETED;
            }
        };
        Ion.getDefault(context).getHttpClient().insertMiddleware(noNetwork);
        try {
            tab(main, R.id.articleRead);
            // The "no internet" text is looked for across the whole window, where the Snackbar is
            // shown.
            assertTrue(until(() -> shows(main.getWindow().getDecorView(), context.getString(R.string.no_internet))));
            settle(20);
            assertTrue(shows(main.getWindow().getDecorView(), context.getString(R.string.no_internet)));
            // The failed fetch must leave the cache absent instead of writing an empty or partial
            // value.
            assertEquals("", prefs.getString("jsonval", ""));
        } finally {
            // Removed in finally because the default Ion client is shared with later tests in the
            // same process.
            Ion.getDefault(context).getHttpClient().getMiddleware().remove(noNetwork);
        }
    }
}
