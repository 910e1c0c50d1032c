/*
 * Intercepts navigations in an app WebView and turns links on the app's own link hosts and custom
 * scheme into native actions, while letting other URLs load normally. shouldOverrideUrlLoading
 * stores each URL in currentUrl, then tests it against a chain of path markers. The first match
 * launches an activity, changes orientation, goes back, or answers the page through runScript, and
 * returns true so the WebView doesn't navigate. Favourite toggling keeps its state in
 * AnalyticsHelper's favourites store and in the package-named SharedPreferences. Those preferences
 * also hold the first-favourite flag, a toggle counter that can trigger an in-app review request,
 * and the list one link saves for a later link. When the device is offline and offline use is not
 * allowed, navigation is blocked and a retry dialog reloads currentUrl.
 */
package app.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.LessonFinishActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.ContentCard;

import height.increase.home.exercise.R;

import com.google.android.play.core.review.ReviewManager;

import com.google.android.gms.tasks.Task;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkWebViewClient extends WebViewClient {
    /**
     * Used for preferences, intents and dialogs, and cast to Activity, MainActivity or
     * SecondMainActivity where those types' methods are needed; each cast sits inside a try, so a
     * context of another type skips that action.
     */
    Context context;
    Activity activity;
    WebView webView;
    /**
     * When true, both the offline check in shouldOverrideUrlLoading and the retry button let pages
     * load without a network.
     */
    boolean allowOffline;

    /**
     * Starts as the constructor's URL and is overwritten with every URL passed to
     * shouldOverrideUrlLoading, intercepted deep links included; the retry button reloads whatever
     * it last held.
     */
    String currentUrl;
    ProgressWheel progressWheel;
    /**
     * Supplies the favourites store and the language used in analytics; if it is null, the
     * favourite lookups throw and the surrounding catches absorb it.
     */
    AnalyticsHelper utils;

    /**
     * Stores its arguments; the client only affects navigation once it is set on the WebView as
     * its WebViewClient.
     */
    public DeepLinkWebViewClient(Context context, Activity activity, String currentUrl, WebView webView, ProgressWheel progressWheel, boolean allowOffline, AnalyticsHelper utils) {
        this.context = context;
        this.activity = activity;

        this.currentUrl = currentUrl;

        try {
            if (currentUrl != null && currentUrl.contains("player/play.html")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.allowOffline = allowOffline;
        this.utils = utils;
    }

    /**
     * Completion handler for the review request made on the first favourite. When the request
     * succeeded, it launches the in-app review flow on activity with the returned ReviewInfo; a
     * failed request ends silently. The review library decides whether a dialog actually appears,
     * and the completion listener ignores the outcome.
     */
    private void requestReviewFlow(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task1 -> {
                // nothing to do once the review flow has finished
            });

        }
    }

    /**
     * Same steps as requestReviewFlow, used as the completion handler when the toggle counter
     * reaches five.
     */
    private void launchReviewFlow(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task1 -> {
                // nothing to do once the review flow has finished
            });

        }
    }
    /**
     * Builds but does not show a dialog that the user cannot dismiss by tapping outside or
     * pressing back; callers call show() on the result.
     */
    private AlertDialog buildNoInternetDialog(String noInternetString) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.no_connection))
                .setMessage(noInternetString)
                .setPositiveButton(context.getString(R.string.retry),
                        (dialog, id) -> {
                            try {
                                // Retry checks the network again. If the device is still offline
                                // and offline use isn't allowed, a fresh dialog is built and
                                // shown, because the clicked one dismisses itself. Otherwise the
                                // WebView is made visible again and currentUrl is reloaded.
                                if (!AnalyticsHelper.isNetworkAvailable(context, true) && !allowOffline) {
                                    buildNoInternetDialog(context.getString(R.string.no_internet)).show();
                                } else {
                                    webView.setVisibility(View.VISIBLE);
                                    // currentUrl was set before the offline check ran, so this
                                    // retries the blocked URL rather than the first page.
                                    webView.loadUrl(currentUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        })

                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel sends a back press to the context, which must be an Activity; any
                    // other type makes the cast throw, and the exception is caught.
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            ((Activity) context).onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .create();
    }

    /**
     * Tells the page whether a video is a favourite by calling its setFavStatus function with the
     * id and a boolean. The store is looked up by the upper-cased title, not the id, so a title
     * such as "Knot Basics" is checked as "KNOT BASICS". A null title throws and is caught, and
     * nothing is sent.
     */
    public void updateFavStatus(String title, String id) {
        Log.d("checkFavs", "code : " + id);
        try {
            if (!utils.favouritesStore.isFavourite(title.toUpperCase())) {
                runScript("setFavStatus(" + jsString(id) + ",false)");
            } else {
                runScript("setFavStatus(" + jsString(id) + ",true)");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Persists the whole favourites list as one Gson JSON string under favslist in the
     * package-named preferences, replacing the previous value. apply() updates memory at once and
     * writes to disk in the background.
     */
    public void saveVideoList(ArrayList<ContentCard> videoList) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(videoList);
            editor.putString("favslist", json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds or removes a favourite keyed by the upper-cased title, unless the premium check below
     * blocks the toggle, then reports the resulting state to the page through setFavStatus and
     * logs a favouriteClick event.
     */
    public void toggleFavourite(String id, String title, String thumbnail) {
        try {
            // The card keeps the video id in its category field, next to title and thumbnail; this
            // object is what the store holds and what saveVideoList serializes.
            ContentCard videoData = new ContentCard();
            videoData.setCategory(id);
            videoData.setTitle((title));
            videoData.setImageUrl(thumbnail);
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            try {
                // The review request fires only while firstfav is still false, that is on the
                // first toggle, before the flag is set further down.
                if (!prefs.getBoolean("firstfav", false)) {
                    ReviewManager manager = ReviewManagerFactory.create(context);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> requestReviewFlow(manager, task));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Non-premium users with a plan id set get the premium dialog after their first favourite
            if (!AnalyticsHelper.isPremium && prefs.getBoolean("firstfav", false)
                    && AnalyticsHelper.activePlanId != null && !AnalyticsHelper.activePlanId.isEmpty() && !AnalyticsHelper.activePlanId.equals("0")) {
                try {
                    Random r = new Random();
                    int randomNumber = r.nextInt(3);
                    ((SecondMainActivity) context).showPremiumDialog();
                    try {
                        Bundle bundle = new Bundle();
                        // The event carries the stored languageset value, or "en" when none is
                        // stored.
                        bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(context).logEvent("favouriteSecondClickBlocked", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Nothing was stored, so the page's favourite indicator is set back to off.
                    runScript("setFavStatus(" + jsString(id) + ",false)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Setting firstfav on the first allowed toggle is what sends later toggles
                    // through the premium check above.
                    prefs.edit().putBoolean("firstfav", true).apply();
                    // The upper-cased title decides add versus remove, so two videos whose titles
                    // differ only in case share one entry.
                    if (!utils.favouritesStore.isFavourite(videoData.getTitle().toUpperCase())) {
                        utils.favouritesStore.addFavourite(videoData.getTitle().toUpperCase(), videoData);
                        Snackbar.make(webView, "Video added to your favourites", Snackbar.LENGTH_SHORT).show();
                        // The list is saved after each change, so the stored JSON follows the
                        // store.
                        saveVideoList(utils.favouritesStore.getFavourites());
                        runScript("setFavStatus(" + jsString(id) + ",true)");
                    } else {
                        utils.favouritesStore.removeFavourite(videoData.getTitle().toUpperCase(), videoData);
                        Snackbar.make(webView, "Video removed from your favourites", Snackbar.LENGTH_SHORT).show();
                        saveVideoList(utils.favouritesStore.getFavourites());
                        runScript("setFavStatus(" + jsString(id) + ",false)");
                    }

                    try {
                        SharedPreferences watchPrefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                        // The counter is capped at ten: below ten it is incremented and read back,
                        // and a review is requested when the new value is exactly five. For
                        // example, a stored 4 becomes 5 and triggers the request, while a stored
                        // 10 stays 10 and nothing happens.
                        if (watchPrefs.getInt("videoWatchCount", 0) < 10) {
                            int videoWatchedCount = watchPrefs.getInt("videoWatchCount", 0) + 1;

                            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                                    .edit()
                                    .putInt("videoWatchCount", videoWatchedCount)
                                    .apply();

                            // Reading back returns the value just put, because apply() updates the
                            // in-memory preferences immediately.
                            int watchedCounter = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("videoWatchCount", 0);
                            if (watchedCounter == 5) {
                                ReviewManager manager = ReviewManagerFactory.create(context);
                                Task<ReviewInfo> request = manager.requestReviewFlow();
                                request.addOnCompleteListener(task -> launchReviewFlow(manager, task));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure at this outer level returns before the favouriteClick event is logged;
            // failures caught inside the branches fall through, and the event is still logged.
            return;
        }
        try {
            // Logged for both blocked and allowed toggles, tagged with the languageset preference
            // or "en".
            Bundle bundle = new Bundle();
            bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(context).logEvent("favouriteClick", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the text as a single-quoted JavaScript string literal
    static String jsString(String text) {
        // JSONObject.quote escapes backslashes, double quotes and control characters and wraps the
        // text in double quotes. Single quotes are then escaped too, and the outer double quotes
        // are swapped for single ones. Example: it's "ok" becomes 'it\'s \"ok\"'.
        String quoted = JSONObject.quote(text).replace("'", "\\'");
        return "'" + quoted.substring(1, quoted.length() - 1) + "'";
    }

    static boolean isHost(String url, String host) {
        // Compares the parsed host exactly and case-sensitively, so subdomains don't match, and a
        // URL whose host can't be parsed gives false because equals(null) is false.
        return host.equals(Uri.parse(url).getHost());
    }

    /**
     * Posts the call to the WebView's UI thread, so it can be called from any thread and runs
     * after work already queued there. The script's result is discarded because no callback is
     * given.
     */
    public void runScript(String script) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("webview", "webview js inserted" + "javascript:" + script);
                        // Inside evaluated source, the leading javascript: parses as a statement
                        // label, so the call after it still runs.
                        webView.evaluateJavascript("javascript:" + script, null);
                    } catch (Exception e) {
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // Hidden with INVISIBLE, so the wheel keeps its layout space.
            progressWheel.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Empty override, so nothing is shown or reset when a page starts loading.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Returning true keeps the WebView on its current page and treats the URL as handled natively;
     * returning the superclass result lets the WebView load it. Each block below tests the URL's
     * host or scheme, then a path marker with contains. A block returns true as soon as its marker
     * matches, even if its action failed. The order of the blocks decides which action wins when a
     * URL holds several markers.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        currentUrl = url;
        try {
            if (url != null && (url.contains("player/play.html"))) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only this block and the checkVideoFav and fallback blocks leave out the short-link
            // host. This one also skips URLs containing /openurl/, so such search links are not
            // swallowed here.
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open")) && !url.contains("web.app-links.example") && !url.contains("/openurl/")) {
                if (url.contains("/activatesearch") || url.contains("/activateVoiceSearch")) {

                    try {
                        // The event label combines utils.language with the SIM country from
                        // AnalyticsHelper.
                        AnalyticsHelper.logEvent("Voice assistant", " open deeplink- " + url, "Language- " + utils.language + " Country- " + AnalyticsHelper.simCountry, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            // From here most blocks also accept the short-link host.
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/lessonCompleted")) {
                    try {
                        Intent intent = new Intent(context, LessonFinishActivity.class);
                        // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP
                        // removes activities above an existing instance of the finish screen;
                        // workout completion below opens the same screen the same way.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/workoutCompleted")) {
                    try {
                        Intent intent = new Intent(context, LessonFinishActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/babyLedDetails/")) {

                    try {
                        // The text after the marker is stored raw, still URL-encoded, for a later
                        // /loadItems link to hand to the page. If the marker ends the URL, split
                        // drops the empty trailing part, giving one element, and nothing is stored
                        // or opened.
                        String[] details = url.split("babyLedDetails/");
                        if (details.length > 1) {
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                    .edit().putString("babyLedDetailsList", details[1]).apply();
                            Intent intent = new Intent(context, SecondMainActivity.class);
                            intent.putExtra("babyLedDetails", true);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/loadItems")) {

                    try {
                        // Reads the text saved by the last /babyLedDetails/ link, or an empty
                        // string when none was saved.
                        String babyLedDetails = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("babyLedDetailsList", "");
                        Log.d("loadItemse", webView.getOriginalUrl());
                        Log.d("loadItemse", webView.getUrl());
                        Log.d("loadItemse", babyLedDetails);
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d("webview", "webview top " + "javascript:loadItems('" + babyLedDetails + "')");
                                    // jsString quotes the stored text so that quotes or
                                    // backslashes in it stay inside the string argument; the log
                                    // lines around this call show the unquoted form.
                                    webView.evaluateJavascript("javascript:loadItems(" + jsString(babyLedDetails) + ")", null);
                                    Log.d("webview", "webview bottom " + "javascript:loadItems('" + babyLedDetails + "')");
                                } catch (Exception e) {
                                    Log.d("fewafew", "webview error:" + e.getMessage());
                                    e.printStackTrace();
                                }

                            }
                        });

                    } catch (Exception e) {
                        Log.d("fewafew", "webview new error:" + e.getMessage());
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/openRecipe/")) {

                    try {
                        // The whole URL is percent-decoded before splitting, so the recipe code
                        // passed on is decoded text. A malformed escape makes decode throw, and
                        // nothing opens.
                        String decodedUrl = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
                        String[] details = decodedUrl.split("openRecipe/");
                        if (details.length > 1) {
                            Intent intent = new Intent(context, OnBoardingMainActivity.class);
                            intent.putExtra("fromBabyLedRecipe", true);
                            intent.putExtra("ItemPremium", false);
                            intent.putExtra("recipe_code", details[1]);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/premium")) {

                    try {
                        Log.d("premiumclick", "top");
                        // Matched with contains, so any path holding /premium, such as
                        // /premiumOffer, opens this screen.
                        Intent intent = new Intent(activity, OnBoardingMainActivity.class);
                        intent.putExtra("fromCardView", "fromCardView");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/videoCategory/")) {

                    try {
                        String decodedUrl = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
                        String[] details = decodedUrl.split("videoCategory/");
                        if (details.length > 1) {
                            Intent intent = new Intent(context, SecondMainActivity.class);
                            intent.putExtra("playerBabyLedfragment", true);
                            // The category is decoded twice, once with the whole URL and again on
                            // its own. A double-encoded %2520 becomes %20 after the first decode
                            // and a space after the second, and plus signs also become spaces.
                            intent.putExtra("category", URLDecoder.decode(details[1], StandardCharsets.UTF_8.name()));
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/showArticleUrl/")) {

                    try {
                        // The decoded text after the marker is passed to the reader as the address
                        // to open, so an encoded full URL can travel inside the path.
                        String decodedUrl = URLDecoder.decode(url, StandardCharsets.UTF_8.name());

                        String[] details = decodedUrl.split("showArticleUrl/");
                        if (details.length > 1) {
                            Intent intent = new Intent(context, SecondMainActivity.class);
                            intent.putExtra("readerfragment", true);
                            intent.putExtra("articlereader", details[1]);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/openCommunity")) {

                    try {
                        // Started without the new-task flag used for the completion screens.
                        Intent intent = new Intent(context, CommunityActivity.class);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/playerStatus")) {

                    try {
                        // Logs the URL and swallows the link; if nothing follows the marker, the
                        // index error is caught and logged.
                        Log.d("playerStatus", "url: " + url);
                        try {
                            String playerStatus = url.split("playerStatus/")[1];

                        } catch (Exception e) {
                            Log.d("workoutcomplete", "error: " + e.getMessage());
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/hideBottomBar")) {

                    try {
                        // Only logged; returning true keeps the WebView from navigating to this
                        // link.
                        Log.d("playerStatus", "url: " + url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/goback")) {

                    try {
                        // Matched by substring, so longer segments starting with /goback also
                        // trigger the back press.
                        Log.d("playerStatus", "url: " + url);
                        ((Activity) context).onBackPressed();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/startFullscreen")) {

                    // Forces landscape on the host screen; a context that isn't a
                    // SecondMainActivity makes the cast throw, leaving the orientation unchanged.
                    // The stop link below sets portrait, not the earlier orientation.
                    try {
                        ((SecondMainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/stopFullscreen")) {

                    try {
                        ((SecondMainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open")) && !url.contains("web.app-links.example")) {
                if (url.contains("/checkVideoFav/")) {

                    try {
                        // The path after the marker is URL-encoded JSON describing one video.
                        String[] details = url.split("checkVideoFav/");
                        JSONObject videoDetails = null;
                        try {
                            videoDetails = new JSONObject(URLDecoder.decode(details[1], "UTF-8")); //converting string to json

                            Log.d("checkVideoFav", URLDecoder.decode(details[1], "UTF-8").toString());
                            try {
                                if (videoDetails.has("lessonTitle")) {
                                    // Videos with a lessonTitle key are recorded as the current
                                    // video. If title is missing, the id has already been saved
                                    // when getString throws.
                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                            .edit().putString("currentVideoId", videoDetails.getString("id")).apply();
                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                            .edit().putString("currentVideoTitle", videoDetails.getString("title")).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                String title = videoDetails.getString("title");
                                String id = videoDetails.getString("id");

                                // The favourite status reply is skipped for the four listed
                                // package names and sent for any other package.
                                if (!context.getPackageName().equals("academy.learn.piano") && !context.getPackageName().equals("learn.crafts.diy.arts") && !context.getPackageName().equals("meditate.sleep.relax.app") && !context.getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                                    updateFavStatus(title, id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/toggleVideoFav/")) {

                    try {
                        String[] details = url.split("toggleVideoFav/");
                        JSONObject videoDetails = null;
                        try {
                            // The JSON must carry id and a key literally named "high thumbnail";
                            // without either, getString throws and nothing toggles. A missing
                            // title is tolerated and stays empty, and the favourite is then stored
                            // under the empty key.
                            videoDetails = new JSONObject(URLDecoder.decode(details[1], "UTF-8")); //converting string to json
                            String title = "";
                            try {
                                title = videoDetails.getString("title");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String id = videoDetails.getString("id");
                            String thumbnail = videoDetails.getString("high thumbnail");
                            toggleFavourite(id, title, thumbnail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/categoryFromSearch/")) {

                    try {
                        String[] details = url.split("categoryFromSearch/");
                        JSONArray videoDetails = null;
                        try {
                            // Each array element starts its own category screen, so an array of
                            // three objects starts three activities in order. An element without
                            // name is skipped by the inner catch.
                            videoDetails = new JSONArray(URLDecoder.decode(details[1], "UTF-8")); //converting string to json

                            for (int i = 0; i < videoDetails.length(); i++) {
                                JSONObject categoryData = videoDetails.getJSONObject(i);
                                try {
                                    String name = categoryData.getString("name");
                                    String img = "";
                                    try {
                                        img = categoryData.getString("img");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(context, SecondMainActivity.class);
                                    intent.putExtra("playercategoryfragment", true);
                                    intent.putExtra("category", name);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/learnVideos/")) {

                    try {
                        String[] details = url.split("learnVideos/");
                        JSONArray videoDetails = null;
                        try {
                            // Each element starts a player screen with id, title and channel.
                            // Every key, "medium thumbnail" included, is required. A missing key
                            // stops the loop at that element, because the catch sits outside the
                            // loop, and screens for earlier elements have already started.
                            videoDetails = new JSONArray(URLDecoder.decode(details[1], "UTF-8")); //converting string to json

                            for (int i = 0; i < videoDetails.length(); i++) {
                                JSONObject learnVideosData = videoDetails.getJSONObject(i);
                                String id = learnVideosData.getString("id");

                                String channelname = "";
                                channelname = learnVideosData.getString("channelname");
                                String title = learnVideosData.getString("title");
                                String thumbnail = learnVideosData.getString("medium thumbnail");
                                Intent intent = new Intent(context, SecondMainActivity.class);
                                intent.putExtra("playerfragment", true);
                                intent.putExtra("code", id);
                                intent.putExtra("title", title);
                                intent.putExtra("channel", channelname);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            if (url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open") || isHost(url, "short-links.example")) && !url.contains("web.app-links.example")) {
                if (url.contains("/viewStory/")) {

                    try {
                        // The raw, undecoded text after the marker becomes the id query parameter
                        // of a fixed reading-room page opened in the reader. A URL ending at the
                        // marker throws an index error, which is caught.
                        String[] details = url.split("viewStory/");
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        intent.putExtra("readerfragment", true);
                        intent.putExtra("articlereader", "https://stories.example/play/readingRoom.html?id=" + details[1]);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

            }
            // Any other URL on the two main link hosts or the custom scheme, except /openurl/
            // links, is handed to the host activity's handleDeepLink.
            if ((url != null && (
                    isHost(url, "app-links.example") ||
                            isHost(url, "partner-links.example") || url.startsWith("deeplink://open")) && !url.contains("web.app-links.example")) && !(url.contains("/openurl/")) && context != null) {
                // A context that is neither MainActivity nor SecondMainActivity makes the cast
                // throw, and the outer catch then lets the URL reach the network check below.
                if (context instanceof MainActivity) ((MainActivity) context).handleDeepLink(url, "", context);
                else ((SecondMainActivity) context).handleDeepLink(url, "", context);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached by URLs that no block intercepted, including /openurl/ links and short-link URLs
        // without a listed marker. When the device is offline and offline use isn't allowed, the
        // navigation is cancelled, the WebView hidden and the retry dialog shown; otherwise the
        // base class returns false and the WebView loads the URL itself.
        if (!(AnalyticsHelper.isNetworkAvailable(context, true) || allowOffline)) {
            progressWheel.setVisibility(View.INVISIBLE);
            buildNoInternetDialog(context.getString(R.string.no_internet)).show();
            webView.setVisibility(View.INVISIBLE);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }


}
