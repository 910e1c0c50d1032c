/*
 * Shows an onboarding or premium web page in a full-screen WebView and otherwise forwards the user
 * to the language picker or the splash screen, depending on intent extras, the stored language and
 * stored purchase flags. onCreate applies the saved locale, builds four asset-page URLs, and
 * refreshes remote data into the package-named shared preferences file. Most of those refreshes
 * run at most once per calendar day, and all of them finish asynchronously. It then hands control
 * to loadInitialPage, which routes on the extras, opens pages through openPageIfOnline, requests
 * prices and pushes them into page JavaScript through setIAPValues, and finally installs
 * OnboardingWebClient. The onboardingShown flag of OnboardingWebClient, together with the fromCard
 * field, decides how back presses, onPause notifications and onResume behave. Nearly every step
 * sits in its own try/catch, so a failing step only prints a stack trace and the rest still run.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.work_manager.EnterPremiumHome;
import com.ixnonor.crafts.work_manager.EnterPremiumIntro;
import com.ixnonor.crafts.work_manager.NotEnterPremium;

import height.increase.home.exercise.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import dialogs.OnboardingExitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import app.shared.AnalyticsHelper;

public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Reassigned to the FirebaseRemoteConfig singleton each time a refresh starts (the
     * no-connection retry, openPageIfOnline, loadRemovePremiumCard), and read again inside the
     * completion listeners that copy values into prefs.
     */
    FirebaseRemoteConfig remoteConfig;
    /**
     * Assigned in onCreate only after setContentView. The locale code that runs before that point
     * calls getSharedPreferences(getPackageName(), MODE_PRIVATE) directly, which opens this same
     * file, and so do several other methods here.
     */
    SharedPreferences prefs;
    /**
     * Looked up in onCreate. Every JavaScript call into the page (askQuestion, handleSkip,
     * setIAPValues) goes through webView.post or loadUrl on this view, so the calls reach the page
     * that is currently loaded.
     */
    WebView webView;
    /**
     * Created fresh in onCreate before any price request starts. Only the lifetime price callback
     * in loadInitialPage writes to it, under the key "lifetime".
     */
    HashMap<String, String> iapValues;
    /**
     * Built in onCreate before any URL is assembled, because every page and API URL appends its
     * getUrlParameters or getQueryString output. It also supplies the shared HTTP client and the
     * JSON cache used by loadRandomCategory.
     */
    AnalyticsHelper apiClient;
    /**
     * Constructed only when the notLangLoaded preference is false. It serves loadPrices and the
     * four price requests at the end of loadInitialPage, each of which hands its result back
     * through a callback.
     */
    PremiumPurchaser priceLoader;
    /**
     * Set either in onCreate (premium-category path) or at the end of loadInitialPage. Its
     * onboardingShown flag decides whether back presses, onPause and onResume run the
     * onboarding-specific behaviour.
     */
    OnboardingWebClient webClient;
    /**
     * Turned on when loadInitialPage opens a premium page reached from a card extra. While it is
     * true, back presses navigate the WebView normally and onPause shows no reminder notification.
     */
    private boolean fromCard = false;
    /**
     * Filled in onCreate, first from the package-name branch, then overwritten by the language
     * branch. premiumUrl can be replaced again in loadInitialPage.
     */
    String onboardingUrl, premiumUrl, changePrefsUrl, planUrl;
    /**
     * Holds the "link" extra when present. loadInitialPage forwards it to SplashScreen and to
     * OnboardingWebClient; the empty default means no deep link.
     */
    String deepLink = "";

    /**
     * Reads the primary locale from a Configuration: the first entry of the locale list on API
     * 24+, or the older locale field otherwise. Returns null on any exception, and applyLocale
     * treats null as "leave the configuration alone".
     */
    private Locale getConfigLocale(Configuration config) {
        try {
            Locale loc;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0 Nougat (API lvl 24) and above
                loc = config.getLocales().get(0);
            } else {
                // for older devices
                loc = config.locale;
            }
            return loc;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Callback target for the lifetime request in loadPrices. It stores the price text unchanged
     * under "lifetime", the same key that fetchSkuPrices and loadInitialPage also write, so
     * whichever callback finishes last wins.
     */
    private void saveLifetimePrice(String price) {
        try {
            prefs.edit().putString("lifetime", price).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the monthly price text on the "c;c" separator and stores part 0 under "monthly" and
     * part 1 under "monthly_period". For example, "Xc;cY" stores X and Y. Input with no separator
     * yields one part, and indexing part 1 throws ArrayIndexOutOfBoundsException, which the inner
     * catch absorbs, so "monthly_period" keeps its previous value.
     */
    private void saveMonthlyPrice(String monthly) {
        try {

            String[] monthlyAttrs = monthly.split("c;c");
            // Each index gets its own try so a missing later part does not stop the earlier part
            // from being saved.
            try {
                if (monthlyAttrs[0] != null) {
                    prefs.edit().putString("monthly", monthlyAttrs[0]).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (monthlyAttrs[1] != null) {
                    prefs.edit().putString("monthly_period", monthlyAttrs[1]).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same "c;c" split as the monthly variant, but with three parts stored under "6month",
     * "6month_period" and "6month_trial". String.split drops trailing empty parts, so "Ac;cBc;c"
     * gives two parts and leaves "6month_trial" untouched. That key matters: onCreate and
     * onBackPressed choose their page and exit behaviour by whether it is empty.
     */
    private void saveSixMonthPrice(String sixMonth) {
        try {
            String[] sixMonthAttrs = sixMonth.split("c;c");
            try {
                if (sixMonthAttrs[0] != null) {
                    prefs.edit().putString("6month", sixMonthAttrs[0]).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (sixMonthAttrs[1] != null) {
                    prefs.edit().putString("6month_period", sixMonthAttrs[1]).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (sixMonthAttrs[2] != null) {
                    prefs.edit().putString("6month_trial", sixMonthAttrs[2]).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a dialog that cannot be cancelled. Retry repeats the work of openPageIfOnline: load
     * the URL, refresh remote config once per day, refresh course visibility when needed, or show
     * a fresh dialog of this kind if still offline. Cancel finishes the given context as an
     * Activity. Returns null if building threw.
     */
    private AlertDialog buildNoConnectionDialog(Context context, String url, WebView view) {
        AlertDialog alertDialog = null;
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            // Non-cancelable, so back or an outside touch cannot dismiss it; the user must pick
            // Retry or Cancel.
            alert.setCancelable(false);
            alert.setTitle(getString(R.string.no_connection));
            alert.setMessage(getString(R.string.no_internet));
            alert.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Connectivity is checked again at click time, since the state may have
                        // changed while the dialog was up.
                        if (isNetworkAvailable(context)) {
                            view.loadUrl(url);
                            Calendar calendar = Calendar.getInstance();
                            Date today = calendar.getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                            String todayDate = sdf.format(today);
                            // "remoteAssistantSeed" stores the date of the last remote-config
                            // fetch as a dd-MMM-yyyy string in the default locale. Plain string
                            // inequality means at most one fetch per calendar day. The seed is
                            // written before the fetch, so a failed fetch is not retried the same
                            // day.
                            String lastDate = prefs.getString("remoteAssistantSeed", "");
                            if (!lastDate.equals(todayDate)) {
                                prefs.edit().putString("remoteAssistantSeed", todayDate).apply();
                                try {
                                    //updating firebase app content
                                    remoteConfig = FirebaseRemoteConfig.getInstance();
                                    // A 3600-second minimum interval lets fetchAndActivate reuse
                                    // values cached within the last hour instead of going to the
                                    // network.
                                    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
                                    remoteConfig.setConfigSettingsAsync(configSettings);
                                    remoteConfig.fetchAndActivate().addOnCompleteListener(OnBoardingMainActivity.this, new OnCompleteListener<Boolean>() {
                                        @Override
                                        public void onComplete(Task<Boolean> task) {
                                            // Values are copied into prefs only on success. A
                                            // failed fetch leaves the earlier "fromEnterPremium"
                                            // and "assistantUrl" values in place.
                                            if (task.isSuccessful()) {

                                                //setting fromEnterPremium
                                                try {
                                                    // onPause compares this value to "Intro" to choose
                                                    // which reminder worker it schedules.
                                                    prefs.edit().putString("fromEnterPremium", remoteConfig.getString("fromEnterPremium")).apply();
                                                } catch (Exception e) {
                                                    Log.d("remoteCon", "Config params error: " + e.getMessage());
                                                    e.printStackTrace();
                                                }

                                                //setting assistantUrl
                                                try {
                                                    Log.d("remoteCon", "Config assistantUrl: " + remoteConfig.getString("AssistantUrl"));
                                                    // loadInitialPage reads "assistantUrl" when it
                                                    // builds the assistant page URL.
                                                    prefs.edit().putString("assistantUrl", remoteConfig.getString("AssistantUrl")).apply();
                                                } catch (Exception e) {
                                                    Log.d("remoteCon", "Config params error: " + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Course visibility is reloaded when nothing is stored yet, or when
                            // "CourseVisibleSeed" holds a date other than today; in the second
                            // case the seed is updated first.
                            boolean courserefresh = false;
                            String courseVisibleFile = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "");
                            if (courseVisibleFile.equals("")) {
                                courserefresh = true;
                            } else {
                                calendar = Calendar.getInstance();
                                today = calendar.getTime();
                                sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                todayDate = sdf.format(today);

                                String lastCourseSeed = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("CourseVisibleSeed", "");
                                if (!lastCourseSeed.equals(todayDate)) {
                                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("CourseVisibleSeed", todayDate).apply();
                                    courserefresh = true;
                                }
                            }
                            if (courserefresh) {
                                loadCourseVisibility();
                            }
                        } else {
                            // Still offline, so a new dialog is built and shown; each failed retry
                            // yields one more dialog.
                            buildNoConnectionDialog(context, url, view).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ((Activity) context).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertDialog = alert.create();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;

    }

    /**
     * Posts one local notification that opens MainActivity with the "enterFreeOnboarding" extra.
     * The title and text are picked at random from fixed string resources. onPause calls it when
     * the user leaves a shown onboarding page.
     */
    private void showLastPageNotification() {
        try {
            Log.d("enterLastPage", "notification top");
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            // The same id must be used both when creating the channel and in the builder, or the
            // notification is not shown on API 26+.
            String CHANNEL_ID = "16466"; // The id of the channel.

            Intent intent = new Intent(this, MainActivity.class);

            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the stack,
            // delivering the intent through onNewIntent, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("enterFreeOnboarding", true);

            // A fixed id means a later call replaces the earlier notification instead of adding a
            // second one.
            int notificationId = 1;

            // Request code 100 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
            // refreshes its extras. FLAG_IMMUTABLE is required for pending intents on API 31 and
            // higher.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // nextInt(3) yields 0 to 2 and nextInt(4) yields 0 to 3. Values 0 and 1 pick the
            // alternate titles, and 2 keeps the default; values 0 to 2 pick the alternate texts,
            // and 3 keeps the default. Each variant is therefore about equally likely.
            int randomTitle = new Random().nextInt(3);
            int randomText = new Random().nextInt(4);

            String titleVal = getResources().getString(R.string.enjoy_free_access) + "🔓";
            if (randomTitle == 0) {
                titleVal = getResources().getString(R.string.exclusive_free_access) + "🔓";
            } else if (randomTitle == 1) {
                titleVal = getResources().getString(R.string.free_access_for_you) + "🔓";
            }

            String textVal = getResources().getString(R.string.unlocked_free_sessions);
            if (randomText == 0) {
                textVal = getResources().getString(R.string.unlock_our_sessions);
            } else if (randomText == 1) {
                textVal = getResources().getString(R.string.enjoy_free_access_now);
            } else if (randomText == 2) {
                textVal = getResources().getString(R.string.now_freely_enjoy);
            }


            // Android O requires a Notification Channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Notification";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Creating a channel that already exists does not change its importance, so
                // calling this on every notification is harmless.
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mNotificationManager.createNotificationChannel(mChannel);
            }


            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(titleVal)
                    .setContentText(textVal)
                    .setColor(Color.RED)
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);


            mNotificationManager.notify(notificationId, mBuilder.build());
            Log.d("enterLastPage", "notification endgame");
        } catch (Exception e) {
            Log.d("enterLastPage", "notification error: " + e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Requests the three product prices through priceLoader, using product ids stored by
     * loadPremiumIds with fixed fallbacks, and saves each result through its save method. Skipped
     * entirely once "purchased" is true. Called from loadInitialPage and again after fresh product
     * ids arrive.
     */
    public void loadPrices() {
        boolean purchased = prefs.getBoolean("purchased", false);
        if (!purchased) {
            priceLoader.loadPrice(this, "lifetime", prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), price -> saveLifetimePrice(price));
            priceLoader.loadPrice(this, "monthly", prefs.getString("monthly_premiumId", "monthly_premium_ios4"), price -> saveMonthlyPrice(price));
            priceLoader.loadPrice(this, "6month", prefs.getString("six_month_premiumId", "6month_premium_ios4"), price -> saveSixMonthPrice(price));
        }

    }

    /**
     * Switches the process default locale and this context's resource configuration to the given
     * locale, but only when the language codes differ. Comparing languages means regional variants
     * of the same language cause no change. onCreate calls it before super.onCreate and
     * setContentView so that the layout and strings resolve in the chosen language.
     */
    public void applyLocale(Context context, Locale locale){
        try {

            Resources resources = context.getResources();

            Configuration configuration = resources.getConfiguration();
            Locale systemLocale = getConfigLocale(configuration);

            // A null system locale (getConfigLocale failed) skips the change instead of risking an
            // exception in the comparison.
            if (systemLocale != null && !systemLocale.equals(locale)) {
                String systemLocalLang = systemLocale.getLanguage();
                String setLocalLang = locale.getLanguage();
                if (!systemLocalLang.equals(setLocalLang)) {

                    Locale.setDefault(locale);
                    Configuration config = new Configuration(configuration);
                    // setLocale exists from API 17. Below that the copied configuration keeps its
                    // old locale and only Locale.setDefault takes effect.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        config.setLocale(locale);
                    }
                    resources.updateConfiguration(config, resources.getDisplayMetrics());

                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a text query into the page's askQuestion JavaScript function. onActivityResult uses it
     * for recognised speech, and it is public so other callers can use it too.
     */
    public void askQuestion(String query) {
        try {
            Log.d("speeachinput", "from navigate: " + query);
            Log.e("webviewurl", query);
            try {
                // Backslashes are doubled before quotes are escaped, so the query can sit inside a
                // single-quoted JavaScript string. Doing it the other way round would double the
                // backslash just added. For example, it's becomes it\'s and a\b becomes a\\b.
                query = query.replace("\\", "\\\\").replace("'", "\\'");
                final String finalQuery = query;

                // Posting runs the call on the view's UI thread, which evaluateJavascript
                // requires, whatever thread the caller is on.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.evaluateJavascript("javascript:askQuestion('" + finalQuery + "')",
                                    null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2378 is the request code startVoiceInput uses. A cancelled recognizer normally returns
        // null data, which this check skips. The first entry of EXTRA_RESULTS is taken as the
        // answer, and an empty list throws an exception that is caught.
        if (requestCode == 2378 && data != null) {
            try {
                ArrayList<String> voiceText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String vText = voiceText.get(0);
                Log.d("speeachinput", "voiceText: " + vText);
                askQuestion(vText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When an onboarding page is shown and it was not opened from a card, back marks the app as
     * opened and either asks the page to skip or shows OnboardingExitDialog. Otherwise back walks
     * the WebView history before leaving. If anything throws, the default back behaviour still
     * runs.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webClient != null && webClient.onboardingShown && !fromCard) {
                // Once "appOpened" is true, loadInitialPage's default branch sends later launches
                // to SplashScreen instead of onboarding.
                prefs.edit().putBoolean("appOpened", true).apply();
                boolean isEnglish = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en");
                try {
                    if (isEnglish) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:handleSkip('back')");
                            }
                        });

                    } else {
                        boolean equalsEmptyVal;
                        // The same "6month_trial" test as in onCreate. An empty value means the
                        // page was built on weight.html, which handles its own skip; a stored
                        // trial means the studio pages are in use, and these get the native exit
                        // dialog.
                        String val = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("6month_trial", "");
                        equalsEmptyVal = val.equals("");

                        if (equalsEmptyVal) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:handleSkip('back')");
                                }
                            });

                        } else {
                            try {
                                // The exit dialog receives the screen width in pixels, measured
                                // from the default display.
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                int width = displaymetrics.widthPixels;
                                final Dialog dialog = new OnboardingExitDialog(OnBoardingMainActivity.this, OnBoardingMainActivity.this, width);
                                dialog.create();
                                dialog.show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {


                // Outside onboarding, back first walks the WebView history and only leaves the
                // activity when there is nothing to go back to.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The locale has to be applied before super.onCreate and setContentView so that
            // resources load in the stored language. "en" is the default, and English keeps the
            // device configuration unchanged.
            String language = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(language);

            if(!language.equals("en")) {
                applyLocale(this,locale);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        try {

            // requestWindowFeature must come before setContentView, or Android throws
            // AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main_onboarding);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try {
            // Remote config for the premium-card flag is fetched at most once per day, and only
            // when online. The seed is written before the fetch starts, so a failed fetch waits
            // until the next day.
            if (isNetworkAvailable(OnBoardingMainActivity.this)) {
                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String todayDate = sdf.format(today);

                boolean update = false;
                String lastDate = prefs.getString("remoteRemoveCardSeed", "");
                if (!lastDate.equals(todayDate)) {
                    update = true;
                    prefs.edit().putString("remoteRemoveCardSeed", todayDate).apply();
                }
                if (update) {
                    loadRemovePremiumCard();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().hasExtra("link")) {
                // Only copied when the extra exists. getStringExtra can still return null, which
                // loadInitialPage checks before using deepLink.
                deepLink=getIntent().getStringExtra("link");
            }
        }catch(Exception e){
            e.printStackTrace();
        }



        try {

            Bundle params = new Bundle();
            params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(OnBoardingMainActivity.this).logEvent("onboardingActivityCalled", params);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Created before the URLs because each of them appends the parameters this helper returns.
        apiClient = new AnalyticsHelper(this, null, null);


        //loading urls first

        if (getPackageName().contains("keto")) {
            // When the package name contains the checked substring, the dated asset pages are
            // used, with an extra appname parameter. planUrl then gets pageType=plan, the saved
            // "prefsPlan" if there is one, and the "#plan" fragment, in that order.
            onboardingUrl = "file:///android_asset/onboarding/onboarding_2020.html?" + apiClient.getUrlParameters(this) + "&appname=keto.weightloss.diet.plan";
            premiumUrl = "file:///android_asset/onboarding/premium2020.html?" + apiClient.getUrlParameters(this) + "&appname=keto.weightloss.diet.plan";
            changePrefsUrl = "file:///android_asset/onboarding/changePref.html?" + apiClient.getUrlParameters(this) + "&appname=keto.weightloss.diet.plan";
            planUrl = "file:///android_asset/onboarding/weight.html?" + apiClient.getUrlParameters(this) + "&appname=keto.weightloss.diet.plan";

            planUrl = planUrl + "&pageType=plan";
            if (!prefs.getString("prefsPlan", "").equals("")) {
                planUrl = planUrl + "&prefs=";
                planUrl = planUrl + prefs.getString("prefsPlan", "");
            }
            // The fragment is added last. The dark-mode suffix added further down goes after it
            // and so ends up in the URL fragment rather than the query.
            planUrl = planUrl + "#plan";

        } else {
            // Default set for other package names. Its query layout matches the branch above,
            // without the appname parameter.
            onboardingUrl = "file:///android_asset/onboarding/onboardingstudionew.html?" + apiClient.getUrlParameters(this);
            premiumUrl = "file:///android_asset/onboarding/premiumstudionew.html?" + apiClient.getUrlParameters(this);
            changePrefsUrl = "file:///android_asset/onboarding/changePref.html?" + apiClient.getUrlParameters(this);
            planUrl = "file:///android_asset/onboarding/weight.html?" + apiClient.getUrlParameters(this) + "&pageType=plan";
            if (!prefs.getString("prefsPlan", "").equals("")) {
                planUrl = planUrl + "&prefs=" + prefs.getString("prefsPlan", "");
            }
            planUrl = planUrl + "#plan";
        }

        try {
            // Masking uiMode keeps only the night bits, so the test ignores the UI-mode type bits
            // stored in the same field.
            int nightModeFlags = getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK;

            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                premiumUrl = premiumUrl + "&android&dark";
                onboardingUrl = onboardingUrl + "&android&dark";
                changePrefsUrl = changePrefsUrl + "&android&dark";
                planUrl = planUrl + "&android&dark";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        //will check language
        try {
            // For English, all four URLs are rebuilt on weight.html and told apart by pageType and
            // fragment. This replaces everything set above, including the dark-mode suffix. An
            // example result is weight.html?<params>&pageType=premium#slide6.
            boolean isEnglish = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en");
            if (isEnglish) {
                onboardingUrl = "file:///android_asset/onboarding/weight.html?" + apiClient.getUrlParameters(this);
                premiumUrl = "file:///android_asset/onboarding/weight.html?" + apiClient.getUrlParameters(this);
                changePrefsUrl = "file:///android_asset/onboarding/weight.html?" + apiClient.getUrlParameters(this);
                planUrl = "file:///android_asset/onboarding/weight.html?" + apiClient.getUrlParameters(this);


                onboardingUrl = onboardingUrl + "&pageType=onboarding";
                premiumUrl = premiumUrl + "&pageType=premium";
                premiumUrl = premiumUrl + "#slide6";
                changePrefsUrl = changePrefsUrl + "&pageType=change";


                if (!prefs.getString("prefsPlan", "").equals("")) {
                    changePrefsUrl = changePrefsUrl + "&prefs=";
                    changePrefsUrl = changePrefsUrl + prefs.getString("prefsPlan", "");
                }
                changePrefsUrl = changePrefsUrl + "#change";


                planUrl = planUrl + "&pageType=plan";
                if (!prefs.getString("prefsPlan", "").equals("")) {
                    planUrl = planUrl + "&prefs=";
                    planUrl = planUrl + prefs.getString("prefsPlan", "");
                }
                planUrl = planUrl + "#plan";

            } else {
                // For other languages, an empty "6month_trial" chooses weight.html pages, and a
                // stored trial chooses the studio pages. changePrefsUrl and planUrl keep the
                // values built above.
                boolean equalsEmptyVal;
                String val = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("6month_trial", "");
                equalsEmptyVal = val.equals("");

                if (equalsEmptyVal) {
                    onboardingUrl = "file:///android_asset/onboarding/weight.html?" + apiClient.getUrlParameters(this);
                    onboardingUrl = onboardingUrl + "&pageType=onboarding";

                    premiumUrl = "file:///android_asset/onboarding/weight.html?" + apiClient.getUrlParameters(this);
                    premiumUrl = premiumUrl + "&pageType=premium";
                    premiumUrl = premiumUrl + "#slide6";
                } else {
                    onboardingUrl = "file:///android_asset/onboarding/onboardingstudionew.html?" + apiClient.getUrlParameters(this);
                    premiumUrl = "file:///android_asset/onboarding/premiumstudionew.html?" + apiClient.getUrlParameters(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "fromNotEnter" extra opens onboarding at the slide3 anchor. None of the
        // onboardingUrl variants built above carries a fragment, so this becomes the only one.
        if (getIntent().getBooleanExtra("fromNotEnter", false)) {
            onboardingUrl = onboardingUrl + "#slide3";
        }


        try {
            iapValues = new HashMap<>();
            // Product ids are fetched when none are cached yet, and otherwise at most once per
            // day. The seed date is stored before the request, and a failed request leaves
            // "premiumidJson" empty, so the next launch fetches again.
            if (prefs.getString("premiumidJson", "").equals("")) {
                loadPremiumIds("https://premium.example/api/grid.php?page=isLang&type=isLang&versionCode=" + AnalyticsHelper.versionCode + apiClient.getUrlParameters(this) + "&account=rstream");
            } else {
                try {
                    Calendar calendar = Calendar.getInstance();
                    Date today = calendar.getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String todayDate = sdf.format(today);
                    boolean update = false;

                    String lastDate = prefs.getString("PremiumIdSeed", "");
                    if (!lastDate.equals(todayDate)) {
                        update = true;
                        prefs.edit().putString("PremiumIdSeed", todayDate).apply();

                    }
                    if (update) {
                        loadPremiumIds("https://premium.example/api/grid.php?page=isLang&type=isLang&versionCode=" + AnalyticsHelper.versionCode + apiClient.getUrlParameters(this) + "&account=rstream");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.d("thepremiumval", "here error " + e.getMessage());
            e.printStackTrace();

        }


        try {
            try {
                // Starts the language list request. The result lands in prefs asynchronously and
                // is not awaited here.
                loadAppLanguages();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // "notLangLoaded" defaults to true and is only switched to false by loadInitialPage
            // just before it opens LanguageActivity. PremiumPurchaser is therefore built on
            // launches after the language screen.
            if (!prefs.getBoolean("notLangLoaded", true)) {
                priceLoader = new PremiumPurchaser(this, this);
            }
            webView = findViewById(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            // The asset pages rely on JavaScript and DOM storage, and the native code calls page
            // functions such as setIAPValues and handleSkip.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            try {

                // The "enterLastPage" flag makes the NotEnterPremium worker get enqueued at most
                // once for as long as the preference is kept. It runs about an hour later, with no
                // constraints, under the "notEnterLastPage" tag.
                boolean reminderScheduled = prefs.getBoolean("enterLastPage", false);
                if (reminderScheduled == false) {
                    WorkRequest notWorker = new OneTimeWorkRequest.Builder(NotEnterPremium.class).setInitialDelay(1L, TimeUnit.HOURS).setConstraints(Constraints.NONE)
                            .addTag("notEnterLastPage").build();
                    WorkManager.getInstance(this).enqueue(notWorker);
                    prefs.edit().putBoolean("enterLastPage", true).apply();
                    Log.d("enterLastPage", "notification done");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                prefs.getBoolean("onboardingskip", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean fromCardView = false;
            try {
                // The premium-category path skips loadInitialPage. It opens the URL from the
                // "premiumCategory" extra, with the helper parameters, "&data=1" removed and a
                // fixed versioncode added, and installs a web client with no deep link. No price
                // requests run on this path.
                fromCardView = getIntent().getBooleanExtra("frompremiumcategory", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fromCardView) {
                String url = getIntent().getStringExtra("premiumCategory") + apiClient.getUrlParameters(this);
                Log.d("itcamehere", " url = " + url);
                url = url.replace("&data=1", "");
                url = url + "&versioncode=255";
                Log.d("itcamehere", " url = " + url);
                openPageIfOnline(webView, url, this);
                webClient = new OnboardingWebClient(this, this, prefs,"");
                webView.setWebViewClient(webClient);
            } else {
                loadInitialPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fetches the category list from the homeurl string resource. loadRandomCategory caches it
        // and stores one random category name.
        String serverRoot = getString(R.string.homeurl);
        String serverUrl = serverRoot;
        serverUrl = serverUrl + "?versionCode=" + AnalyticsHelper.versionCode + apiClient.getUrlParameters(this);
        try {
            loadRandomCategory(serverUrl, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isNetworkAvailable(this)) {
            // Other categories load when none are stored, or once per day. Groupings load only
            // while nothing is stored, so after the first success they are never refreshed here.
            boolean otherCategoriesLoaded = prefs.getString("OtherCategories", "").equals("") ? false : true;
            boolean load = false;
            if (!otherCategoriesLoaded) {
                load = true;
            } else {
                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String todayDate = formatter.format(today);

                String lastCatSeed = prefs.getString("otherCatSeed", "");
                if (!lastCatSeed.equals(todayDate)) {
                    load = true;
                    prefs.edit().putString("otherCatSeed", todayDate).apply();
                }
            }
            if (load) {
                loadOtherCategories();
            }
            if (prefs.getString("groupingDatas", "").equals("")) {
                loadGroupings();
            }
        }

        if (isNetworkAvailable(this)) {
            // Festival data follows the same rule: load when nothing is stored, otherwise at most
            // once per calendar day, tracked in "FestivalSeed".
            boolean festivalValueLoaded = prefs.getString("festivalDatas", "").equals("") ? false : true;
            boolean load = false;
            if (!festivalValueLoaded) {
                load = true;
            } else {
                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String todayDate = formatter.format(today);

                String lastCatSeed = prefs.getString("FestivalSeed", "");
                if (!lastCatSeed.equals(todayDate)) {
                    load = true;
                    prefs.edit().putString("FestivalSeed", todayDate).apply();
                }
            }
            if (load) {
                loadFestivalData();
            }
        }
        try {
            if (isNetworkAvailable(this)) {
                boolean load = false;
                // Home stories use the same rule, tracked with the "StoriesSeed" date;
                // loadKetoStories writes only when the content changed.
                String valueExists = prefs.getString("ketoHomeStories", "");
                boolean valueLoaded = (valueExists.equals("")) ? false : true;
                if (!valueLoaded) {
                    load = true;
                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date today = calendar.getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String todayDate = formatter.format(today);

                    String lastCatSeed = prefs.getString("StoriesSeed", "");
                    if (!lastCatSeed.equals(todayDate)) {
                        load = true;
                        prefs.edit().putString("StoriesSeed", todayDate).apply();
                    }
                }
                if (load) {

                    String url = "https://content.example/story-console/get-stories-api.php?page=home&type=home";
                    loadKetoStories(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving a shown onboarding page, unless it was opened from a card or "showDismissNotify" is
     * false, posts the reminder notification at once. It also schedules a one-hour worker:
     * EnterPremiumIntro when remote config set "fromEnterPremium" to "Intro", EnterPremiumHome
     * otherwise. Plain enqueue is used, so each qualifying pause adds another request.
     */
    @Override
    protected void onPause() {
        try {
            if (webClient != null && webClient.onboardingShown && !fromCard && prefs.getBoolean("showDismissNotify", true)) {
                showLastPageNotification();
                boolean intro = prefs.getString("fromEnterPremium", "").equals("Intro");
                WorkRequest notBuyWorker = ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(intro ? EnterPremiumIntro.class : EnterPremiumHome.class).setInitialDelay(1L, TimeUnit.HOURS).setConstraints(Constraints.NONE)
                        .addTag(intro ? "NotBuyLastPageIntro" : "NotBuyLastPageHome")).build();
                WorkManager.getInstance(this).enqueue(notBuyWorker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Re-arms the pause reminder whenever an onboarding page is showing. If webClient is
            // still null, the exception is caught and nothing is written.
            if (webClient.onboardingShown) {
                prefs.edit().putBoolean("showDismissNotify", true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Launches the system speech recognizer: free-form model, default locale, a 10000 ms silence
     * length, and a prompt that falls back to the speak_now string when the given prompt is empty.
     * Results come back to onActivityResult under request code 2378. When no recognizer activity
     * exists, startActivityForResult throws and a short toast is shown instead.
     */
    public void startVoiceInput(String prompt) {
        Intent intent;
        try {
            intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10000);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt.equals("") ? getString(R.string.speak_now) : prompt);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            startActivityForResult(intent, 2378);
        } catch (Exception e) {
            try {
                Toast.makeText(this, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * The common way pages are opened. When online it loads the URL and then starts the daily
     * remote-config refresh and the course-visibility refresh, the same steps as the no-connection
     * Retry button. When offline it shows the no-connection dialog for this URL and view.
     */
    public void openPageIfOnline(final WebView view, final String url, final Context context) {
        try {
            if (isNetworkAvailable(context)) {
                // The page load starts first. Both refreshes that follow run asynchronously and
                // only update prefs for later use.
                view.loadUrl(url);

                Calendar calendar = Calendar.getInstance();
                Date today = calendar.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String todayDate = sdf.format(today);
                String lastDate = prefs.getString("remoteAssistantSeed", "");
                if (!lastDate.equals(todayDate)) {
                    prefs.edit().putString("remoteAssistantSeed", todayDate).apply();
                    try {

                        //updating firebase app content
                        remoteConfig = FirebaseRemoteConfig.getInstance();
                        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
                        remoteConfig.setConfigSettingsAsync(configSettings);
                        remoteConfig.fetchAndActivate().addOnCompleteListener(OnBoardingMainActivity.this, new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> task) {
                                if (task.isSuccessful()) {

                                    //setting fromEnterPremium
                                    try {
                                        prefs.edit().putString("fromEnterPremium", remoteConfig.getString("fromEnterPremium")).apply();
                                    } catch (Exception e) {
                                        Log.d("remoteCon", "Config params error: " + e.getMessage());
                                        e.printStackTrace();
                                    }

                                    //setting assistantUrl
                                    try {
                                        Log.d("remoteCon", "Config assistantUrl: " + remoteConfig.getString("AssistantUrl"));
                                        prefs.edit().putString("assistantUrl", remoteConfig.getString("AssistantUrl")).apply();
                                    } catch (Exception e) {
                                        Log.d("remoteCon", "Config params error: " + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Course visibility reloads when nothing is stored or when "CourseVisibleSeed"
                // holds a date other than today; loadCourseVisibility then overwrites
                // "courseVisibility".
                boolean courserefresh = false;
                String courseVisibleFile = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("courseVisibility", "");
                if (courseVisibleFile.equals("")) {
                    courserefresh = true;
                } else {
                    calendar = Calendar.getInstance();
                    today = calendar.getTime();
                    sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    todayDate = sdf.format(today);

                    String lastCourseSeed = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("CourseVisibleSeed", "");
                    if (!lastCourseSeed.equals(todayDate)) {
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("CourseVisibleSeed", todayDate).apply();
                        courserefresh = true;
                    }
                }
                if (courserefresh) {
                    loadCourseVisibility();
                }

            } else {
                buildNoConnectionDialog(context, url, view).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the first page or the next activity. It checks the "fromCardView" or "changePrefs"
     * string extra against known values first, then the recipe boolean extras, and otherwise uses
     * purchase and first-run flags. Afterwards, unless the user has purchased or the assistant
     * branch ran, it requests four prices and pushes them into the page. It always ends by
     * installing the web client.
     */
    public void loadInitialPage() {
        Log.d("isanythingown", "success" + prefs.getBoolean("purchased", false) + " " + prefs.getBoolean("monthlySubscribed", false) + " " + prefs.getBoolean("sixMonthSubscribed", false));

        // price loading below is skipped only for the assistant page
        boolean cardCalled = true;
        String type;


        Intent passedItent = getIntent();
        // The "fromCardView" extra takes precedence. Only when it is absent is "changePrefs" read
        // into the same variable, and every later comparison trims it first.
        type = passedItent.getStringExtra("fromCardView");
        Log.d("ewafewaf", "" + type);
        if (type == null) {
            type = passedItent.getStringExtra("changePrefs");
        }
        // Card entries open the premiumUrl built in onCreate and set fromCard. That flag disables
        // the onboarding back handling and the pause reminder.
        if (type != null && (type.trim().equals("fromCardView") || type.trim().equals("fromCardRibson"))) {
            String url = premiumUrl;
            try {
                Log.d("ewafewaf", "" + url);
                openPageIfOnline(webView, url, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fromCard = true;
            try {
                Bundle params = new Bundle();
                params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(OnBoardingMainActivity.this).logEvent("onboardingPremiumPageDirectly", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type != null && type.trim().startsWith("http://links.example/openurl2/")) {
            try {
                // Everything after the first "/openurl2/" marker is opened as the page URL. For
                // "P/openurl2/Q", urls[1] is Q. With a second marker, as in
                // "P/openurl2/Q/openurl2/R", only Q is used.
                String[] urls = type.split("/openurl2/");
                if (urls != null && urls.length > 1) {
                    openPageIfOnline(webView, urls[1], OnBoardingMainActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type != null && type.trim().equals("fromRemyAssistant")) {
            // The assistant page is the one route that skips the price requests below. fromCard
            // stays false, so back and pause still follow the onboarding rules when the client
            // reports onboardingShown.
            cardCalled = false;

            try {
                // The URL comes from the remote-config value saved in "assistantUrl", or a
                // built-in default. Then come the query string, the stored bot name,
                // "&assesment=1" until "assistantOpened" becomes true, and the saved prefs plan if
                // there is one.
                premiumUrl = prefs.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/index2.html");

                premiumUrl = premiumUrl + apiClient.getQueryString(OnBoardingMainActivity.this);
                premiumUrl = premiumUrl + "&botName=" + prefs.getString("botName", "");
                if (!prefs.getBoolean("assistantOpened", false)) {
                    premiumUrl = premiumUrl + "&assesment=1";
                }
                if (!prefs.getString("prefsPlan", "").equals("")) {
                    premiumUrl = premiumUrl + "&prefs=";
                    premiumUrl = premiumUrl + prefs.getString("prefsPlan", "");
                }
                Log.d("ewafewaf", "" + premiumUrl);
                openPageIfOnline(webView, premiumUrl, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type != null && type.trim().equals("fromCardNotifyPremium")) {
            try {
                // The notification entry uses its own premium page and logs its own analytics
                // event. Like the other card entries, it sets fromCard.
                premiumUrl = "file:///android_asset/onboarding/premium_notification.html?" + apiClient.getUrlParameters(OnBoardingMainActivity.this);

                Log.d("ewafewaf", "" + premiumUrl);
                openPageIfOnline(webView, premiumUrl, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fromCard = true;
            try {
                Bundle params = new Bundle();
                params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(OnBoardingMainActivity.this).logEvent("premium_notification_page_open", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type != null && type.trim().equals("fromCardClassic")) {
            try {
                // The classic premium page, marked as a card entry like the others.
                premiumUrl = "file:///android_asset/onboarding/premiumclassic.html?" + apiClient.getUrlParameters(OnBoardingMainActivity.this);

                Log.d("ewafewaf", "" + premiumUrl);
                openPageIfOnline(webView, premiumUrl, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fromCard = true;
            try {
                Bundle params = new Bundle();
                params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(OnBoardingMainActivity.this).logEvent("premiumclassicOpen", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type != null && type.trim().equals("fromCardLifetime")) {
            try {
                // The lifetime entry reopens the studio premium page. Note that onCreate may have
                // set premiumUrl to weight.html before this replaces it.
                premiumUrl = "file:///android_asset/onboarding/premiumstudionew.html?" + apiClient.getUrlParameters(OnBoardingMainActivity.this);

                Log.d("ewafewaf", "" + premiumUrl);
                openPageIfOnline(webView, premiumUrl, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fromCard = true;
            try {
                Bundle params = new Bundle();
                params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(OnBoardingMainActivity.this).logEvent("onboardingPremiumPageDirectly", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type != null && type.trim().equals("changePrefs")) {
            try {
                // Unlike the card entries, this leaves fromCard false, so back handling depends
                // only on the web client's onboardingShown flag.
                openPageIfOnline(webView, changePrefsUrl, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Bundle params = new Bundle();
                params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(OnBoardingMainActivity.this).logEvent("onboardingChangePrefPageDirectly", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type != null && type.trim().equals("myplan")) {
            try {
                openPageIfOnline(webView, planUrl, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Bundle bundle = new Bundle();
                // This event records the device's current default language, which can differ from
                // the stored "languageset" value.
                bundle.putString("language", Locale.getDefault().getLanguage());
                FirebaseAnalytics.getInstance(OnBoardingMainActivity.this).logEvent("OnboardingMyplan", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (passedItent.getBooleanExtra("fromRecipe", false) == true) {
            try {
                // The "recipe_code" extra is used directly as the URL here; nothing is opened when
                // it is missing.
                String url = passedItent.getStringExtra("recipe_code");
                Log.d("planselected", "url is " + url);
                if (url != null) {
                    openPageIfOnline(webView, url, OnBoardingMainActivity.this);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (passedItent.getBooleanExtra("fromBabyLedRecipe", false) == true) {
            try {
                String recipeCode = passedItent.getStringExtra("recipe_code");
                // Builds the recipe detail URL from the code and fixed flags. "&datanew=1" is
                // added only when the "ItemPremium" extra is explicitly false; it defaults to
                // true.
                String url = "file:///android_asset/onboarding/recipeDetail.html?" + apiClient.getUrlParameters(OnBoardingMainActivity.this);
                url += "&code=" + recipeCode;

                url = url + "&nopremium";
                url += "&appname=baby.led.weaning.cookbook_ingredients";

                if (!passedItent.getBooleanExtra("ItemPremium", true)) {
                    url += "&datanew=1";
                }
                Log.d("planselected", "url is " + url);

                openPageIfOnline(webView, url, OnBoardingMainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("appisopenedbbb", prefs.getBoolean("appOpened", false) + " running " + prefs.getBoolean("purchased", false));
            Log.d("appisopenedbbb", prefs.getBoolean("monthlySubscribed", false) + " running " + prefs.getBoolean("sixMonthSubscribed", false));

            // First run (not purchased, not yet opened). On the very first pass "notLangLoaded" is
            // still true, so it is switched to false and LanguageActivity is opened, and this
            // activity finishes. Later passes load the onboarding page and log the
            // onboardingLoaded event.
            if (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("appOpened", false)) {
                Log.d("appisopened", prefs.getBoolean("appOpened", false) + " here");
                if (prefs.getBoolean("notLangLoaded", true)) {
                    prefs.edit().putBoolean("notLangLoaded", false).apply();
                    Intent intent = new Intent(this, LanguageActivity.class);
                    intent.putExtra("fromOnBoarding", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    String url = onboardingUrl;
                    openPageIfOnline(webView, url, OnBoardingMainActivity.this);
                    try {
                        Bundle params = new Bundle();
                        params.putString("language", getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(OnBoardingMainActivity.this).logEvent("onboardingLoaded", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    // Returning or paying users refresh the three product prices through Play
                    // Billing directly. The results overwrite the same prefs keys loadPrices
                    // writes, in a different text layout.
                    fetchSkuPrices(prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), "lifetime");
                    fetchSkuPrices(prefs.getString("monthly_premiumId", "monthly_premium_ios4"), "monthly");
                    fetchSkuPrices(prefs.getString("six_month_premiumId", "6month_premium_ios4"), "6month");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadPrices();
                try {

                    // "premiumapp" becomes true when any of the three purchase flags is set, and
                    // false otherwise.
                    boolean isPrem = prefs.getBoolean("purchased", false);
                    if (!isPrem) {
                        isPrem = prefs.getBoolean("monthlySubscribed", false);
                        if (!isPrem) {
                            isPrem = prefs.getBoolean("sixMonthSubscribed", false);
                        }
                    }
                    if (isPrem) {
                        prefs.edit().putBoolean("premiumapp", true).apply();
                    } else {
                        prefs.edit().putBoolean("premiumapp", false).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Log.d("appisopenedbbb", "premiumapp : " + prefs.getBoolean("premiumapp", false));

                Intent myIntent = new Intent(this, SplashScreen.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    // The deep link is passed on only when it holds text, so SplashScreen sees no
                    // "link" extra for the empty default.
                    if(deepLink!=null&&!deepLink.isEmpty()) {
                        myIntent.putExtra("link", deepLink);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                this.startActivity(myIntent);
                finish();
            }
            Log.d("itsheretogo", "hahayes third, ");
        }

        Log.d("firebasemessagecome", prefs.getBoolean("notification", true) ? "running" : "walking");
        // Runs after every branch above, including those that already called finish(), unless the
        // user has purchased or the assistant branch cleared cardCalled. Each callback stores its
        // result and, where it updates the page, posts the setIAPValues call to the WebView.
        if (!prefs.getBoolean("purchased", false) && cardCalled) {
            priceLoader.loadPrice(OnBoardingMainActivity.this, "sixmonthIntro", prefs.getString("six_month_premiumId_intro", "6month_premium_introductory"), new PremiumPurchaser.PriceCallback() {
                @Override
                public void onPrice(String price) {

                    try {
                        // The intro price text splits on ":". For "A:B", A goes to
                        // "actualmonthprice" and B to "actualIntroprice"; without a colon only the
                        // first key is written.
                        String[] priceVal = price.split(":");
                        try {
                            if (priceVal[0] != null) {
                                prefs.edit().putString("actualmonthprice", priceVal[0]).apply();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (priceVal.length > 1 && priceVal[1] != null) {
                                prefs.edit().putString("actualIntroprice", priceVal[1]).apply();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Log.d("enterintroPage", "error: " + e.getMessage());
                        e.printStackTrace();
                    }


                }
            });
            priceLoader.loadPrice(OnBoardingMainActivity.this, "lifetime", prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), new PremiumPurchaser.PriceCallback() {
                @Override
                public void onPrice(String price) {
                    try {
                        prefs.edit().putString("lifetime", price).apply();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }


                    // After the lifetime price is saved, it is recorded in iapValues and then
                    // passed to the page as the quoted second argument of setIAPValues.
                    iapValues.put("lifetime", price);

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:setIAPValues('lifetime','" + price + "')");
                        }
                    });


                    Log.d("pricewhensending", "lifetime : " + price);
                }
            });
            priceLoader.loadPrice(OnBoardingMainActivity.this, "monthly", prefs.getString("monthly_premiumId", "monthly_premium_ios4"), new PremiumPurchaser.PriceCallback() {
                @Override
                public void onPrice(String monthly) {
                    try {

                        // Same "c;c" split as saveMonthlyPrice. The saved parts are then also sent
                        // to the page inside one posted runnable.
                        String[] monthlyAttrs = monthly.split("c;c");
                        try {
                            if (monthlyAttrs[0] != null) {
                                prefs.edit().putString("monthly", monthlyAttrs[0]).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (monthlyAttrs[1] != null) {
                                prefs.edit().putString("monthly_period", monthlyAttrs[1]).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (monthlyAttrs[0] != null) {
                                        // The price part is split again on "b;b". The first piece
                                        // is passed quoted and the second is inserted bare, so it
                                        // must already be a valid JavaScript literal. "Pb;bN"
                                        // produces setIAPValues('monthly','P',N). Without the
                                        // inner separator, priceAttrs[1] throws, and only the
                                        // period call below runs.
                                        String[] priceAttrs = monthlyAttrs[0].split("b;b");
                                        webView.loadUrl("javascript:setIAPValues('monthly','" + priceAttrs[0] + "'," + priceAttrs[1] + ")");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (monthlyAttrs[1] != null) {
                                        webView.loadUrl("javascript:setIAPValues('monthly_period','" + monthlyAttrs[1] + "')");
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
            });
            priceLoader.loadPrice(OnBoardingMainActivity.this, "6month", prefs.getString("six_month_premiumId", "6month_premium_ios4"), new PremiumPurchaser.PriceCallback() {
                @Override
                public void onPrice(String sixMonth) {
                    // Same three-part handling as saveSixMonthPrice, followed by three
                    // setIAPValues calls for price, period and trial. Each call is guarded on its
                    // own, so a missing part only drops that call.
                    String[] sixMonthAttrs = sixMonth.split("c;c");
                    try {
                        if (sixMonthAttrs[0] != null) {
                            prefs.edit().putString("6month", sixMonthAttrs[0]).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (sixMonthAttrs[1] != null) {
                            prefs.edit().putString("6month_period", sixMonthAttrs[1]).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (sixMonthAttrs[2] != null) {
                            prefs.edit().putString("6month_trial", sixMonthAttrs[2]).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (sixMonthAttrs[0] != null) {
                                    String[] priceAttrs = sixMonthAttrs[0].split("b;b");
                                    webView.loadUrl("javascript:setIAPValues('6month','" + priceAttrs[0] + "'," + priceAttrs[1] + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                if (sixMonthAttrs[1] != null) {
                                    webView.loadUrl("javascript:setIAPValues('6month_period','" + sixMonthAttrs[1] + "')");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (sixMonthAttrs[2] != null) {
                                    webView.loadUrl("javascript:setIAPValues('6month_trial','" + sixMonthAttrs[2] + "')");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            });
        }
        // Installed last, after this method may already have started a page load. It passes an
        // empty string when deepLink is null.
        webClient = deepLink!=null?new OnboardingWebClient(this, OnBoardingMainActivity.this, prefs,deepLink):new OnboardingWebClient(this, OnBoardingMainActivity.this, prefs,"");
        webView.setWebViewClient(webClient);

    }

    /**
     * Queries one product through a fresh BillingClient. Type "inapp" is used for "lifetime" and
     * "subs" otherwise. Response code 0 is the library's OK. Results are written to prefs:
     * lifetime as "price||originalPrice", monthly as price plus period, and six-month as price,
     * period and free-trial period.
     */
    public void fetchSkuPrices(String skuId, String type) {
        try {
            BillingClient billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        // A one-element array lets the anonymous listener assign the price while
                        // the captured variable stays effectively final.
                        String[] price = {""};
                        if (billingClient.isReady()) {
                            Log.d("billingclient", "ready");
                            List<String> skuList = new ArrayList<>();
                            skuList.add(skuId);
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            if (type != null && type.trim().equals("lifetime")) {
                                params.setSkusList(skuList).setType("inapp");
                            } else {
                                params.setSkusList(skuList).setType("subs");
                            }
                            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                                    if (result.getResponseCode() == 0 && skuDetailsList != null) {
                                        for (SkuDetails details : skuDetailsList) {
                                            details.getSku();
                                            price[0] = details.getPrice();
                                            if (type != null && type.trim().equals("lifetime")) {
                                                prefs.edit().putString("lifetime", price[0] + "||" + details.getOriginalPrice()).apply();
                                            } else if (type != null && type.trim().equals("monthly")) {
                                                try {
                                                    prefs.edit().putString("monthly", price[0]).apply();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    prefs.edit().putString("monthly_period", details.getSubscriptionPeriod()).apply();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (type != null && type.trim().equals("6month")) {
                                                try {
                                                    prefs.edit().putString("6month", price[0]).apply();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    prefs.edit().putString("6month_period", details.getSubscriptionPeriod()).apply();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // This is the "6month_trial" key that onCreate and
                                                    // onBackPressed test for emptiness to pick pages and
                                                    // exit behaviour.
                                                    prefs.edit().putString("6month_trial", details.getFreeTrialPeriod()).apply();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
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
    }

    /**
     * Downloads product-id configuration. On success it stores the raw JSON, the onboarding-skip
     * and introductory flags, the bot name, regular and introductory product ids, and supported
     * course languages, and finally calls loadPrices so prices use the new ids. A failed request
     * changes nothing.
     */
    public void loadPremiumIds(String url) {
        try {

            Log.d("premiumidVals", "1 val is: " + url);
            apiClient.getHttpClient().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] hdrs, byte[] body, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] hdrs, byte[] response) {
                    try {
                        String respStr = new String(response);
                        Log.d("premiumidUrl", "values: " + respStr);
                        JSONObject jsonobject = new JSONObject(respStr);

                        // A missing "premiumIds" object throws here, before anything is stored, so
                        // "premiumidJson" stays empty and onCreate requests again on the next
                        // launch.
                        JSONObject premiumIds = jsonobject.getJSONObject("premiumIds");


                        try {

                            if (!respStr.equals("")) {
                                prefs.edit().putString("premiumidJson", respStr).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // A missing key makes getString throw JSONException, which is caught,
                            // so the flag keeps its previous value.
                            if (jsonobject.getString("onboarding").equals("true")) {
                                prefs.edit().putBoolean("onboardingskip", true).apply();
                            } else {
                                prefs.edit().putBoolean("onboardingskip", false).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            if (jsonobject.has("botName")) {
                                String botName = jsonobject.getString("botName");
                                prefs.edit().putString("botName", botName).apply();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The key is read exactly as spelled here, and only the text "true"
                            // turns the flag on.
                            if (jsonobject.getString("indtroductory").equals("true")) {
                                prefs.edit().putBoolean("introductoryshow", true).apply();
                            } else {
                                prefs.edit().putBoolean("introductoryshow", false).apply();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            prefs.edit().putString("six_month_premiumId", premiumIds.getString("sixMonth")).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            prefs.edit().putString("monthly_premiumId", premiumIds.getString("monthly")).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            prefs.edit().putString("lifeTime_premiumId", premiumIds.getString("lifetime")).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Introductory ids live in their own object. If it is missing, all
                            // three intro keys keep their old values and the outer handler
                            // continues.
                            JSONObject premiumIdsIntroductory = jsonobject.getJSONObject("premiumIdsIntroductory");

                            try {
                                prefs.edit().putString("six_month_premiumId_intro", premiumIdsIntroductory.getString("sixMonth")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                prefs.edit().putString("monthly_premiumId_intro", premiumIdsIntroductory.getString("monthly")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                prefs.edit().putString("lifeTime_premiumId_intro", premiumIdsIntroductory.getString("lifetime")).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (jsonobject.has("coursesSupported")) {
                                Log.d("premiumidVals", "coursesSupported " + jsonobject.getJSONArray("coursesSupported"));
                                prefs.edit().putString("courseLangs", jsonobject.getJSONArray("coursesSupported").toString()).apply();
                                // For the four listed package names, the language list comes from
                                // this response rather than from loadAppLanguages, which skips
                                // those packages.
                                if (getPackageName().equals("academy.learn.piano") || getPackageName().equals("learn.crafts.diy.arts") || getPackageName().equals("meditate.sleep.relax.app") || getPackageName().equals("animedrawing.tutorial.stepbystep")) {

                                    String langJsonArray = jsonobject.toString();
                                    if (langJsonArray.contains("coursesSupported")) {
                                        Log.d("premiumidVals", "langJsonArray: " + langJsonArray);

                                        // This is a text replace over the whole JSON, so every
                                        // occurrence of the substring is renamed.
                                        // {"coursesSupported":["en","fr"]} becomes
                                        // {"languages":["en","fr"]}, the shape stored in
                                        // "appLanguages".
                                        langJsonArray = langJsonArray.replace("coursesSupported", "languages");

                                        prefs.edit().putString("appLanguages", langJsonArray).apply();

                                        // "multiplelanguages" is only ever set to true here; a
                                        // single-language response leaves an earlier true value in
                                        // place.
                                        if (jsonobject.getJSONArray("coursesSupported").length() > 1) {
                                            prefs.edit().putBoolean("multiplelanguages", true).apply();
                                        }
                                        Log.d("premiumidVals", "6 multiplelanguages: " + prefs.getBoolean("multiplelanguages", false));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called last so the price requests use the product ids just stored;
                        // loadPrices itself still skips users who have purchased.
                        loadPrices();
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
     * Stores the stories response under "ketoHomeStories", writing only when the text differs from
     * what is stored. Failures are ignored, and onCreate's daily seed decides when to try again.
     */
    void loadKetoStories(String url) {

        try {
            Log.d("thepremiumval", "success here: " + url);
            apiClient.getHttpClient().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] hdrs, byte[] body, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] hdrs, byte[] response) {
                    try {
                        String respStr = new String(response);
                        if (!prefs.getString("ketoHomeStories", "").equals(respStr)) {
                            prefs.edit().putString("ketoHomeStories", respStr).apply();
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
     * Downloads the category array. Once it parses as JSON, the raw text is cached under "main",
     * and one category name chosen at random is saved as "randomCategory". The second parameter is
     * not read.
     */
    void loadRandomCategory(String url, final Boolean isStundleeDisplay) {

        try {
            apiClient.getHttpClient().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] hdrs, byte[] body, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] hdrs, byte[] response) {
                    try {
                        String respStr = new String(response);
                        JSONArray categories = new JSONArray(respStr);
                        apiClient.cache.saveJson(respStr,"main");
                        try {
                            int catLength = categories.length();
                            // nextInt(length) gives an index from 0 to length-1; for five
                            // categories, 0 to 4. An empty array makes nextInt(0) throw, the
                            // fallback to index 0 throws as well, and the outer catch leaves
                            // "randomCategory" unchanged.
                            int randomCatIndex = new Random().nextInt(catLength);
                            prefs.edit().putString("randomCategory", categories.getJSONObject(randomCatIndex).getString("category")).apply();
                        }catch(Exception e){
                            prefs.edit().putString("randomCategory", categories.getJSONObject(0).getString("category")).apply();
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
     * Fetches the app's language list. Except for the four listed package names, it stores the raw
     * response under "appLanguages" before parsing, then sets "multiplelanguages" when the
     * "languages" array has more than one entry.
     */
    void loadAppLanguages() {
        try {
            String url = getString(R.string.language_url) + getPackageName() + apiClient.getUrlParameters(this);
            Log.d("premiumidVals", "2 val is: " + url);
            apiClient.getHttpClient().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] hdrs, byte[] body, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] hdrs, byte[] response) {
                    try {
                        String respStr = new String(response);
                        if (!getPackageName().equals("academy.learn.piano") && !getPackageName().equals("learn.crafts.diy.arts") && !getPackageName().equals("meditate.sleep.relax.app") && !getPackageName().equals("animedrawing.tutorial.stepbystep")) {
                            prefs.edit().putString("appLanguages", respStr).apply();
                            JSONObject jsonobject = new JSONObject(respStr);

                            JSONArray langArray = jsonobject.getJSONArray("languages");
                            int size = langArray.length();
                            if (size > 1) {
                                prefs.edit().putBoolean("multiplelanguages", true).apply();
                            }
                        }

                    } catch (Exception e) {
                        Log.d("premiumidVals", "4 error is: " + e.getMessage());

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the sub-section response as received under "OtherCategories". A non-empty value is
     * what onCreate checks before switching to its daily refresh.
     */
    public void loadOtherCategories() {
        try {

            String url = "https://content.example/sub-section-console/get-sub-sections-api.php?appname=com.ixnonor.crafts" + apiClient.getUrlParameters(this);
            apiClient.getHttpClient().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] hdrs, byte[] body, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] hdrs, byte[] response) {
                    try {
                        String respStr = new String(response);
                        prefs.edit().putString("OtherCategories", respStr).apply();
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
     * Stores the grouping response under "groupingDatas". onCreate requests it only while that
     * value is empty.
     */
    public void loadGroupings() {
        try {

            String url = "https://api.example/apps-grouping-console/get-apps-api.php" + apiClient.getQueryString(this);
            apiClient.getHttpClient().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] hdrs, byte[] body, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] hdrs, byte[] response) {
                    prefs.edit().putString("groupingDatas", new String(response)).apply();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the festival response trimmed under "festivalDatas"; failures are ignored.
     */
    public void loadFestivalData() {
        try {

            String url = "https://content.example/festival-api.php" + apiClient.getQueryString(this);
            Log.e("jsonfestival", "json from server " + url);

            apiClient.getHttpClient().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] hdrs, byte[] body, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] hdrs, byte[] response) {
                    try {
                        String respStr = new String(response);
                        prefs.edit().putString("festivalDatas", respStr.trim()).apply();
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
     * Stores the app list response under "courseVisibility". Once that value is non-empty,
     * openPageIfOnline and the Retry button refresh it only when the day changes.
     */
    public void loadCourseVisibility() {

        try {

            String url = "https://content.example/app-console/get-learn-series-apps-list-api.php?appname=list" + apiClient.getUrlParameters(OnBoardingMainActivity.this);

            url += "&appname=list";


            apiClient.getHttpClient().get(OnBoardingMainActivity.this, url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] hdrs, byte[] body, Throwable error) {

                }

                @Override
                public void onSuccess(int statusCode, Header[] hdrs, byte[] response) {
                    try {
                        String respStr = new String(response);
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("courseVisibility", respStr).apply();


                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });


        } catch (
                Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fetches remote config and saves the "removePremiumCard" boolean and "assistantUrl". If
     * reading the boolean throws, "removePremiumCard" is saved as true.
     */
    public void loadRemovePremiumCard() {
        try {


            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.fetchAndActivate().addOnCompleteListener(OnBoardingMainActivity.this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {


                        //setting removePremiumCard
                        try {
                            Log.d("removePremiumCard", "" + remoteConfig.getBoolean("removePremiumCard"));
                            prefs.edit().putBoolean("removePremiumCard", remoteConfig.getBoolean("removePremiumCard")).apply();
                        } catch (Exception e) {
                            prefs.edit().putBoolean("removePremiumCard", true).apply();
                            Log.d("removePremiumCard", "" + e.getMessage());

                            e.printStackTrace();
                        }

                        //setting assistantUrl
                        try {
                            Log.d("remoteCon", "Config assistantUrl: " + remoteConfig.getString("AssistantUrl"));
                            prefs.edit().putString("assistantUrl", remoteConfig.getString("AssistantUrl")).apply();
                        } catch (Exception e) {
                            Log.d("remoteCon", "Config params error: " + e.getMessage());
                            e.printStackTrace();
                        }


                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the active network is connected. No active network yields false. If the
     * check itself throws, it returns true, so callers go ahead and load rather than show the
     * no-connection dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            /*
             * Networkinfo is null if cellular or wifi off
             * */
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if ((networkInfo != null && networkInfo.isConnected())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Required by PurchasesUpdatedListener, since fetchSkuPrices registers this activity as its
     * billing listener. Purchase updates are only logged here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.e("billingclient", "purchase updated here");
    }
}
