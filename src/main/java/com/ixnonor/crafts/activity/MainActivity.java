/*
 * Hosts the app's main screen: it picks a bottom navigation bar, wires it to the navigation host,
 * and routes launches that arrive with extras or deep links to the matching tab, webview or second
 * activity. onCreate runs in a fixed order: theme and locale before super.onCreate, then update
 * check, notification work, navigation setup and menu pruning, one-time offer, reading prefs,
 * billing connection, remote fetches, topic subscription, deep-link routing, splash and
 * onboarding. State is shared through the package-named SharedPreferences, the static
 * AnalyticsHelper fields and this class's static counters. The billing callbacks, the splash task
 * and the fetch callbacks all write their results back into those prefs. Later launches and other
 * screens read them.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.aravind.onetimepurchase.OneTimeOffer;
import com.aravind.onetimepurchase.OneTimePurchaseSetup;
import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.oneTime.sendNotification;
import com.ixnonor.crafts.others.ContentCard;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmPremiumlNotify;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import events.EventLogger;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import height.increase.home.exercise.R;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import localization.LocaleContextWrapper;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import org.json.JSONArray;
import org.json.JSONObject;

import app.shared.AnalyticsHelper;
import app.shared.UrlPatterns;
import state.AppState;

/**
 * Implements PurchasesUpdatedListener because onCreate builds the billing client with
 * setListener(this), so completed or pending purchases from the Play purchase flow arrive in
 * onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Request code handed to the in-app update flow in handleUpdateStatus and
     * handleInstalledUpdate; onActivityResult passes every result straight to super, so this code
     * is not inspected afterwards.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 167;
    /**
     * Static, so it outlives a single activity instance in the same process; onCreate sets it
     * right after starting SplashLoadTask, which limits the splash request to once per process.
     */
    static boolean splashShown = false;
    /**
     * Static gate for the one-time offer block in onCreate. The one-time notification or article
     * extras force it back to true, and onCreate clears it once the "introductoryshow" pref is
     * true.
     */
    public static boolean showIntroduction=true;
    /**
     * Set true when openArticle or openVideoFragment goes ahead and false when they skip the open.
     */
    public static boolean randomFlag = false;
    /**
     * Holds the last Runnable built by openArticle, openVideoFragment or onBackPressed; each call
     * overwrites it, and it is posted to a Handler only when the open is not skipped.
     */
    Runnable pendingRunnable;
    /**
     * Shared by openArticle and openVideoFragment and incremented on each of their calls. Starting
     * at 2, the checks see 2 (open), 3 (skip, 3 % 3 == 0), 4 (open), 5 (open), 6 (skip), so the
     * second, fifth and eighth gated calls in a process are the ones skipped.
     */
    public static int actionCounter=2;
    /**
     * Set in onCreate from the nav host view; if that lookup throws it stays null, and the later
     * navigate calls throw inside their own try blocks instead of moving the screen.
     */
    public NavController navController;
    public boolean initialized = true;
    public ArrayList<String> items = new ArrayList<>();
    /**
     * Created once per instance in onCreate after the trackers are obtained; the fetch methods and
     * SplashLoadTask use its HTTP client and URL/query builders, so they must run after it exists.
     */
    public AnalyticsHelper analyticsHelper = null;
    /**
     * Filled from the "link" intent extra in onCreate; the routing block near the end of onCreate
     * and the splash decision both read it, and an empty value means no deep link.
     */
    public String deepLink = "";
    /**
     * Built by SplashLoadTask only when a splash should show; onPause dismisses it so it is not
     * left on screen while the activity is in the background.
     */
    public Dialog splashDialog;
    /**
     * Assigned partway through onCreate; earlier steps in onCreate call getSharedPreferences
     * directly because this field is still null there. The billing callbacks, SplashLoadTask and
     * onResume run after the assignment.
     */
    SharedPreferences prefs;
    /**
     * Holds the chosen splash's "unlimited" value as text; only the exact string "true" lets a
     * splash whose message is already recorded as seen show again.
     */
    String unlimitedFlag = "false";
    /**
     * One of several BottomNavigationView ids chosen in onCreate by package name, purchase flags
     * and a random draw. onBackPressed, onResume, menu pruning and the splash display all read its
     * selected item id.
     */
    BottomNavigationView bottomNav;
    private FirebaseAnalytics analytics;
    /**
     * Built in onCreate with pending purchases enabled; queryPremiumPurchases, loadPremiumPrice
     * and handlePurchase call it, and it stays null if the builder threw.
     */
    private BillingClient billingClient = null;
    /**
     * Acknowledgement callback for handlePurchase; the response is not checked, so a failed
     * acknowledgement leaves no trace here.
     */
    AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult result) {

        }
    };
    /**
     * Cleared in onResume and set in onPause; the splash image callback checks it because Picasso
     * finishes asynchronously and the activity may have been paused by then.
     */
    private boolean isPaused = false;
    /**
     * Created in onCreate only when the stored "updateVersionCode" differs from the installed
     * version code; onResume resumes an in-progress update through it only when it is non-null.
     */
    AppUpdateManager updateManager = null;
    /**
     * Set on the first back press while the home tab is selected and never reset for this
     * instance, so later presses on the home tab take the branch that shows the exit dialog
     * directly.
     */
    boolean exitAttempted=false;

    /**
     * Reads the locally cached in-app purchases synchronously and marks the user premium in prefs
     * and in the static AnalyticsHelper flag when a purchased item's sku list mentions "premium".
     * It is called from the billing setup callback and again directly at the end of onCreate; the
     * direct call can run before setup has finished, and any failure is caught here.
     */
    private void queryPremiumPurchases() {
        try {

            // queryPurchases answers from the billing client's local cache without a network round
            // trip; a null list means there is nothing to restore, and the method returns early.
            List<Purchase> mPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();

            if (mPurchases == null) {
                return;
            }

            for (Purchase purchase : mPurchases) {

                // getSkus returns a list, so its toString looks like "[premium_lifetime]"; the
                // contains check below therefore matches when any sku in the purchase has
                // "premium" anywhere in its id.
                String orderId = purchase.getSkus().toString();

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (orderId != null && !orderId.isEmpty() && orderId.contains("premium")) {
                        try {
                            // The persisted "premiumapp" flag is what onCreate reads on the next
                            // launch to choose the premium theme, so it is written before the
                            // in-memory flag changes.
                            prefs.edit().putBoolean("premiumapp", true).apply();
                            // isPremium is static, so when both the setup callback and the direct
                            // onCreate call reach here in one process, only the first one can show
                            // the welcome-back dialog.
                            if (!AnalyticsHelper.isPremium) {
                                AnalyticsHelper.isPremium = true;
                                // The welcome-back dialog appears only when "premiumrestart" is
                                // already stored as true; the write inside this branch stores that
                                // same value again.
                                if (prefs.getBoolean("premiumrestart",false)){
                                    try {
                                        prefs.edit().putBoolean("premiumrestart",true).apply();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    new AlertDialog.Builder(this)
                                            .setCancelable(true)
                                            .setTitle(R.string.welcome_premium_back)
                                            .setMessage(R.string.welcome_premium_message)
                                            .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        // Pressing OK restarts the app through SplashScreen
                                                        // with NEW_TASK and CLEAR_TOP and target "none",
                                                        // finishing this instance first so the premium theme
                                                        // is applied on the fresh start.
                                                        Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("target", "none");
                                                        finish();
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .create()
                                            .show();

                                }
                                // Sets the static flag whether or not the dialog branch ran, so
                                // code that reads AnalyticsHelper.isPremium sees premium for the
                                // rest of the process.
                                AnalyticsHelper.isPremium = true;

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                // Runs for every purchase in the cached list, whatever its state or sku, so one
                // event is logged per cached purchase on each query.
                try{
                    AnalyticsHelper.logEvent("Premium user open the app", AnalyticsHelper.simCountry, "PREMIUM",false);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the two notification channels on API 26 and later; notifications posted elsewhere
     * to the ids "BeautyTips" or "Others" are only displayed on those versions once their channel
     * exists. Re-creating an existing channel does not reset the user's settings for it, so
     * calling this on every onCreate is harmless.
     */
    private void createNotificationChannels() {

        // Each channel is created in its own try block, so a failure on the first one does not
        // stop the second one from being registered.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String name = "Tips and Suggestions";
                String description = "Weekely Tips";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("BeautyTips", name, importance);
                channel.setDescription(description);

                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String name = "Others";
                String description = "All other notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("Others", name, importance);
                channel.setDescription(description);

                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches a language list for a fixed package id appended to the language_url resource and
     * caches the "languages" array as a string under "aerobicLangs". onCreate calls it only for
     * one specific package and only when a network is available. Failures leave the previously
     * stored value untouched.
     */
    private void fetchLanguageList() {
        try {
            String url = getString(R.string.language_url) +
                    "aerobics.workout.weightloss";

            Log.d("thelangval", "success url: " + url);

            analyticsHelper.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    String rawJson = "";

                    try {
                        // new String(byte[]) decodes with the platform default charset; a body
                        // that is not a JSON object makes the constructor below throw, and the
                        // catch drops the response.
                        rawJson = new String(response);
                        Log.d("thelangval", "success val: " + rawJson);

                        JSONObject dataObject = new JSONObject(rawJson);
                        if (dataObject.has("languages")) {
                            JSONArray languages = dataObject.getJSONArray("languages");
                            // A list with one entry is not stored; for example ["en"] is ignored
                            // while ["en","de"] replaces "aerobicLangs", so a later
                            // single-language answer never clears an earlier multi-language list.
                            if (languages.length() > 1) {

                                Log.d("thelangval", "success languages: " + languages.toString());
                                prefs.edit().putString("aerobicLangs", languages.toString()).apply();

                            }


                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads this app's language JSON asynchronously with Ion, using the package name and helper
     * parameters in the URL. On success it caches the whole object under "appLanguages" and raises
     * "multiplelanguages" when more than one language is listed. Four fixed packages skip both
     * writes. Nothing here ever sets "multiplelanguages" back to false.
     */
    private void fetchAppLanguages() {
        try {

            String url = getString(R.string.language_url) + getPackageName() + analyticsHelper.getUrlParameters(this);

            Ion.with(this).load(url)
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    try {

                        // On a network or parse error Ion delivers a null result with a non-null
                        // exception; that case is ignored, so the cached values from earlier
                        // launches stay in place.
                        if (result != null) {

                            if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                                prefs.edit().putString("appLanguages", result.toString()).apply();

                                JSONObject dataObject = new JSONObject(result.toString());

                                // getJSONArray throws when "languages" is missing; by then
                                // "appLanguages" has already been written, so the raw object is
                                // cached while the multiple-languages flag is left unchanged.
                                JSONArray languages = dataObject.getJSONArray("languages");

                                if (languages.length() > 1) {

                                    prefs.edit().putBoolean("multiplelanguages", true).apply();


                                }


                            }

                        }

                    } catch (Exception e1) {
                        try {
                            e1.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the course visibility payload and stores the raw body under "courseVisibility"
     * without parsing it, so consumers must cope with whatever text the server sent. onCreate
     * calls it on every networked launch until something has been stored, then at most once per
     * calendar day through the "CourseVisibleSeed" check.
     */
    private void fetchCourseVisibility() {

        try {
            String url = "https://console.example/app-console/get-learn-series-apps-list-api.php?appname=list" + analyticsHelper.getUrlParameters(this);
            // "appname=list" is appended again after the helper parameters, so the request carries
            // that parameter both before and after them.
            url = url + "&appname=list";

            Log.d("afwefawe", "courses: " + url);

            analyticsHelper.getHttpClient().get(this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    try {

                        String rawJson = new String(response);
                        // Uses the same package-named prefs file that prefs points to, so the
                        // stored body is visible to every reader of that file.
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("courseVisibility", rawJson).apply();
                        Log.d("afwefawe", "data is: " + rawJson);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }





    /**
     * On API 24 and later the first entry of the locale list is the primary locale; older versions
     * only expose the deprecated single locale field. A null return makes updateLocale leave the
     * configuration alone.
     */
    private Locale getConfigLocale(Configuration config) {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts an immediate update flow when Play reports an update, then records the installed
     * version code. Because onCreate only asks for update info while the stored code differs from
     * the installed one, recording it stops further checks for this build. For example, with
     * installed code 40 and stored 0 the check runs, an update is found, 40 is stored, and later
     * launches of build 40 skip the check.
     */
    private void handleUpdateStatus(int versionCode, AppUpdateInfo appUpdateInfo) {

        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {

            try {
                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQ_CODE_VERSION_UPDATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Written in its own try block after the flow start, so the version code is
                // recorded even when starting the update flow threw.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt("updateVersionCode", versionCode).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called from onResume; if an immediate update was started earlier and is still in progress,
     * the flow is reopened so the user returns to the update screen instead of the app.
     */
    private void handleInstalledUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQ_CODE_VERSION_UPDATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Enqueues a single WmPremiumNewNotify job to fire at the next 10:00 local time, at most once
     * per install because the "newPremiumNotify" flag is cleared before the enqueue. The method
     * has no try block of its own, so an exception propagates into onCreate's block and skips
     * schedulePremiumEveningNotify for that launch.
     */
    private void scheduleNewPremiumNotify() {

        Calendar calendarMorning = Calendar.getInstance();
        calendarMorning.set(Calendar.HOUR_OF_DAY, 10);
        calendarMorning.set(Calendar.MINUTE, 0);
        calendarMorning.set(Calendar.SECOND, 0);

        Calendar calendarNextDayMorning = Calendar.getInstance();
        calendarNextDayMorning.set(Calendar.HOUR_OF_DAY, 10);
        calendarNextDayMorning.set(Calendar.MINUTE, 0);
        calendarNextDayMorning.set(Calendar.SECOND, 0);
        calendarNextDayMorning.add(Calendar.DAY_OF_MONTH, 1);

        // Picks today's 10:00 if it is still ahead, otherwise tomorrow's; at 08:30 the target is
        // today 10:00, while at 11:00 it is tomorrow 10:00.
        long initialDelay = ((calendarMorning.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) > 0)
                ? calendarMorning.getTimeInMillis() : calendarNextDayMorning.getTimeInMillis();

        // Converts the gap to whole minutes, dropping seconds by integer division: 08:30 gives 90
        // minutes, 11:00 gives 1380 minutes (23 hours).
        initialDelay = (initialDelay - Calendar.getInstance().getTimeInMillis()) / 1000 / 60;

        // The flag defaults to true, so the first launch enqueues; clearing it first means later
        // launches never enqueue again, even if this enqueue fails.
        if (getSharedPreferences(getPackageName(), 0).getBoolean("newPremiumNotify", true)) {
            getSharedPreferences(getPackageName(), 0).edit().putBoolean("newPremiumNotify", false).apply();

            OneTimeWorkRequest upgradeNotifyWork =
                    new OneTimeWorkRequest.Builder(WmPremiumNewNotify.class)
                            .setInitialDelay(initialDelay, TimeUnit.MINUTES)
                            .setConstraints(Constraints.NONE)
                            .addTag("newPremiumNotify")
                            .build();

            WorkManager.getInstance(this).enqueue(upgradeNotifyWork);


        }


    }

    public static void openUrlExternally(String url, Context context) {
        if (!url.contains("deeplink://app")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues a WmPremiumlNotify job that repeats every three days, with its first run delayed by
     * two days, once per install as guarded by the "premiumNotifyEvening" flag. For a job enqueued
     * on day 0, runs fall around day 2, day 5, day 8 and so on, subject to WorkManager's
     * scheduling window.
     */
    private void schedulePremiumEveningNotify() {

        try {
            if (getSharedPreferences(getPackageName(), 0).getBoolean("premiumNotifyEvening", true)) {
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumNotifyEvening", false).apply();

                PeriodicWorkRequest upgradeNotifyWork =
                        new PeriodicWorkRequest.Builder(WmPremiumlNotify.class, 3, TimeUnit.DAYS)
                                .setInitialDelay(2, TimeUnit.DAYS)
                                .setConstraints(Constraints.NONE)
                                .addTag("premiumNotifyEvening")
                                .build();

                WorkManager.getInstance(this).enqueue(upgradeNotifyWork);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends text through ACTION_SEND. The special package name "share" shows the system chooser;
     * any other value targets that package directly. When the target package is not installed, the
     * ActivityNotFoundException is caught and nothing is shown to the user.
     */
    public static void shareToApp(Context context, String packageName, String text) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, text);
            i.setType("text/plain");

            try {
                if (packageName.equals("share")) {
                    context.startActivity(Intent.createChooser(i, "Share Lune"));
                } else {
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setPackage(packageName);
                    context.startActivity(i);
                }
            } catch (ActivityNotFoundException ex) {

                ex.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds its own chooser: it lists every activity that accepts a text/plain ACTION_SEND, drops
     * some by package-name substring, and wraps each remaining one in an explicit LabeledIntent.
     * The first entry becomes the chooser's main intent and the rest go in as
     * EXTRA_INITIAL_INTENTS, so their order here decides the order the user sees.
     */
    public static void shareWithChooser(Context context, String text) {


        try {

            Resources resources = context.getResources();

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

            shareIntent.setType("text/plain");
            final PackageManager pm = context.getPackageManager();
            // Flag 0 lists every activity matching the send intent, not only default ones.
            List < ResolveInfo > matches = pm.queryIntentActivities(shareIntent, 0);

            List < LabeledIntent > intentList = new ArrayList < LabeledIntent > ();
            for (int i = 0; i < matches.size(); i++) {
                ResolveInfo info = matches.get(i);

                String packagename = info.activityInfo.packageName;

                // Exclusion matches on substrings of the package name, so any package containing
                // one of these words is left out of the chooser.
                if (packagename.contains("riatech") || packagename.contains("translate")
                        || packagename.contains("nfc")) {

                    continue;

                }

                // Each entry names an exact activity through setComponent, so tapping it bypasses
                // a second system chooser.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packagename, info.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                // Packages matching the mail substrings get the message/rfc822 type plus a subject
                // line; the listed social packages and all others get plain text with only the
                // body.
                if (packagename.contains("facebook") || packagename.contains("twitter")) {

                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

                } else if (packagename.contains("android.apps.inbox") || packagename.contains("android.gm")) {


                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this app");
                    intent.setType("message/rfc822");


                } else {


                    try {
                        intent.setType("text/plain");

                    } catch (Exception e) {
                        intent.setType("text/plain");
                        e.printStackTrace();

                    }
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                }


                // Bluetooth entries are inserted at index 0, so they become the chooser's main
                // intent and push earlier entries down one place.
                if (packagename.contains("bluetooth")) {

                    intentList.add(0, new LabeledIntent(intent, packagename, info.loadLabel(pm), info.icon));


                } else if (intentList.size() > 0 && (packagename.contains("messaging") || packagename.contains("whatsapp") || packagename.contains("android.talk") || packagename.contains("com.facebook.orca") || packagename.contains("telegram.messenger") || packagename.contains("com.bsb.hike") || packagename.contains("viber.voip") || packagename.contains("com.tencent.mm") || packagename.contains("line.android") || packagename.contains(".android.talk"))) {


                    intentList.add(1, new LabeledIntent(intent, packagename, info.loadLabel(pm), info.icon));

                } else {

                    intentList.add(new LabeledIntent(intent, packagename, info.loadLabel(pm), info.icon));
                }


            }
            // get(0) throws when no activity matched, which the catch swallows, so no chooser
            // appears; removing index 0 afterwards keeps the main intent from being listed twice.
            Intent openInChooser = Intent.createChooser(intentList.get(0), resources.getString(R.string.share_with_friends));

            intentList.remove(0);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray
                    (new LabeledIntent[
                            intentList.size()]));
            context.startActivity(openInChooser);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Maps a short app key to a fixed package name and shares the text to it through shareToApp;
     * "all" and any unknown key fall back to the custom chooser. A Referral event is logged after
     * dispatch. A null appName makes the switch throw, which is caught before the event is logged.
     */
    public static void shareToSocialApp(Context context, String appName, String url) {

        try {
            switch (appName) {
                case "whatsapp":
                    shareToApp(context, "com.whatsapp", url);
                    break;
                case "facebook":
                    shareToApp(context, "com.facebook.katana", url);
                    break;
                case "instagram":
                    shareToApp(context, "com.instagram.android", url);
                    break;


                case "messenger":
                    shareToApp(context, "com.facebook.orca", url);
                    break;

                case "line":
                    shareToApp(context, "jp.naver.line.android", url);
                    break;
                case "wechat":
                    shareToApp(context, "com.tencent.mm", url);
                    break;

                case "telegram":
                    shareToApp(context, "org.telegram.messenger", url);
                    break;

                case "viber":
                    shareToApp(context, "com.viber.voip", url);
                    break;
                case "imo":
                    shareToApp(context, "com.imo.android.imoim", url);
                    break;
                case "snapchat":
                    shareToApp(context, "com.snapchat.android", url);
                    break;
                case "hangout":
                    shareToApp(context, "com.google.android.talk", url);
                    break;
                case "skype":
                    shareToApp(context, "com.skype.raider", url);
                    break;
                case "BBM":
                    shareToApp(context, "com.bbm", url);
                    break;
                case "tumbler":
                    shareToApp(context, "com.tumblr", url);
                    break;


                case "twitter":
                    shareToApp(context, "com.twitter.android", url);
                    break;

                case "kick":
                    shareToApp(context, "kik.android", url);
                    break;
                case "pinterest":
                    shareToApp(context, "com.pinterest", url);
                    break;
                case "vk":
                    shareToApp(context, "com.vkontakte.android", url);
                    break;
                case "flicker":
                    shareToApp(context, "com.yahoo.mobile.client.android.flickr", url);
                    break;
                case "plus":
                    shareToApp(context, "com.google.android.apps.plus", url);
                    break;
                case "gmail":
                    shareToApp(context, "com.google.android.gm", url);
                    break;

                case "all":
                    shareWithChooser(context, url);
                    break;
                default:
                    shareWithChooser(context, url);
                    break;


            }
            try {
                AnalyticsHelper.logEvent("Referral", "User shared referal url", appName, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the onboarding screen with the "fromCardView" extra set to "fromCardView";
     * handleDeepLink's premium paths and onResume's "showPremium" flag both land here.
     */
    void openOnBoarding(String url) {
        try {
            Intent onboardingIntent = new Intent(MainActivity.this, OnBoardingMainActivity.class);
            onboardingIntent.putExtra("fromCardView", "fromCardView");

            startActivity(onboardingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Switches the resource configuration to newLocale, but only when the current locale is
     * English and differs from the target. For example, current en_US with target "de" is
     * switched, while current "fr" is left as it is. It also changes the JVM default locale, which
     * affects later Locale.getDefault() calls such as the analytics language parameters.
     */
    public void updateLocale(final Context context, Locale newLocale) {
        try {
            Resources resources = context.getResources();
            final Locale currentLocale = getConfigLocale(resources.getConfiguration());

            if (currentLocale != null &&
                    !currentLocale.equals(newLocale) &&
                    currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {

                Locale.setDefault(newLocale);
                Configuration newConfiguration = new Configuration(resources.getConfiguration());

                // setLocale exists from API 17; on older versions the copied configuration keeps
                // its old locale and only the default locale changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    newConfiguration.setLocale(newLocale);
                }

                resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Wraps the base context with the language stored under "languageset" (default "en") before
     * the activity's resources are created, so layouts inflate in that language from the start.
     */
    @Override
    protected void attachBaseContext(Context base) {
        try {
            String userLanguage = base.getSharedPreferences(base.getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale myLocale = new Locale(userLanguage);
            super.attachBaseContext(LocaleContextWrapper.wrap(base, myLocale));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Looks up the SKU details for the premium product id kept in prefs, falling back to a
     * built-in id. It copies the localized price string and the price in micros into
     * AnalyticsHelper's static fields and into prefs under "monthlyPrice" and "price_macro".
     * onCreate calls it only after billing setup returns OK.
     */
    public void loadPremiumPrice() {

        try {

            AnalyticsHelper.premiumSkuId = prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4");
            List<String> skuList = new ArrayList<>();
            skuList.add(AnalyticsHelper.premiumSkuId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    try {
                        int responseCode = billingResult.getResponseCode();
                        // A non-OK response or null list leaves the previously cached price in
                        // place, so screens that read "monthlyPrice" keep showing the last known
                        // value.
                        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                            for (SkuDetails skuDetail : skuDetailsList) {

                                String sku = skuDetail.getSku();
                                String price = skuDetail.getPrice();
                                Log.d("ewfaawe", "sku: " + sku);
                                Log.d("ewfaawe", "price: " + price);

                                // getPriceAmountMicros is the price times 1,000,000, so a price of
                                // 4.99 is stored as the string "4990000".
                                String microprice = String.valueOf(skuDetail.getPriceAmountMicros());


                                // Only the configured premium sku updates the cache; any other sku
                                // returned in the list is ignored.
                                if (sku.equals(AnalyticsHelper.premiumSkuId)) {

                                    AnalyticsHelper.premiumPrice = price;
                                    prefs.edit().putString("monthlyPrice", price).apply();
                                    AnalyticsHelper.premiumPriceMicros = microprice;
                                    prefs.edit().putString("price_macro", microprice).apply();

                                }
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }








    /**
     * Processes one purchase from onPurchasesUpdated. A purchased item is acknowledged if needed,
     * which Google Play requires within three days or it refunds it. The premium flags are then
     * set and the event logged. A pending purchase only shows an informational dialog. A later
     * queryPremiumPurchases run picks it up once Play reports it as PURCHASED.
     */
    void handlePurchase(Purchase purchase) {

        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                // Already-acknowledged purchases are skipped, so a purchase delivered twice is
                // acknowledged only once.
                if (!purchase.isAcknowledged()) {

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();


                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener);

                }

                // Same sku-list string check as in queryPremiumPurchases: any sku containing
                // "premium" triggers the welcome dialog path.
                String orderId = purchase.getSkus().toString();

                if (orderId != null && !orderId.isEmpty() && orderId.contains("premium")) {
                    try {

                        if (!AnalyticsHelper.isPremium) {

                            AnalyticsHelper.isPremium = true;
                            // The dialog cannot be dismissed without OK; OK restarts MainActivity
                            // with CLEAR_TOP and target "none" so onCreate applies the premium
                            // theme and premium navigation.
                            new AlertDialog.Builder(this)
                                    .setCancelable(false)
                                    .setTitle(R.string.welcome_premium)
                                    .setMessage(R.string.welcome_premium_message)
                                    .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {

                                                AnalyticsHelper.isPremium = true;
                                                prefs.edit().putBoolean("premiumapp", true).apply();
                                                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("target", "none");
                                                finish();
                                                startActivity(intent);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .create()
                                    .show();


                        }
                        AnalyticsHelper.isPremium = true;
                        prefs.edit().putBoolean("premiumapp", true).apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {

                    // This runs for every purchase in the PURCHASED state, whatever its sku, so
                    // any completed in-app purchase marks the user as premium.
                    AnalyticsHelper.isPremium = true;
                    prefs.edit().putBoolean("premiumapp", true).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AnalyticsHelper.logEvent("Premium purchased", AnalyticsHelper.simCountry, "PREMIUM", false);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                // A pending purchase grants nothing here; the dialog only explains the delay, and
                // its OK button just closes it.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Sorry, Your purchase is still pending")
                        .setMessage("Please complete the steps mentioned by Google Play or wait for some time, Your purchase will get activated once its marked as complete by Google play. Please contact Google Play team for further support.")
                        .setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create()
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reports whether the active network is connected, using the deprecated NetworkInfo API. When
     * the lookup throws it returns true, so online steps such as the fetches and the one-time
     * offer still run rather than being blocked by the check itself.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Routes a clicked or pushed link. Three link prefixes are first rewritten to the
     * "deeplink.example" form, an optional "catdisplayname=" title is decoded, the link is logged,
     * and then the path is matched in order against each known action. A known path whose split
     * yields too few parts throws, and the outer catch drops it, so nothing opens. Anything
     * unmatched goes to openUrlExternally.
     */
    public void handleDeepLink(String clickedUrl, String tagValue, Context context) {

        try {
            Log.d("shareitems", clickedUrl + " -url " + tagValue);
            Log.d("clickedurl", clickedUrl + " -url " + tagValue);
            if (clickedUrl.contains("http://links.example/")) {
                clickedUrl = clickedUrl.replace("http://links.example/", "deeplink.example/");
            }
            if (clickedUrl.contains("deeplink://app")) {
                clickedUrl = clickedUrl.replace("deeplink://app", "deeplink.example");
            }
            if (clickedUrl.contains("deeplink://open")) {
                clickedUrl = clickedUrl.replace("deeplink://open", "deeplink.example");
            }

            // The title falls back to tagValue, which is "push" from onCreate, empty from the
            // splash dialog, or whatever another caller passes.
            String catDisplayName = tagValue;

            try {

                if (clickedUrl.contains("catdisplayname=")) {

                    // Everything after the first "catdisplayname=" is taken, including any later
                    // parameters; "...?catdisplayname=Paper%20Flowers" yields "Paper Flowers"
                    // after decoding with the platform default encoding.
                    catDisplayName = clickedUrl.split("catdisplayname=")[1];

                    catDisplayName = URLDecoder.decode(catDisplayName);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AnalyticsHelper.logEvent("Deeplink", clickedUrl, AnalyticsHelper.simCountry, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The checks below are substring tests in a fixed order; "openurl/" does not match
            // "openurl2/..." because the character after "openurl" differs, and "article/" is
            // tested before "articles".
            if (clickedUrl.contains("deeplink.example")) {
                if (clickedUrl.contains("deeplink.example/referralurl/")) {

                    // The URL is split on a shared referral pattern and element 1 is taken as the
                    // page to open; with fewer than two parts the throw below leaves the link
                    // unhandled.
                    String[] mSplitString = UrlPatterns.referralPattern.split(clickedUrl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String to_open = mSplitString[1];


                        // Starts a new MainActivity with fragment "webview" and an args bundle;
                        // onCreate turns exactly these two extras into a navigate call to the
                        // webview fragment.
                        Intent i = new Intent(context, MainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle args = new Bundle();

                        args.putString("url", to_open);

                        try {
                            args.putString("title", context.getString(R.string.referFriendsTitle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // A "#noparams" marker anywhere in the target sets "params" to false for
                        // the webview; otherwise the webview receives true.
                        if (mSplitString[1].contains("#noparams")) {
                            args.putBoolean("params", false);
                        } else {
                            args.putBoolean("params", true);
                        }
                        args.putBoolean("referal", true);
                        // This overwrites the title put above: catDisplayName (tagValue unless the
                        // URL carried catdisplayname=) or, when that is empty, the default title.
                        args.putString("title", (catDisplayName != null && !catDisplayName.isEmpty())
                                ? catDisplayName : AnalyticsHelper.defaultTitle);
                        i.putExtra("args", args);


                        context.startActivity(i);
                        return;

                    } else {
                        throw new Exception();
                    }
                } else if (clickedUrl.contains("deeplink.example/share/")) {

                    String[] mSplitString = UrlPatterns.sharePattern.split(clickedUrl);
                    if (mSplitString != null && mSplitString.length > 1) {

                        String to_open = mSplitString[1];

                        String[] segments = to_open.split("/");

                        if (segments != null && segments.length > 1) {

                            shareToSocialApp(context, segments[0], to_open.replace(segments[0] + "/", ""));

                        }
                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (clickedUrl.contains("deeplink.example/category/")) {

                    String[] mSplitString = UrlPatterns.categoryPattern.split(clickedUrl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String to_open = mSplitString[1];

                        String[] segments = to_open.split("/");

                        if (segments != null && segments.length > 1) {

                            // The first segment, decoded, is passed as both the code and the name;
                            // a trailing segment is required, so "category/Paper%20Art/x" opens
                            // "Paper Art" while a bare "category/Paper" opens nothing.
                            openVideoFragment(URLDecoder.decode(segments[0]), URLDecoder.decode(segments[0]), false, true);

                        }


                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (clickedUrl.contains("deeplink.example/article/")) {

                    String[] mSplitString = UrlPatterns.articlePattern.split(clickedUrl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        String to_open = mSplitString[1];

                        String[] segments = to_open.split("/");

                        if (segments != null && segments.length > 1) {

                            // The first path segment is the article id, and the same rule of at
                            // least two segments applies as for categories.
                            openArticle(segments[0], false);

                        }


                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (clickedUrl.contains("deeplink.example/articles")) {

                    try {

                        // An empty id asks SecondMainActivity for the article list rather than a
                        // single article; this open still passes through openArticle's counter
                        // gate.
                        openArticle("", false);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;


                } else if (clickedUrl.contains("deeplink.example/buypremium") || clickedUrl.contains("deeplink.example/premium")) {
                    // Both premium paths go to the onboarding screen.
                    String url = AnalyticsHelper.premiumSkuId;
                    try {
                        openOnBoarding(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (clickedUrl.contains("deeplink.example/openurl/")) {

                    String[] mSplitString = UrlPatterns.openUrlPattern.split(clickedUrl);
                    if (mSplitString != null && mSplitString.length > 1) {


                        Intent i = new Intent(context, MainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle args = new Bundle();

                        args.putString("url", mSplitString[1]);
                        // openurl and openurl2 build identical webview intents and differ only in
                        // the pattern used to split the link.
                        args.putBoolean("params", (!mSplitString[1].contains("#noparams")));
                        args.putString("title", (catDisplayName != null && !catDisplayName.isEmpty())
                                ? catDisplayName : AnalyticsHelper.defaultTitle);
                        i.putExtra("args", args);


                        context.startActivity(i);
                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (clickedUrl.contains("deeplink.example/openurl2/")) {

                    String[] mSplitString = UrlPatterns.openUrl2Pattern.split(clickedUrl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        Log.d("shareitems", " mSplitString: " + mSplitString[1]);
                        Intent i = new Intent(context, MainActivity.class);
                        i.putExtra("fragment", "webview");
                        Bundle args = new Bundle();

                        args.putString("url", mSplitString[1]);
                        args.putBoolean("params", (!mSplitString[1].contains("#noparams")));
                        args.putString("title", (catDisplayName != null && !catDisplayName.isEmpty())
                                ? catDisplayName : AnalyticsHelper.defaultTitle);
                        i.putExtra("args", args);


                        context.startActivity(i);
                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (clickedUrl.contains("deeplink.example/openurlexternally/")) {

                    String[] mSplitString = UrlPatterns.openUrlExternallyPattern.split(clickedUrl);
                    if (mSplitString != null && mSplitString.length > 1) {
                        openUrlExternally(mSplitString[1], context);
                        return;
                    } else {
                        throw new Exception();
                    }
                } else if (clickedUrl.contains("deeplink.example/review")) {
                    Intent goToMarket;
                    try {
                        // Builds a Play Store details link for this package. The toast is shown
                        // before the store is opened, so it appears even if no store app handles
                        // the link.
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        Toast.makeText(context, context.getString(R.string.review_on_play), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        context.startActivity(goToMarket);
                    } catch (Exception e) {
                        // failures to open the store are ignored
                    }
                    return;
                } else if (clickedUrl.contains("deeplink.example/feedback")) {

                    // Feedback opens the webview with an empty URL and the "feedback" flag, so the
                    // fragment has to build its own content from that flag.
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("fragment", "webview");
                    Bundle args = new Bundle();
                    args.putBoolean("feedback", true);
                    args.putString("url", "");
                    args.putString("title", "Feedback");
                    i.putExtra("args", args);
                    context.startActivity(i);

                    return;
                } else if (clickedUrl.contains("deeplink.example/goback")) {

                    // Works only when context is an Activity; any other context throws
                    // ClassCastException, which is caught, and the link does nothing.
                    try {
                        ((Activity) context).onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }


            }

            // Any link that did not return above, including unknown "deeplink.example" paths and
            // plain web URLs, is handed to the system viewer.
            openUrlExternally(clickedUrl, context);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Opens an article, or the list when id is empty, in SecondMainActivity. Non-premium users
     * pass through the shared actionCounter gate unless push is true. Premium users skip the gate,
     * but the counter still advances on every call, which shifts the skip pattern for later
     * openVideoFragment calls. The "Article page opened" event is logged even when the open is
     * skipped.
     */
    public void openArticle(String id, boolean push) {
        boolean skipOpen = false;
        try {

            if (!AnalyticsHelper.isPremium) {
                // every third non-push open is skipped for non-premium users
                if (push || actionCounter % 3 != 0) {

                    try {
                        randomFlag = true;
                        new Random();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    randomFlag = false;
                    skipOpen = true;
                }
            }

            // Incremented after the check, so the value tested on this call is the one left by the
            // previous call.
            actionCounter++;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            final String finalId = id;
            final boolean finalPush = push;

            // A Handler created here uses the calling thread's looper, the main thread for every
            // caller shown, and the 10 ms post makes the start run after the current call, such as
            // onCreate, has returned.
            Handler handler = new Handler();
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent i = new Intent(MainActivity.this, SecondMainActivity.class);

                        i.putExtra("articlefragment", true);
                        i.putExtra("id", finalId);
                        i.putExtra("push", finalPush);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            };
            // When the gate skips the open, the runnable is built but never posted, so the user's
            // tap has no visible effect.
            if (!skipOpen) {
                handler.postDelayed(pendingRunnable, 10);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            AnalyticsHelper.logEvent("Article page opened", id, "category page", false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public void openContent(String discount, String seed, ContentCard content) {

    }

    /**
     * Opens a video category or tag screen in SecondMainActivity after a 10 ms post. The
     * actionCounter gate applies to every caller, premium or not, and to push-driven opens from
     * onCreate. The counter is shared with openArticle, so an article open between two video opens
     * changes which one is skipped.
     */
    public void openVideoFragment(String code, String name, boolean tag, boolean fromhome) {

        try {

            Log.d("itemopen", "the code is: " + code);

            Log.d("itemopen", "the effect_name is: " + name);

            boolean skipOpen = false;
            try {
                // every third open is skipped
                if (actionCounter % 3 != 0) {

                    try {
                        randomFlag = true;
                        new Random();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    randomFlag = false;
                    skipOpen = true;
                }

                actionCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Handler handler = new Handler();
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent i = new Intent(MainActivity.this, SecondMainActivity.class);
                        // SecondMainActivity reads these extras; "sliding" is passed as the string
                        // "true" rather than a boolean, so the reader must use getStringExtra.
                        i.putExtra("videofragment", true);
                        i.putExtra("code", code);
                        i.putExtra("name", name);
                        i.putExtra("sliding", "true");
                        i.putExtra("tag", tag);


                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            };
            if (!skipOpen) {
                handler.postDelayed(pendingRunnable, 10);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Billing callback for purchase-flow results. Only an OK response with a non-null list reaches
     * handlePurchase, one call per purchase; user cancellations and errors are dropped without any
     * message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Results of the update flow started with REQ_CODE_VERSION_UPDATE come here and are passed to
     * super without inspection, so a declined update is not reacted to.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back handling depends on package. Four fixed packages use the course list as their home tab;
     * the rest use the tracking home tab. On the home tab the first press sets exitAttempted and
     * posts the exit dialog 1 ms later, and later presses show it directly, so back on the home
     * tab always asks before exiting. Listed secondary tabs return to the home tab. Any other tab,
     * or an exception, falls back to the default back behaviour.
     */
    @Override
    public void onBackPressed() {

        try {

            Log.d("backitem", "inside top exitAttempeted : " + exitAttempted);

            if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts")
                    || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")

            ) {

                // bottomNav must be set by onCreate; if it is null the call throws and the catch
                // performs the default back action instead.
                if(bottomNav.getSelectedItemId() == R.id.dietListFragment && !exitAttempted){
                    Log.d("backitem", "inside first");
                    exitAttempted=true;
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }
                    };

                    try{
                        Handler handler = new Handler();

                        handler.postDelayed(pendingRunnable,1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;

                }else if (bottomNav.getSelectedItemId() == R.id.articleRead ||bottomNav.getSelectedItemId() == R.id.favorite2 ||bottomNav.getSelectedItemId() == R.id.settingsFragment2){
                    Log.d("backitem", "inside second");
                    // Both the bar selection and the nav controller are updated so the highlighted
                    // tab and the displayed fragment stay in step.
                    bottomNav.setSelectedItemId(R.id.dietListFragment);
                    navController.navigate(R.id.dietListFragment, null);
                    return;
                }else if(bottomNav.getSelectedItemId() == R.id.dietListFragment){
                    Log.d("backitem", "inside fourth");
                    try{
                        showExitDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;



                }else {
                    Log.d("backitem", "inside third");
                }


            } else {
                if(bottomNav.getSelectedItemId() == R.id.newTrackHomeFragment && !exitAttempted){

                    Log.d("backitem", "inside first");
                    exitAttempted=true;
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showExitDialog();
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }
                    };

                    try{
                        Handler handler = new Handler();

                        handler.postDelayed(pendingRunnable,1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;

                }else if(bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.dietListFragment || bottomNav.getSelectedItemId() == R.id.babyLed ||
                        bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity) {

                    Log.d("backitem", "inside second");
                    // Same tab reset for the other package group: the home tab is selected and
                    // navigated to, and the back press is consumed.
                    bottomNav.setSelectedItemId(R.id.newTrackHomeFragment);
                    navController.navigate(R.id.newTrackHomeFragment, null);
                    return;
                }else if(bottomNav.getSelectedItemId() == R.id.newTrackHomeFragment){
                    Log.d("backitem", "inside fourth");
                    try{
                        showExitDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return;



                }else {
                    Log.d("backitem", "inside third");
                }



            }


            // Reached only for tabs not handled above, for example a destination opened through
            // the webview path.
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }


    }


    /**
     * Builds the main screen for every launch. Steps that read prefs before the prefs field is
     * assigned call getSharedPreferences directly. Each step is wrapped in its own try block so
     * one failure does not stop the rest. The order matters: bottomNav must be chosen before
     * setupNavigation and menu pruning, and analyticsHelper must exist before the fetch methods
     * run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {



        // The theme has to be set before super.onCreate and setContentView, or the premium theme
        // would not apply to this launch.
        try {
            if (getSharedPreferences(getPackageName(), 0).getBoolean("premiumapp", false)) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String languageToLoad = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(languageToLoad);

            if (!languageToLoad.equals("en")) {
                // Applied only for non-English choices; attachBaseContext has already wrapped the
                // context with the same language, and this also updates the default locale.
                updateLocale(this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main_fragmented);


        try {


            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;

            // Example: stored 0 and installed 40 triggers the check; once handleUpdateStatus
            // stores 40, launches of build 40 skip it until a different build is installed.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("updateVersionCode", 0) != versionCode) {
                updateManager = AppUpdateManagerFactory.create(this);
                updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> handleUpdateStatus(versionCode, appUpdateInfo));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Cleared on every creation, so a "premiumFromSettings" value set by another screen
            // only lasts until MainActivity is next created.
            getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumFromSettings", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Ad initialization is started here, and its completion callback does nothing.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d("notifyreceive", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("notifyreceive", "abc"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Both schedulers guard themselves with one-time prefs flags, so calling them on every
            // launch enqueues each job at most once per install.
            scheduleNewPremiumNotify();
            schedulePremiumEveningNotify();
            // "premiumTaken" is recomputed on every launch from the three purchase or subscription
            // flags, so it follows changes to any of them.
            if (getSharedPreferences(getPackageName(), 0).getBoolean("purchased", false) || getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false) || getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false)) {

                getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumTaken", true).apply();


            } else {
                getSharedPreferences(getPackageName(), 0).edit().putBoolean("premiumTaken", false).apply();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            if (getIntent().getBooleanExtra("enterFreeOnboarding", false)) {
                // Records that the app has been opened when launched from the free onboarding
                // path.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();

            }


            if (getIntent().getBooleanExtra("fromEnterPremiumIntro", false)) {

                try {
                    Bundle params = new Bundle();
                    params.putString("language", Locale.getDefault().getLanguage());
                    params.putString("fromEnterPremium", "Intro");

                    // Analytics only: records which premium entry point the notification came
                    // from, tagged with the current default language.
                    FirebaseAnalytics.getInstance(this).logEvent("NotificationfromPremium", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("enterintroPage", "fromEnterPremiumIntro");

            }

            if (getIntent().getBooleanExtra("fromEnterPremiumHome", false)) {

                try {
                    Bundle params = new Bundle();
                    params.putString("language", Locale.getDefault().getLanguage());
                    params.putString("fromEnterPremium", "Home");

                    FirebaseAnalytics.getInstance(this).logEvent("NotificationfromPremium", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("enterintroPage", "fromEnterPremiumHome");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Pending reminder jobs with these three tags are cancelled on every launch, since
            // reaching this screen makes them redundant.
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageIntro");
            WorkManager.getInstance(this).cancelAllWorkByTag("NotBuyLastPageHome");
            WorkManager.getInstance(this).cancelAllWorkByTag("notEnterLastPage");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            // Finds the controller of the nav host in the layout; handleDeepLink's webview intents
            // and the tab handling below rely on it.
            navController = Navigation.findNavController(this, R.id.main_content_fragment);

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            boolean ketoValue = false;

            Random rand;
            // Five fixed packages always set ketoValue; every other package sets it with
            // probability one in three (nextInt(3) returns 0, 1 or 2).
            if(getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") ||
                    getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep") ||
                    getPackageName().equals("baby.led.weaning.cookbook") ){

                ketoValue=true;

            }else {
                rand = new Random();

                int ad = rand.nextInt(3);
                if (ad == 0) {
                    ketoValue = true;

                }
            }

            // non-subscribers get the premium navigation bar unless ketoValue is set
            if (!getSharedPreferences(getPackageName(), 0).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false) && !getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false) && !ketoValue) {

                bottomNav = findViewById(R.id.nav_view_premium);
                bottomNav.setVisibility(View.VISIBLE);

                try{
                    BottomNavigationView ketoNavigationView = findViewById(R.id.nav_view_keto);

                    ketoNavigationView.setVisibility(View.GONE);

                    BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);

                    bottomNavigationView.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                if(getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") ||
                        getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep") ){

                    try{
                        bottomNav = findViewById(R.id.nav_view_athul);
                        bottomNav.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else if(getPackageName().equals("baby.led.weaning.cookbook")){

                    bottomNav = findViewById(R.id.nav_view_baby);
                    bottomNav.setVisibility(View.VISIBLE);

                    // The babyLed tab is removed for every language except English.
                    if(!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en")){
                        bottomNav.getMenu().removeItem(R.id.babyLed);
                    }

                    Log.d("fwefwea","babyled view");

                }else {

                    bottomNav = findViewById(R.id.nav_view_keto);
                    bottomNav.setVisibility(View.VISIBLE);

                    Log.d("fwefwea","keto view");

                }
                try{
                    BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);

                    bottomNavigationView.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The recipe tab is kept only for these eleven language codes (en, de, ar, fr, es,
                // nl, it, ru, pl, fi, ro) and removed for any other.
                if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("de") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("es") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("nl") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("it") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ru") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("pl") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fi") && !getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ro")) {

                    bottomNav.getMenu().removeItem(R.id.recipeItem);

                }

            }

            // Binds the chosen bar to the nav host; it must come after bottomNav is assigned, or
            // the binding throws and is caught.
            setupNavigation();
        } catch (Exception e) {
            e.printStackTrace();


        }


        try {
            // The search tab is kept only for three fixed packages and removed elsewhere.
            if (!getPackageName().equals("com.ixnonor.beautyvideos") && !getPackageName().equals("com.ixnonor.crafts") && !getPackageName().equals("com.ixnonor.hairstyles")) {
                bottomNav.getMenu().removeItem(R.id.searchFragment2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        Tracker mTracker = null;
        try {

            // These four packages open on the course list and drop the tracking home tab, which
            // matches the home tab used for them in onBackPressed.
            if(getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") ||
                    getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")){

                bottomNav.setSelectedItemId(R.id.dietListFragment);
                navController.navigate(R.id.dietListFragment, null);
                bottomNav.getMenu().removeItem(R.id.newTrackHomeFragment);

            }else if (getPackageName().equals("baby.led.weaning.cookbook")) {
                Log.d("fwefwea","babyled");

                bottomNav.setSelectedItemId(R.id.babyLed);

                navController.navigate(R.id.babyLed, null);


            }else {

                // Substring test against the stored course language list: with "courseLangs" =
                // "en,de" and language "de" the tab stays, while with nothing stored ("") it is
                // removed for every language.
                if(!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("courseLangs", "").contains(
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"))){
                    bottomNav.getMenu().removeItem(R.id.dietListFragment);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            EventLogger eventLogger = EventLogger.getInstance(this);
            eventLogger.logEvent("Reached_Mainactivity");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs for any non-English language or for the listed packages. It removes the search tab
        // and, with two package-specific exceptions, the article tab.
        if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("en") || getPackageName().equals("com.recipes.cookingvideos")
                || getPackageName().equals("learn.instruments.free")
                || getPackageName().equals("rstream.scarf.hijabs") || getPackageName().equals("learn.languages.free") || getPackageName().equals("songs.music.videos.stream")
                || getPackageName().equals("live.stream.games.esports") || getPackageName().equals("gameplay.guides.reviews.tips") || getPackageName().equals("comics.manga.reviews.toon")
                || getPackageName().equals("manga.comics.music.toon") || getPackageName().equals("speak.spanish.learning.apps") || getPackageName().equals("learn.drawing.tattoos")
                || getPackageName().equals("outfit.planner.ideas.fashion") || getPackageName().equals("short.hairstyles.steps") ||
                getPackageName().equals("diy.recycled.craft.ideas") || getPackageName().equals("cocktails.mixed.drinks")
                || getPackageName().equals("com.ixnonor.travel") || getPackageName().equals("watch.memes.funny.videos") || getPackageName().equals("book.summaries.read.novel")
                || getPackageName().equals("draw.anime.girl.ideas") || getPackageName().equals("car.racing.videos.bike") || getPackageName().equals("learn.draw.princess.step")
                || getPackageName().equals("speak.learn.french.apps") || getPackageName().equals("guided.meditation.for.work") || getPackageName().equals("app.guided.meditation.focus")
                || getPackageName().equals("com.ixnonor.booksummaries") || getPackageName().equals("speak.learn.korean.apps") || getPackageName().equals("ketorecipes.vegetarian") ||
                getPackageName().equals("learn.magic.tricks") || getPackageName().equals("learn.japanese.language.speak") || getPackageName().equals("salad.recipes.weightloss")
                || getPackageName().equals("yoga.weightloss.workout") || getPackageName().equals("funny.animal.videos") || getPackageName().equals("healthy.recipes.mealplans") ||
                getPackageName().equals("jump.rope.training") || getPackageName().equals("kitty.funny.cat.videos") || getPackageName().equals("dance.weightloss.workout") ||
                getPackageName().equals("learn.english.speaking.today") || getPackageName().equals("tasty.cake.recipe.book") || getPackageName().equals("dance.workouts.cardio.aerobic") ||
                getPackageName().equals("low.carb.weightloss.plan") || getPackageName().equals("aerobics.workout.weightloss") || getPackageName().equals("workout.for.women.female.fitness") ||
                getPackageName().equals("com.ixnonor.crockpotrecipes") || getPackageName().equals("home.diy.idea") || getPackageName().equals("easyworkout.workoutforwomen.homegym.beginnerexercise")
                || getPackageName().equals("learning.guitar.chords") || getPackageName().equals("summaries.self.help.books") || getPackageName().equals("comics.toon.superheros.daily")
                || getPackageName().equals("draw.glow.mandalas")
                || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("com.ixnonor.lifehacks")) {
            try {

                bottomNav.getMenu().removeItem(R.id.searchFragment2);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                if(getPackageName().equals("com.ixnonor.ketorecipes")) {

                    // The two package names checked in this block are not in the outer list, so
                    // they reach it only with a non-English language. One keeps the article tab
                    // for ar, ru, fr, es and pl; the other keeps it for ar, th and fr.
                    if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ru") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("es") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("pl")) {


                    } else {

                        bottomNav.getMenu().removeItem(R.id.articleRead);

                    }
                }else if(getPackageName().equals("learn.all.anime.drawing")){
                    if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("ar") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("th") || getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en").equals("fr")) {


                    } else {

                        bottomNav.getMenu().removeItem(R.id.articleRead);

                    }
                }else {

                    bottomNav.getMenu().removeItem(R.id.articleRead);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        try {
            // The grouping tab survives only when "groupingDatas" holds a JSON object whose "home"
            // object has a non-empty "groups" array; an empty value, a missing key or a parse
            // failure removes it.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("groupingDatas", "").equals("")) {

                bottomNav.getMenu().removeItem(R.id.groupingFragment);

            } else {

                JSONObject dataObject = new JSONObject(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("groupingDatas", ""));

                if (dataObject.has("home")) {
                    JSONObject homeObject = dataObject.getJSONObject("home");

                    if (homeObject.has("groups")) {

                        JSONArray groupArray = homeObject.getJSONArray("groups");
                        if (groupArray.length() <= 0) {
                            bottomNav.getMenu().removeItem(R.id.groupingFragment);

                        }

                    } else {

                        bottomNav.getMenu().removeItem(R.id.groupingFragment);

                    }

                } else {

                    bottomNav.getMenu().removeItem(R.id.groupingFragment);

                }

            }
        } catch (Exception e) {
            bottomNav.getMenu().removeItem(R.id.groupingFragment);
            e.printStackTrace();
        }

        // Launches coming from course selection open the course list tab directly.
        if (getIntent().getBooleanExtra("fromCourseSelect", false)) {
            bottomNav.setSelectedItemId(R.id.dietListFragment);
            navController.navigate(R.id.dietListFragment, null);
            Log.d("afawefaw", "inside bottom");
        }

        try {
            // This is where the webview intents built by handleDeepLink land: the "args" bundle
            // becomes the webview fragment's arguments.
            if ("webview".equals(getIntent().getStringExtra("fragment"))) {
                navController.navigate(R.id.webviewMainFragment, getIntent().getBundleExtra("args"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The one-time offer notification or article extras re-enable the introduction even
            // after it was cleared in an earlier creation.
            if(getIntent().getBooleanExtra("fromOneTimeNotifiacation",false)){
                showIntroduction=true;

            }
            if(getIntent().getBooleanExtra("fromOneTimeArticle",false)){
                showIntroduction=true;

            }
            // The offer needs the introduction gate, an available network, the "introductoryshow"
            // pref and a non-premium user; each pass through this check increases "appOpenedtime"
            // by one.
            if (showIntroduction && isNetworkAvailable(this) && getSharedPreferences(getPackageName(), 0).getBoolean("introductoryshow", false)
                    && !getSharedPreferences(getPackageName(), 0).getBoolean("premiumapp", false)) {
                int count = getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0);
                count = count + 1;

                getSharedPreferences(getPackageName(), 0).edit().putInt("appOpenedtime", count).apply();

                Log.d("calendartime", "morning data is " + getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) +
                        " the data : " + getString(R.string.premium_discount));

                // When the offer screen closes, a fresh MainActivity is started and this one is
                // finished; the flags are set on the intent only after it has been started.
                OneTimeOffer.CloseListener closeListener=new OneTimeOffer.CloseListener() {
                    @Override
                    public void onClose(Context context) {

                        try {
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {

                            finish();

                        }


                    }
                };
                // Schedules a daily repeating broadcast to sendNotification starting now. The same
                // request code and FLAG_UPDATE_CURRENT reuse one PendingIntent, and AlarmManager
                // replaces an alarm set with an equal PendingIntent, so repeated calls keep a
                // single alarm.
                PremiumOneTime.NotificationListener notificationListener=new PremiumOneTime.NotificationListener() {
                    @Override
                    public void scheduleNotification() {

                        Log.d("calendartime", "sendOneTimeNotification is inside listener ");
                        Calendar timeMorning = Calendar.getInstance();

                        Log.d("calendartime", "morning " + timeMorning.getTimeInMillis() + " , " + timeMorning.getTime());

                        Intent intent = new Intent(MainActivity.this, sendNotification.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 106, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeMorning.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);


                    }
                };
                try{

                    // The offer screen appears while the count is below 3: the first qualifying
                    // launch stores 1 and shows it, the second stores 2 and shows it, the third
                    // stores 3 and skips it.
                    if(getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0) < 3){

                        Intent mainIntent = new Intent(this , MainActivity.class);

                        // The listeners are registered before the offer screen starts, so its
                        // close and notification actions can reach this activity.
                        new OneTimePurchaseSetup().register(getPackageName(),notificationListener, this, closeListener);

                        Intent intent = new Intent(this, PremiumOneTime.class);

                        // The offer screen receives the same fixed package id whichever app this
                        // is.
                        intent.putExtra("packageId", "keto.weightloss.diet.plan");
                        if(getIntent().getBooleanExtra("fromOneTimeNotifiacation",false)){
                            intent.putExtra("fromOneTimeNotifiacation",true);

                        }
                        if(getIntent().getBooleanExtra("fromOneTimeArticle",false)){
                            intent.putExtra("fromOneTimeArticle",true);

                        }
                        startActivity(intent);

                        try {

                            Bundle params = new Bundle();
                            params.putString("language", getSharedPreferences(getPackageName(), 0).getString("languageset", "en"));

                            FirebaseAnalytics.getInstance(this).logEvent("oneTimeNotificationOpened", params);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }



            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // After the first creation with "introductoryshow" set, the static gate is closed for
            // the rest of the process unless a one-time extra reopens it.
            if(getSharedPreferences(getPackageName(), 0).getBoolean("introductoryshow", false)) {
                showIntroduction = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Without a "link" extra, deepLink keeps its empty default and no deep-link routing
            // happens below.
            if (getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");

            }

            Log.d("shareitems", deepLink + " is link ");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("tag")) {
                String tag = getIntent().getStringExtra("tag");

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Assigned only here; everything from the billing setup onward can use the field,
            // while earlier steps had to open the prefs themselves.
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Pending purchases must be enabled for the billing library to report PENDING
            // purchases, which handlePurchase handles; setListener(this) routes flow results to
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On a successful connection the cached purchases are restored and the premium
                    // price is loaded; a disconnection is not retried, so both wait for the next
                    // launch.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        try{
                            queryPremiumPurchases();
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                        try {
                            loadPremiumPrice();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            createNotificationChannels();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The helper is created once per activity instance and then initialized; the fetches
            // below read URL parameters and the HTTP client from it, so they must run after this
            // step.
            if (analyticsHelper == null) {
                analyticsHelper = new AnalyticsHelper(this, mTracker, analytics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            analyticsHelper.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fetchAppLanguages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (isNetworkAvailable(this)) {


                // The first fetch happens while "courseVisibility" is still empty and does not set
                // the seed; afterwards the "dd-MMM-yyyy" seed limits refreshes to one per calendar
                // day, so a second launch on the first day fetches once more and then stores the
                // seed.
                if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("courseVisibility", "").equals("")) {
                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat dateFormatSave = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String daySeed = dateFormatSave.format(date);

                    if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("CourseVisibleSeed", "").equals(daySeed)) {
                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putString("CourseVisibleSeed", daySeed).apply();
                        fetchCourseVisibility();
                    }


                } else {
                    fetchCourseVisibility();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isNetworkAvailable(this)) {

                // Only one specific package fetches the extra language list.
                if (getPackageName().equals("learn.dance.move.step")) {
                    fetchLanguageList();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Topic subscriptions run once, guarded by "subscribed". They cover a broadcast topic,
            // a promotion topic, a package_language topic (remembered in "subscribedTopic"), a
            // SIM-country topic and the helper's user topic, and the bare package topic is
            // dropped. A later language change is not picked up here because the guard is already
            // set.
            if (!Boolean.valueOf(prefs.getBoolean("subscribed", false))) {
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                FirebaseMessaging.getInstance().subscribeToTopic("apppromotion");
                FirebaseMessaging.getInstance().subscribeToTopic(getPackageName() + "_" + prefs.getString("languageset", "en"));
                prefs.edit().putString("subscribedTopic", getPackageName() + "_" + prefs.getString("languageset", "en")).apply();
                FirebaseMessaging.getInstance().unsubscribeFromTopic(getPackageName());


                String simtopic = "sim_" + AnalyticsHelper.simCountry;

                FirebaseMessaging.getInstance().subscribeToTopic(simtopic);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("subscribed", true);
                editor.apply();


                FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(AnalyticsHelper.userTopic));


            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            // A second restore attempt that does not wait for billing setup; if the client is not
            // ready yet, the failure is caught inside queryPremiumPurchases.
            queryPremiumPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            AnalyticsHelper.logEvent("Main Activity", "started", "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String fragmentToOpen = getIntent().getStringExtra("home");
        } catch (Exception e) {
            e.printStackTrace();
        }




        try {


            // Notification deep links are tested in order: "/articles" before "/article/", then
            // "deeplink.example" links split by tags, category and video, then openurl2 links from
            // links.example; every other value is ignored here.
            if (deepLink != null && deepLink.contains("/articles")) {

                openArticle("", true);
                try {

                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));

                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticlesOpened", params);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (deepLink != null && deepLink.contains("/article/")) {
                String splitArticle = "";
                try {
                    // The article id is everything after the first "article/", so "…/article/123"
                    // opens id "123" and an empty remainder opens the list.
                    splitArticle = deepLink.split("article/")[1];

                } catch (Exception e) {
                    e.printStackTrace();

                }
                if (splitArticle != null && !splitArticle.isEmpty()) {
                    openArticle(splitArticle, true);
                } else {
                    openArticle("", true);
                }


                try {

                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));

                    FirebaseAnalytics.getInstance(this).logEvent("notificationArticleOpened", params);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (deepLink != null && !deepLink.isEmpty() && deepLink.contains("deeplink.example")) {
                if (deepLink.contains("/tags")) {


                    // split("/tags/")[1] throws when the link has "/tags" without a trailing
                    // slash; the outer catch then drops the link and nothing opens.
                    String title = URLDecoder.decode(deepLink.split("/tags/")[1]);

                    // Tag links pass tag = true, which SecondMainActivity receives as the "tag"
                    // extra, and they go through the same actionCounter gate as category opens.
                    openVideoFragment(title, title, true, true);

                    try {

                        Bundle params = new Bundle();
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));

                        FirebaseAnalytics.getInstance(this).logEvent("notificationTagsOpened", params);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (deepLink.contains("/category")) {


                    String category = URLDecoder.decode(deepLink.split("/category/")[1]);
                    openVideoFragment(category, category, false, true);

                    try {

                        Bundle params = new Bundle();
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));

                        FirebaseAnalytics.getInstance(this).logEvent("notificationCategoryOpened", params);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (deepLink.contains("/video")) {


                    String videoCode = URLDecoder.decode(deepLink.split("/video/")[1]);


                    try {


                        // Only the code is set on the card, so the title and channel extras carry
                        // whatever ContentCard returns for unset fields.
                        ContentCard contentCard = new ContentCard();
                        contentCard.setCode(videoCode);

                        Intent mainIntent = new Intent(MainActivity.this, SecondMainActivity.class);

                        mainIntent.putExtra("playerfragment", true);
                        mainIntent.putExtra("code", contentCard.getCode());
                        mainIntent.putExtra("title", contentCard.getTitle());
                        mainIntent.putExtra("channel", contentCard.getChannel());
                        startActivity(mainIntent);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Other "deeplink.example" links use handleDeepLink with "push" as the
                    // fallback title.
                    handleDeepLink(deepLink, "push", this);


                    try {

                        Bundle params = new Bundle();
                        params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));

                        FirebaseAnalytics.getInstance(this).logEvent("notificationDeeplinkOpened", params);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else if (deepLink != null && deepLink.contains("http://links.example/openurl2/")) {

                // These links still carry the links.example prefix; handleDeepLink rewrites it to
                // "deeplink.example/openurl2/" and opens the webview.
                handleDeepLink(deepLink, "", this);

                try {

                    Bundle params = new Bundle();
                    params.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));

                    FirebaseAnalytics.getInstance(this).logEvent("notificationDeeplinkOpened", params);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The splash is skipped when the launch comes from the one-time notification, when the
            // open counter is exactly 2, or when a deep link is present, so it does not cover
            // those screens.
            if(getIntent().getBooleanExtra("fromOneTimeNotifiacation",false) || getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0)==2 || (deepLink!=null && !deepLink.isEmpty())){
                Log.d("notshowingsplash","true "+getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0));

            }else {
                try {
                    // Otherwise it runs once per process and only when the home or babyLed tab is
                    // selected.
                    if (!splashShown && (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.babyLed)) {
                        new SplashLoadTask().execute();
                        splashShown = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            String cardViewString = "";
            if(getIntent().getStringExtra("fromCardView")!=null){
                cardViewString=getIntent().getStringExtra("fromCardView");
            }

            // && binds tighter than ||, so onboarding opens for counts above 2 that are even (4,
            // 6, …), or whenever the card extra is "fromCardNotifyPremium". Count 3 does not open
            // it, and neither does 2.
            int onBoardingResumeState = getSharedPreferences(getPackageName(), 0).getInt("appOpenedtime", 0);
            if (onBoardingResumeState > 2 && (onBoardingResumeState % 2) == 0 || cardViewString.equals("fromCardNotifyPremium")) {

                if ((!getSharedPreferences(getPackageName(), 0).getBoolean("purchased", false) && !getSharedPreferences(getPackageName(), 0).getBoolean("monthlySubscribed", false) && !getSharedPreferences(getPackageName(), 0).getBoolean("sixMonthSubscribed", false))) {

                    Random newRand = new Random();

                    // Each of the three onboarding variants is picked with probability one in
                    // three, and the choice is passed in the "fromCardView" extra.
                    int adVal = newRand.nextInt(3);

                    Intent onboardingIntent = new Intent (MainActivity.this, OnBoardingMainActivity.class);

                    if(adVal==0){

                        cardViewString="fromCardRibson";
                        onboardingIntent.putExtra("fromCardView",cardViewString);

                    }else if(adVal==1){

                        cardViewString="fromCardNotifyPremium";
                        onboardingIntent.putExtra("fromCardView", cardViewString);


                    }else {

                        onboardingIntent.putExtra("fromCardView", "fromCardView");


                    }



                    startActivity(onboardingIntent);


                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }




    }


    /**
     * Cancels the helper client's outstanding requests, interrupting any in progress, so no fetch
     * callbacks arrive after the activity is gone. It then resets the shared AppState counter to
     * 1.
     */
    @Override
    protected void onDestroy() {
        try {

            analyticsHelper.getHttpClient().cancelAllRequests(true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppState.counter = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Marks the activity as paused for the splash callback and dismisses a showing splash dialog,
     * so the dialog window is not left attached to an activity that may be destroyed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (splashDialog != null) {
                if (splashDialog.isShowing()) {
                    splashDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resuming on the onboarding tab switches back to newHome. A pending "showPremium" request is
     * cleared and then served by opening onboarding, so it fires once. An immediate update already
     * in progress is resumed.
     */
    @Override
    protected void onResume() {

        try {
            if(bottomNav.getSelectedItemId() == R.id.onBoardingMainActivity) {
                bottomNav.setSelectedItemId(R.id.newHome);
                navController.navigate(R.id.newHome, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The flag is cleared before onboarding opens, so returning from onboarding does not
            // reopen it.
            if(prefs.getBoolean("showPremium",false)) {
                prefs.edit().putBoolean("showPremium",false).apply();
                openOnBoarding(AnalyticsHelper.premiumSkuId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }




        try {
            isPaused = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();

        try {

            if (updateManager != null) {
                updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> handleInstalledUpdate(appUpdateInfo));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }




    /**
     * Loads the font from assets on every call; a missing asset throws, which the splash code's
     * try block catches.
     */
    public Typeface getRobotoTypeface(Context applicationContext) {


        return Typeface.createFromAsset(applicationContext.getAssets(), "Roboto-Regular.ttf");
    }


    /**
     * Links the chosen bottom bar to the nav host's controller so tab taps navigate; bottomNav
     * must already be set, or the call throws and is caught.
     */
    public void setupNavigation() {

        try {
            NavHostFragment navHostFragment =
                    (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);

            NavigationUI.setupWithNavController(bottomNav, navHostFragment.getNavController());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Asks before leaving; Exit calls finishAffinity to close this task's activities, falling back
     * to finish, and Cancel only closes the dialog.
     */
    public void showExitDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.sure_to_exit)
                    .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                finishAffinity();
                            } catch (Exception e) {
                                finish();
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches and shows a remote promotional splash. doInBackground only builds the request URL
     * and marks the first launch; the network request starts from onPostExecute on the main thread
     * through Ion. The callback chooses a splash not yet recorded in the "messageSplash" pref, or
     * one marked unlimited, stores the "showAds" and "showAssistant" flags, and shows a dialog
     * once its image has loaded. The dialog's action depends on the splash type: "display", "url"
     * or "inapp".
     */
    public class SplashLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Per-task copies of the chosen splash's fields; an empty type or message means no splash
         * was selected.
         */
        String message = "", type = "", url = "", fragment = "", image = "", button = "";
        Boolean shouldShow = false;
        String splashUrl;
        String splashFlag;

        SplashLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // The helper's query string is combined with "&apppage=home" for the request.
                splashUrl = "https://splash.example/splash.php" + analyticsHelper.getQueryString(getApplicationContext()) + "&apppage=home";


                // The first launch adds "&pass=1" and clears "firstAppLaunch", so only one request
                // per install carries it.
                if (prefs.getBoolean("firstAppLaunch",true)) {
                    splashUrl = splashUrl + "&pass=1";
                    prefs.edit().putBoolean("firstAppLaunch",false).apply();

                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {

                Log.e("notshowingsplash", "url : " + splashUrl);

                // Sends the request with a 60-second timeout and a header whose value comes from a
                // string resource; the JSON result arrives in the callback on the main thread.
                Ion.with(getApplicationContext()).load(splashUrl).setTimeout(60000)
                        .setHeader("bolton",
                                getString(R.string.colour)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception error, JsonObject result) {
                        try {



                            Log.e("splash_url", "result : " + result);

                            JsonObject splashJsonObj = null;
                            try {

                                // A null result, such as after a network error, throws here and
                                // again in the fallback below, ending in the outer catch, so no
                                // splash appears.
                                JsonArray splashesJason = result.getAsJsonArray("splashes");
                                // Entries are checked in array order and the first acceptable one
                                // wins, so its position decides which splash shows.
                                for (int z = 0; z < splashesJason.size(); z++) {

                                    String messageStartSplash;
                                    String showFlagSplash = null;
                                    try {
                                        messageStartSplash = splashesJason.get(z).getAsJsonObject().get("message").getAsString();
                                    } catch (Exception e1) {

                                        e1.printStackTrace();
                                        messageStartSplash = null;
                                    }

                                    try {

                                        showFlagSplash = splashesJason.get(z).getAsJsonObject().get("unlimited").getAsString();
                                    } catch (Exception e1) {

                                    }


                                    // already shown splashes are skipped unless marked unlimited
                                    if (prefs.getString("messageSplash", "empty").contains(messageStartSplash) && (showFlagSplash == null || !showFlagSplash.equals("true"))) {
                                        // For example, with "messageSplash" = "empty | Summer
                                        // sale", an entry whose message is "Summer sale" is
                                        // skipped unless it has "unlimited": "true"; a message
                                        // that is a substring of an earlier one also counts as
                                        // seen.
                                        continue;
                                    }
                                    splashJsonObj = splashesJason.get(z).getAsJsonObject();
                                    break;


                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();

                                // When the "splashes" array is missing, or a null message makes
                                // the check throw, the single "splash" object is used instead.
                                splashJsonObj = result.getAsJsonObject("splash");
                            }

                            // If every entry was already seen, splashJsonObj stays null and the
                            // fields keep their empty defaults.
                            if (splashJsonObj != null) {
                                try {

                                    message = splashJsonObj.get("message").getAsString();
                                    image = splashJsonObj.get("image").getAsString();
                                    button = splashJsonObj.get("button").getAsString();
                                    splashFlag = "0";

                                    type = splashJsonObj.get("type").getAsString();

                                    try {
                                        boolean showAdsRes = false;
                                        // Both flags are written only when a splash was chosen; a
                                        // payload without the key stores false, replacing an
                                        // earlier true.
                                        JSONObject remoteObject = new JSONObject(result.toString());
                                        if (remoteObject.has("showAds")) {
                                            showAdsRes = remoteObject.getBoolean("showAds");

                                        }

                                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAds", showAdsRes).apply();

                                        Log.d("remoteCon", "3 showads: " + showAdsRes);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        boolean showAssistantRes = false;
                                        JSONObject remoteObject = new JSONObject(result.toString());
                                        if (remoteObject.has("showAssistant")) {
                                            showAssistantRes = remoteObject.getBoolean("showAssistant");

                                        }

                                        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("showAssistant", showAssistantRes).apply();

                                        Log.d("remoteCon", "3 showAssistant: " + showAssistantRes);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }

                            try {

                                // The type field is rewritten to the "deeplink.example" form in
                                // the same way handleDeepLink rewrites links.
                                if (type.contains("http://links.example/")) {
                                    type = type.replace("http://links.example/", "deeplink.example");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                if (type == null || type.equals("null") || type.isEmpty()) {

                                } else {

                                    // The comparison ignores case; "url" reads the target URL and
                                    // "inapp" reads the in-app link, while other types such as
                                    // "display" read neither.
                                    if (type.toLowerCase().equals("url")) {
                                        url = splashJsonObj.get("url").getAsString();
                                    } else if (type.toLowerCase().equals("inapp")) {

                                        fragment = splashJsonObj.get("fragment").getAsString();

                                    }
                                    try {

                                        // A splash without an "unlimited" field counts as limited.
                                        unlimitedFlag = splashJsonObj.get("unlimited").getAsString();


                                    } catch (Exception e) {

                                        unlimitedFlag = "false";
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            try {
                                // An empty message counts as seen, because every string contains
                                // the empty string.
                                if (prefs.getString("messageSplash", "empty").contains(message)) {

                                    if (unlimitedFlag != null && unlimitedFlag.equals("true")) {
                                        shouldShow = true;
                                    }

                                } else {

                                    shouldShow = true;

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                if (shouldShow) {
                                    // The dialog is built but not shown yet; it appears only from
                                    // the Picasso success callback.
                                    splashDialog = new Dialog(MainActivity.this);
                                    try {
                                        splashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    splashDialog.setCancelable(true);

                                    try {
                                        splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    splashDialog.setContentView(R.layout.flash_dialog_new);
                                    ImageView imageView = splashDialog.findViewById(R.id.flashButton);
                                    ImageView flashImage = splashDialog.findViewById(R.id.imageFlash);
                                    TextView flashText = splashDialog.findViewById(R.id.textFlash);
                                    TextView flashButton = splashDialog.findViewById(R.id.buttonText);
                                    ImageView flashClose = splashDialog.findViewById(R.id.flashClose);
                                    flashText.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
                                    flashText.setText(message);
                                    flashButton.setText(button);

                                    try {
                                        flashButton.setTypeface(getRobotoTypeface(getApplicationContext()));
                                        flashText.setTypeface(getRobotoTypeface(getApplicationContext()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        flashImage.setClipToOutline(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    Log.e("splash_url", "resourse start image: " + image);

                                    // Loads the image asynchronously; on error the dialog is never
                                    // shown. On success it shows only if the home or babyLed tab
                                    // is still selected and the activity is not paused at that
                                    // moment.
                                    Picasso.get()
                                            .load(image)
                                            .into(flashImage, new Callback() {


                                                @Override
                                                public void onError(Exception e) {

                                                    Log.e("splash_url", "resourse failed");

                                                }

                                                @Override
                                                public void onSuccess() {
                                                    try {

                                                        Log.e("splash_url", "resourse ready");
                                                        if (bottomNav.getSelectedItemId() == R.id.newHome || bottomNav.getSelectedItemId() == R.id.babyLed) {
                                                            if (!isPaused) {

                                                                splashDialog.show();

                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {

                                                        AnalyticsHelper.logEvent("Splash dialog shown", message, "AppVersion: " + analyticsHelper.appVersion, false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });


                                    Log.e("splash_url", "resourse end after image ");
                                    // Closing with the X cancels and logs the splash but does not
                                    // record its message, so the same splash can be chosen again
                                    // in a later process.
                                    flashClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                splashDialog.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                AnalyticsHelper.logEvent("Splash dialog Cancelled", message, "AppVersion: " + analyticsHelper.appVersion, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    View.OnClickListener listener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            try {

                                                // Tapping the image or button appends " | " and the
                                                // message to the seen list, for example "empty"
                                                // becomes "empty | Summer sale", which blocks that
                                                // splash next time unless it is unlimited.
                                                prefs.edit().putString("messageSplash", prefs.getString("messageSplash", "empty") + " | " + message).apply();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                try {
                                                    AnalyticsHelper.logEvent("Splash dialog clicked", message, "AppVersion: " + analyticsHelper.appVersion, false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // With an empty type the tap is logged and recorded,
                                                // but the dialog stays open.
                                                if (type == null || type.equals("null") || type.isEmpty()) {


                                                } else if (type.toLowerCase().equals("display")) {

                                                    try {

                                                        splashDialog.cancel();

                                                    } catch (Exception e) {

                                                        e.printStackTrace();
                                                    }


                                                    return;
                                                } else if (type.toLowerCase().equals("url")) {


                                                    // Links in the "deeplink.example" form are routed
                                                    // in-app through the enclosing activity; any other
                                                    // non-empty URL opens in a browser, and the dialog
                                                    // closes either way.
                                                    if (url != null && url.contains("deeplink.example")) {
                                                        try {


                                                            getOuterActivity().handleDeepLink(url, "", getOuterActivity());

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else if (url != null && !url.isEmpty()) {
                                                        try {
                                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                            browserIntent.setData(Uri.parse(url));
                                                            startActivity(browserIntent);

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    try {

                                                        splashDialog.cancel();

                                                    } catch (Exception e) {

                                                        e.printStackTrace();
                                                    }
                                                    return;


                                                } else if (type.toLowerCase().equals("inapp")) {

                                                    if (fragment != null && !fragment.isEmpty()) {

                                                        // In-app links with this scheme are first rewritten
                                                        // to the "deeplink.example" form; links that still
                                                        // do not match just close the dialog.
                                                        if (fragment.contains("instacam://app")) {
                                                            fragment = fragment.replace("instacam://app", "deeplink.example");
                                                        }

                                                        if (fragment.contains("deeplink.example")) {
                                                            try {


                                                                getOuterActivity().handleDeepLink(fragment, "", getOuterActivity());
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        try {
                                                            splashDialog.cancel();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        try {
                                                            splashDialog.cancel();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    };
                                    imageView.setOnClickListener(listener);
                                    flashImage.setOnClickListener(listener);




                                }
                            } catch (Exception e) {
                                Log.e("splash_url", "resourse error: " + e.getMessage());

                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Gives the anonymous listeners inside the task a typed reference to the enclosing
         * activity for handleDeepLink.
         */
        final MainActivity getOuterActivity() {
            return MainActivity.this;
        }

        @Override
        protected void onPreExecute() {

        }
    }


}
