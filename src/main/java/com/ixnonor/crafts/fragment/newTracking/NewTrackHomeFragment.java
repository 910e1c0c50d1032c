/*
 * Builds the home tab as one RecyclerView whose rows are described by two parallel lists, a layout
 * name and an index per row, filled in onViewCreated from values cached in the activity's
 * SharedPreferences and then handed to HomeAdapter. Festival theming, other categories and stories
 * are fetched as JSON with the shared HTTP client, at most once per calendar day each, and written
 * back to the same preferences. Festival and category data are read from the cache while the view
 * is being built, so a fresh download shows up the next time the view is created. Stories differ:
 * the very first download is parsed at once and spliced in as the second row. An interstitial ad
 * loads in parallel and is passed to the adapter once ready, and a floating assistant image opens
 * an onboarding screen or a retry dialog.
 */
package com.ixnonor.crafts.fragment.newTracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.ContentCard;

import events.EventLogger;
import height.increase.home.exercise.R;
import app.home.Category;
import app.home.HomeAdapter;
import app.home.Story;
import app.home.SubSection;
import app.shared.AnalyticsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Runs against its host activity for preferences, package name, display size and HTTP requests, so
 * the load methods are meant to run while it is attached. A MainActivity host lends its
 * AnalyticsHelper; any other host gets a new one.
 */
public class NewTrackHomeFragment extends Fragment {

    /**
     * Private preferences named after the package, assigned in onViewCreated. Every loader
     * callback writes into it, so it must be set before any load method runs.
     */
    SharedPreferences prefs = null;

    ImageView assistantImage;

    /**
     * Stays null until the load callback succeeds. The adapter receives whatever is here when it
     * is built, and a later load reaches it through setAdManager.
     */
    private InterstitialAd interstitialAd;
    /**
     * Starts true for each new instance and is cleared once the articles block has added a
     * featureHead row, so the recent-video block does not add a second header.
     */
    boolean featureHeadPending = true;
    /**
     * Null until onViewCreated builds it; loadInterstitialAd checks it and parseStories uses it
     * directly.
     */
    HomeAdapter trackAdapter = null;

    /**
     * Together with sectionCounts, index i describes one row: the name picks the row type and the
     * count is an index within that type. For example, the third "otherCategories" row has count
     * 2. Every add to one list is paired with an add to the other, so both always have the same
     * length.
     */
    ArrayList<String> sectionNames;
    ArrayList<Integer> sectionCounts;
    AnalyticsHelper analyticsHelper;
    public RecyclerView trackingRecycler;

    /**
     * Builds but does not show the dialog, so the caller calls show(). It returns null if building
     * threw.
     */
    private AlertDialog showNoConnectionDialog(final Context context) {
        AlertDialog alertDialog = null;
        try {
            // Not cancelable, so only the Retry and Cancel buttons close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks the network again with the context captured from
                                // the first call and follows the same two paths as openAssistant.
                                if (isNetworkAvailable(context)) {
                                    try {
                                        Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                                        intent.putExtra("fromCardView", "fromRemyAssistant");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // The pressed dialog closes on its own when a button is
                                    // tapped, so a fresh one is built and shown for the next
                                    // attempt.
                                    showNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            alertDialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests festival settings with AnalyticsHelper's query string appended and caches the
     * trimmed body under festivalDatas. A failure is ignored and the old cache stays. If the cache
     * is still empty, the next onViewCreated fetches again. The body is split into separate keys
     * only by onViewCreated, not here.
     */
    public void loadFestivalData() {
        try {

            String prefName = "festivalDatas";
            String festUrl = "https://content.example/festival-api.php";
            String url = festUrl + analyticsHelper.getQueryString(getActivity());
            Log.e("jsonfestival", "json from " + "new track" + " " + url);

            analyticsHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        // new String(bytes) decodes with the platform default charset.
                        String response = new String(bytes);
                        prefs.edit().putString(prefName, response.trim()).apply();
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
     * Order matters here. The helper and preferences come first because every loader needs them.
     * The section lists must be complete before the adapter is built. Cached stories are parsed
     * last because parseStories touches the adapter and the RecyclerView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // The cast throws when the host is not MainActivity; the catch then builds a helper
            // with null arguments, as the null case does.
            analyticsHelper = ((MainActivity) getActivity()).analyticsHelper;
            if (analyticsHelper == null) {
                analyticsHelper = new AnalyticsHelper(getActivity(), null, null);
            }
        } catch (Exception e) {
            analyticsHelper = new AnalyticsHelper(getActivity(), null, null);

        }
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        assistantImage = view.findViewById(R.id.assistantImageView);

        try {
            // Defaults to false, so the image stays hidden unless the flag was saved as true.
            boolean showAssistant = prefs.getBoolean("showAssistant", false);
            if (showAssistant) {
                assistantImage.setVisibility(View.VISIBLE);
            } else {
                assistantImage.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        assistantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openAssistant(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The ad reaches the adapter either through its constructor, if already loaded, or later
        // through setAdManager in onAdLoaded.
        loadInterstitialAd();

        try {
            Bundle bundle = new Bundle();
            // The language key defaults to "en"; the same key gates several sections below.
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
                    .getString("languageset", "en"));
            bundle.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent("OpenedHomeFirstTab", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            EventLogger.getInstance(getActivity()).logEvent("Opened_first_tab");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pixel size of the default display, passed to the adapter with the width first.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;


        sectionNames = new ArrayList<>();
        sectionCounts = new ArrayList<>();


        // the festival data is fetched again at most once a day
        String festivalData = prefs.getString("festivalDatas", "");
        // An empty cache fetches without writing FestivalSeed. On the next creation the cache
        // holds a body but the seed is still empty, so the seed is written and one more fetch
        // happens that day.
        if (festivalData.equals("")) {
            loadFestivalData();
        } else {
            try {
                Date c = Calendar.getInstance().getTime();
                // The seed is the formatted day as text, so a new day triggers a refetch. A change
                // of default locale can also change the month name and trigger one.
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);

                String festivalSeed = prefs.getString("FestivalSeed", "");

                if (!festivalSeed.equals(formattedDate)) {
                    // The seed is written before the request starts, so a failed request is not
                    // retried until the day changes.
                    prefs.edit().putString("FestivalSeed", formattedDate).apply();

                    loadFestivalData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The request above answers through a callback, so this reads the body cached earlier,
            // not the one just requested.
            if (!prefs.getString("festivalDatas", "").equals("")) {
                try {
                    // Each known field is copied into its own preference key. A field missing from
                    // the body leaves its earlier key untouched rather than cleared. A parse error
                    // stops the copying at that point but keeps the keys already written.
                    JSONObject obj = new JSONObject(prefs.getString("festivalDatas", ""));


                    if (obj.has("festivalTopShow")) {
                        // Stored under a different key, showFestivalData, than the JSON field
                        // name.
                        boolean festivalShow = obj.getBoolean("festivalTopShow");
                        prefs.edit().putBoolean("showFestivalData", festivalShow).apply();
                    }

                    if (obj.has("festivalTop")) {
                        JSONObject festivalTopObject = obj.getJSONObject("festivalTop");

                        if (festivalTopObject.has("Animation")) {
                            boolean animation = festivalTopObject.getBoolean("Animation");
                            prefs.edit().putBoolean("festivalAnimation", animation).apply();
                        }
                        if (festivalTopObject.has("Gradient")) {
                            String color = festivalTopObject.getString("Gradient");
                            prefs.edit().putString("festivalGradientTop", color.trim()).apply();
                        }
                        if (festivalTopObject.has("BackgroundImage")) {
                            String bgUrl = festivalTopObject.getString("BackgroundImage");
                            prefs.edit().putString("festivalBgTop", bgUrl.trim()).apply();
                        }
                        if (festivalTopObject.has("MainImage")) {
                            String imageUrl = festivalTopObject.getString("MainImage");
                            prefs.edit().putString("festivalMainTop", imageUrl.trim()).apply();
                        }
                        if (festivalTopObject.has("PremiumBackgournd")) {
                            String premiumUrl = festivalTopObject.getString("PremiumBackgournd");
                            prefs.edit().putString("festivalPremiumBg", premiumUrl.trim()).apply();
                        }
                    }

                    if (obj.has("festivalCardShow")) {
                        boolean showCard = obj.getBoolean("festivalCardShow");
                        prefs.edit().putBoolean("festivalCardShow", showCard).apply();
                    }

                    if (obj.has("festivalCard")) {
                        JSONObject festivalCardObject = obj.getJSONObject("festivalCard");
                        if (festivalCardObject.has("cardBackground")) {
                            String urlCardBg = festivalCardObject.getString("cardBackground");
                            prefs.edit().putString("festivalCardBg", urlCardBg.trim()).apply();
                        }
                        if (festivalCardObject.has("cardMainImage")) {
                            String urlIv = festivalCardObject.getString("cardMainImage");
                            prefs.edit().putString("festivalCardIv", urlIv.trim()).apply();
                        }
                        if (festivalCardObject.has("cardHeadText")) {
                            String festHeadText = festivalCardObject.getString("cardHeadText");
                            prefs.edit().putString("festivalCardHeadText", festHeadText.trim()).apply();
                        }
                        if (festivalCardObject.has("cardSubText")) {
                            String festSubText = festivalCardObject.getString("cardSubText");
                            prefs.edit().putString("festivalCardSubText", festSubText.trim()).apply();
                        }
                        if (festivalCardObject.has("type")) {
                            String type = festivalCardObject.getString("type");
                            prefs.edit().putString("festivalCardOpenType", type.trim()).apply();
                        }
                        if (festivalCardObject.has("CardData")) {
                            // Read as a plain Object and saved with toString, so a nested object,
                            // an array or a scalar is all kept as its text form.
                            Object festData = festivalCardObject.get("CardData");
                            prefs.edit().putString("festivalCardData", festData.toString()).apply();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always the first row. The stories row, when present, goes right after it at position 1,
        // which parseStories relies on.
        sectionNames.add("homePremiumLayout");
        sectionCounts.add(0);

        // The stories row is added here only when stories are already cached. Otherwise
        // parseStories inserts it once the first download arrives.
        String storiesInfo = prefs.getString("ketoHomeStories", "");
        if (!storiesInfo.equals("")) {
            sectionNames.add("LearnStories");
            sectionCounts.add(0);
        }

        try {
            String other_categories = prefs.getString("OtherCategories", "");
            if (!other_categories.equals("")) {
                // Adds one row per super category, with counts 0 to n-1. For example, three
                // categories give three "otherCategories" rows with counts 0, 1 and 2. These index
                // into the list parseCategories returns.
                JSONObject categoriesObject = new JSONObject(prefs.getString("OtherCategories", ""));
                if (categoriesObject.has("super_categories")) {
                    try {
                        // A JSON null under super_categories adds no category rows.
                        if (categoriesObject.isNull("super_categories") || categoriesObject.get("super_categories") == "null") {
                        } else {
                            JSONArray superCategories = categoriesObject.getJSONArray("super_categories");
                            if (superCategories.length() > 0) {
                                for (int i = 0; i < superCategories.length(); i++) {
                                    sectionNames.add("otherCategories");
                                    sectionCounts.add(i);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Same daily refresh as the festival data, keyed by otherCatSeed. Since fetching is
            // asynchronous, the rows above come from the cache as it was before this call.
            if (prefs.getString("OtherCategories", "").equals("")) {
                loadOtherCategories();
            } else {
                try {
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);

                    String otherCatSeed = prefs.getString("otherCatSeed", "");

                    if (!otherCatSeed.equals(formattedDate)) {
                        prefs.edit().putString("otherCatSeed", formattedDate).apply();

                        loadOtherCategories();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always present, after any category rows.
        sectionNames.add("recommendedLayout");
        sectionCounts.add(0);

        // Courses appear only when dietListJson is cached and the language is English.
        if (!prefs.getString("dietListJson", "").equals("")) {
            if (prefs.getString("languageset", "en").equals("en")) {
                sectionNames.add("coursesLayout");
                sectionCounts.add(0);
            }
        }

        if (!prefs.getString("currentPlanName", "").equals("")) {
            // Needs a saved plan name, English, and a package name other than the one excluded
            // here.
            if (prefs.getString("languageset", "en").equals("en") && !getActivity().getPackageName().equals("learn.all.anime.drawing")) {
                sectionNames.add("currentCourseLayout");
                sectionCounts.add(0);
            }
        }

        // Articles need cached jsonval and one of six language codes. They add a header row before
        // the articles row and mark the header as added.
        if (!prefs.getString("jsonval", "").equals("")) {
            if (prefs.getString("languageset", "en").equals("ar") ||
                    prefs.getString("languageset", "en").equals("en") || prefs.getString("languageset", "en").equals("ru")
                    || prefs.getString("languageset", "en").equals("fr") || prefs.getString("languageset", "en").equals("es")
                    || prefs.getString("languageset", "en").equals("pl")) {
                sectionNames.add("featureHead");
                sectionCounts.add(0);
                sectionNames.add("articlesLayout");
                sectionCounts.add(0);
                featureHeadPending = false;
            }
        }

        // Example: with language "de", articles are skipped, so cached recent videos add their own
        // featureHead row before recentVideoLayout. With "en" and jsonval cached, only
        // recentVideoLayout is added here.
        if (!prefs.getString("recentVideo", "").equals("")) {

            if (featureHeadPending) {
                sectionNames.add("featureHead");
                sectionCounts.add(0);
            }

            sectionNames.add("recentVideoLayout");
            sectionCounts.add(0);
        }

        try {
            // Any exception from the favourites store leaves the favourites row out.
            ArrayList<ContentCard> favVideosList = analyticsHelper.favouritesStore.getFavourites();
            if (favVideosList != null && favVideosList.size() > 0) {
                sectionNames.add("favVideoLayout");
                sectionCounts.add(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Settings is the last row when the adapter is built. A later stories insert shifts it
        // down but keeps it last.
        sectionNames.add("SettingsLayout");
        sectionCounts.add(0);

        try {
            trackingRecycler = view.findViewById(R.id.trackingRecyclerView);
            // Keeps up to 20 off-screen rows built, so scrolling back does not rebind them.
            trackingRecycler.setItemViewCacheSize(20);
            trackingRecycler.setDrawingCacheEnabled(true);
            trackingRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            trackingRecycler.setLayoutManager(linearLayoutManager);

            // The adapter receives these same list objects. parseCategories runs now on whatever
            // category JSON is cached, and returns null when there is none or it cannot be parsed.
            trackAdapter = new HomeAdapter(getActivity(), getActivity(), analyticsHelper,
                    sectionNames, sectionCounts, parseCategories(), screenWidth, screenHeight, interstitialAd, NewTrackHomeFragment.this);
            trackingRecycler.setAdapter(trackAdapter);

            // Acts only when a fling starts settling. If the list can still scroll down, a visible
            // image slides out and a hidden one comes back when the flag allows. So successive
            // flings toggle it. At the bottom it is simply hidden.
            trackingRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        if (recyclerView.canScrollVertically(1)) {
                            if (assistantImage.getVisibility() == View.VISIBLE) {
                                try {
                                    Animation animBall = AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
                                    assistantImage.startAnimation(animBall);
                                    // The 180 ms delay lets push_down_out play before the view is
                                    // set to GONE. The no-argument Handler posts to the current
                                    // thread's looper.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                assistantImage.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 180);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    boolean showAssistant = prefs.getBoolean("showAssistant", false);
                                    if (showAssistant) {
                                        assistantImage.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // At the end of the list the image is hidden at once, with no
                            // animation.
                            if (assistantImage.getVisibility() == View.VISIBLE) {
                                try {
                                    assistantImage.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    Log.d("recyclerscroll", "dx : " + dx + " , dy : " + dy);
                }



            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Parsing cached stories here fills the LearnStories row already added, without
            // waiting for the network.
            if (!prefs.getString("ketoHomeStories", "").equals("")) {
                parseStories(prefs.getString("ketoHomeStories", ""));
            }

            // Stories follow the same daily rule, keyed by StoriesSeed. When nothing is cached,
            // the else branch always fetches and writes no seed.
            String storiesSaved = prefs.getString("ketoHomeStories", "");
            if (!storiesSaved.equals("")) {
                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(c);

                String storiesSeed = prefs.getString("StoriesSeed", "");

                if (!storiesSeed.equals(formattedDate)) {
                    prefs.edit().putString("StoriesSeed", formattedDate).apply();

                    loadStories();
                }
            } else {
                loadStories();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URL from a fixed app name plus AnalyticsHelper's URL parameters. It caches the
     * raw, untrimmed body under OtherCategories. Both the row loop in onViewCreated and
     * parseCategories read that key, but only when the view is next created. Failures are ignored.
     */
    public void loadOtherCategories() {
        try {
            String prefName = "OtherCategories";
            String categoriesUrl = "https://content.example/sub-section-console/get-sub-sections-api.php?appname=";
            String url = categoriesUrl + "com.ixnonor.crafts" + analyticsHelper.getUrlParameters(getActivity());

            Log.e("fawehru", "json from " + "server" + " " + url);
            analyticsHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String response = new String(bytes);
                        prefs.edit().putString(prefName, response).apply();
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
     * Fetches home stories into the ketoHomeStories cache. The callback parses the response at
     * once only when nothing was cached before, so later daily refreshes update the cache and show
     * on the next creation.
     */
    public void loadStories() {
        try {
            String prefName = "ketoHomeStories";
            String url = "https://content.example/story-console/get-stories-api.php?page=home&type=home" + analyticsHelper.getUrlParameters(getActivity());
            Log.d("thepremiumval", "success here: " + url);
            analyticsHelper.getHttpClient().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String response = new String(bytes);
                        // The check runs before the write below; after the write, the cache would
                        // never be empty here.
                        if (prefs.getString(prefName, "").equals("")) {
                            parseStories(response);
                        }
                        prefs.edit().putString(prefName, response).apply();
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
     * Returns true only when there is an active network and it reports connected. Any exception
     * returns true, so callers go on and try to open the screen.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Loads an interstitial for the unit id in resources. On failure the field is set back to
     * null. On success the ad is stored and also pushed into the adapter if it was already built.
     */
    public void loadInterstitialAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            String ad_unit_id = getResources().getString(R.string.interstitial_ad_id);
            InterstitialAd.load(getActivity(), ad_unit_id, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            Log.d("learnads", loadAdError.toString());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            if (trackAdapter != null) {
                                trackAdapter.setAdManager(ad);
                            }
                            Log.i("learnads", "onAdLoaded");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the onboarding activity with the same extra as the dialog's Retry path when connected;
     * otherwise it shows the no-connection dialog.
     */
    public void openAssistant(Context context) {
        try {
            if (isNetworkAvailable(context)) {
                try {
                    Intent intent = new Intent(getActivity(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromRemyAssistant");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showNoConnectionDialog(context).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the cached OtherCategories JSON into one Category per super category, in array order.
     * That matches the counts of the "otherCategories" rows. Missing name, image or sub-section
     * fields become empty strings. It returns null when the key is missing, the array is empty, or
     * anything throws; an empty cache makes the JSONObject constructor throw.
     */
    public ArrayList<Category> parseCategories() {
        try {
            ArrayList<Category> categoriesList = new ArrayList<>();
            String categoryLists = prefs.getString("OtherCategories", "");

            JSONObject categoryObjects = new JSONObject(categoryLists);
            if (categoryObjects.has("super_categories")) {
                JSONArray superCategories = categoryObjects.getJSONArray("super_categories");
                if (superCategories.length() > 0) {
                    for (int i = 0; i < superCategories.length(); i++) {
                        ArrayList<SubSection> subSections = new ArrayList<>();
                        String sectionName = "";
                        String sectionImage = "";
                        if (superCategories.getJSONObject(i).has("name")) {
                            sectionName = superCategories.getJSONObject(i).getString("name");
                        }
                        if (superCategories.getJSONObject(i).has("image")) {
                            sectionImage = superCategories.getJSONObject(i).getString("image");
                        }
                        if (superCategories.getJSONObject(i).has("sub_sections")) {
                            JSONArray sub_sections = superCategories.getJSONObject(i).getJSONArray("sub_sections");
                            for (int j = 0; j < sub_sections.length(); j++) {
                                String subSectionName = "";
                                String subSectionImage = "";
                                String subSectionDesc = "";
                                String subSectionPackage = "";
                                if (sub_sections.getJSONObject(j).has("name")) {
                                    subSectionName = sub_sections.getJSONObject(j).getString("name");
                                }
                                if (sub_sections.getJSONObject(j).has("image")) {
                                    subSectionImage = sub_sections.getJSONObject(j).getString("image");
                                }
                                if (sub_sections.getJSONObject(j).has("short_description")) {
                                    subSectionDesc = sub_sections.getJSONObject(j).getString("short_description");
                                }
                                if (sub_sections.getJSONObject(j).has("package_name")) {
                                    subSectionPackage = sub_sections.getJSONObject(j).getString("package_name");
                                }

                                // The list grows in order, so inserting at j is the same as
                                // appending.
                                subSections.add(j, new SubSection(subSectionName, subSectionImage,
                                        subSectionDesc, subSectionPackage));

                            }
                        }
                        // Same here for i: inserting at i is the same as appending.
                        categoriesList.add(i, new Category(sectionName, sectionImage, subSections));
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
            return categoriesList;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Expects an object with home.stories as an array and builds one Story per element, with empty
     * strings for missing fields. It needs trackAdapter and trackingRecycler to be set; otherwise
     * the exception is swallowed, as is any parse error.
     */
    public void parseStories(String response) {
        try {
            if (!response.equals("")) {
                JSONObject pluginObject = new JSONObject(response);
                if (pluginObject.has("home")) {
                    JSONObject homeObject = pluginObject.getJSONObject("home");
                    if (homeObject.has("stories")) {
                        JSONArray storiesArray = homeObject.getJSONArray("stories");
                        ArrayList<Story> storiesList = new ArrayList<>();
                        for (int i = 0; i < storiesArray.length(); i++) {
                            String id = "";
                            if (storiesArray.getJSONObject(i).has("id")) {
                                id = storiesArray.getJSONObject(i).getString("id");
                            }
                            String name = "";
                            if (storiesArray.getJSONObject(i).has("name")) {
                                name = storiesArray.getJSONObject(i).getString("name");
                            }
                            String iconUrl = "";
                            if (storiesArray.getJSONObject(i).has("iconUrl")) {
                                iconUrl = storiesArray.getJSONObject(i).getString("iconUrl");
                            }
                            String cornerImageUrl = "";
                            if (storiesArray.getJSONObject(i).has("cornerImageUrl")) {
                                cornerImageUrl = storiesArray.getJSONObject(i).getString("cornerImageUrl");
                            }
                            String borderColor = "";
                            if (storiesArray.getJSONObject(i).has("borderColor")) {
                                borderColor = storiesArray.getJSONObject(i).getString("borderColor");
                            }
                            storiesList.add(i, new Story(id, name, iconUrl, cornerImageUrl, borderColor));
                        }
                        if (!sectionNames.contains("LearnStories")) {
                            // Position 1 is right after homePremiumLayout, the same place
                            // onViewCreated uses, and the count is inserted at the same index to
                            // keep both lists aligned.
                            sectionNames.add(1, "LearnStories");
                            sectionCounts.add(1, 0);
                            // the rows already made are dropped
                            trackingRecycler.setAdapter(trackAdapter);
                        }
                        // Passes the same list objects the adapter was built with, together with
                        // the new stories.
                        trackAdapter.updateStories(storiesList, sectionNames, sectionCounts);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Inflates without attaching to the container; views are looked up later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_new_tracking, container, false);
    }
}
