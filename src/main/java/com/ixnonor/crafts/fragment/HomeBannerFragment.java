/*
 * Builds a home screen of category banner cards in a RecyclerView from a JSON array, first from a
 * locally cached copy and then from a server response. onCreateView inflates the layout once,
 * measures the screen and memory class, renders the cached JSON through buildBannerList, then
 * calls fetchBanners, whose success handler rebuilds the list and re-caches the JSON only when
 * needed. buildBannerList also refills the host MainActivity's items list with search keywords. It
 * merges favourites saved under the "favslist" preference into appTools.favouritesStore and writes
 * the merged list back. A floating button opens search and hides while scrolling down, and a
 * no-connection dialog replaces attaching the adapter when the device is offline.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.BannerAdapter;
import com.ixnonor.crafts.others.ContentCard;

import height.increase.home.exercise.R;
import app.shared.AnalyticsHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;

/**
 * Expects to be hosted by MainActivity; each cast to it is wrapped in a try block, so a different
 * host only skips those steps.
 */
public class HomeBannerFragment extends Fragment {



    RecyclerView recyclerView;

    /**
     * Width in pixels of the full display, set in onCreateView; buildBannerList derives icon and
     * title sizes from it, so it stays 0 if measurement fails.
     */
    int screenWidth;
    /**
     * Per-app heap limit in megabytes from ActivityManager, handed to BannerAdapter.
     */
    int memoryClass;
    boolean adsEnabled;
    View rootView;
    AnalyticsHelper appTools;
    /**
     * Static, so it is shared by every instance of this fragment for the life of the process; once
     * set by a non-refresh fetch, later non-refresh responses no longer rebuild the list.
     */
    static boolean categoryLoaded;
    /**
     * Search button; shown or hidden by package name in onCreateView and by scroll direction in
     * buildBannerList.
     */
    public FloatingActionButton voiceFab;

    @Override
    public void onResume() {
        try {
            if(loaded)
                progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if(((MainActivity)getActivity()).splashDialog != null
                    && ((MainActivity)getActivity()).splashDialog.isShowing()){
                ((MainActivity)getActivity()).splashDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Set true at the end of every buildBannerList call, even one that failed part way;
     * fetchBanners' failure handler only shows its toast while this is false.
     */
    boolean loaded=false;
    /**
     * Number of ad placeholder slots added beyond the banners; onCreateView resets it to 0, so by
     * default the list holds banners only.
     */
    int extraItemCount=3;
    /**
     * List indexes where an ad placeholder takes the place of a banner; emptied in onCreateView.
     */
    ArrayList<Integer> adPositions = new ArrayList<>();
    BannerAdapter adapter = null;
    /**
     * Last JSON string read from or written to appTools.cache; fetchBanners compares each
     * non-refresh server response against it.
     */
    String cachedJson = "";

    @SuppressWarnings("unchecked")
    public ArrayList<ContentCard> loadFavorites() {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = prefs.getString("favslist", null);
            Type type = new TypeToken<ArrayList<ContentCard>>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads a font from the app's assets; returns null if the asset cannot be read, and that null
     * is passed on to BannerAdapter as is.
     */
    public Typeface loadRegularTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as loadRegularTypeface, for the black weight font file.
     */
    public Typeface loadBlackTypeface(Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a JSON array of banner objects into ContentCard items, sets the layout manager and
     * adapter, and rebuilds MainActivity.items as search keywords. Each object is read for
     * "category" (used as both category and title), "imgurl" (image and thumbnail) and
     * "deeplinkurl"; a failure on one field only leaves that field unset. Called once with cached
     * data and again for fresh server data, so each call replaces the previous state.
     */
    void buildBannerList(JSONArray bannersJson, String extra) {
        // Reset first so repeated builds do not pile up keywords from earlier data.
        try {
            ((MainActivity) getActivity()).items = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            ArrayList<ContentCard> bannerObjects = new ArrayList<>();

            // catIndex counts cards added so far, so it is 0 only on the first pass, which is what
            // the keyword check below tests.
            for (int bannerItemIndex = 0, catIndex = 0; bannerItemIndex < bannersJson.length(); bannerItemIndex++) {
                ContentCard bannerObject = new ContentCard();
                try {


                    bannerObject.setCategory(bannersJson.getJSONObject(bannerItemIndex).getString("category"));
                    bannerObject.setTitle(bannersJson.getJSONObject(bannerItemIndex).getString("category"));


                    // The first entry is not offered as a search keyword
                    if (catIndex > 0) {
                        try {
                            // Blank categories and the value "premium" are left out of the keyword
                            // list.
                            if (!bannersJson.getJSONObject(bannerItemIndex).getString("category").trim().isEmpty() && !bannersJson.getJSONObject(bannerItemIndex).getString("category").trim().equals("premium")) {
                                ((MainActivity) getActivity()).items.add(bannersJson.getJSONObject(bannerItemIndex).getString("category"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    bannerObject.setImageUrl(bannersJson.getJSONObject(bannerItemIndex).getString("imgurl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bannerObject.setThumbnailUrl(bannersJson.getJSONObject(bannerItemIndex).getString("imgurl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bannerObject.setStartColor("#24C6DC");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bannerObject.setEndColor("#514A9D");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing "deeplinkurl" gives an empty link rather than leaving the field unset.
                try {
                    bannerObject.setLink(bannersJson.getJSONObject(bannerItemIndex).getString("deeplinkurl"));
                } catch (Exception e) {
                    try {
                        bannerObject.setLink("");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                try {
                    catIndex++;
                    bannerObjects.add(bannerObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // When deviceType is "t" the mixed two-column grid is always used; otherwise it is
            // used only for more than 15 banners, and 15 or fewer get a single column.
            if (AnalyticsHelper.deviceType != null
                    && AnalyticsHelper.deviceType.equals("t")) {
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                // Every third item spans both columns
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        try {
                            // Rows therefore alternate one wide card with two half cards:
                            // positions 0 | 1 2 | 3 | 4 5 | 6.
                            if (position % 3 == 0) {
                                return 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return 1;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
            } else {
                GridLayoutManager layoutManager;
                if (bannerObjects.size() > 15) {
                    layoutManager = new GridLayoutManager(getActivity(), 2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                        @Override
                        public int getSpanSize(int position) {
                            try {
                                if (position % 3 == 0) {
                                    return 2;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return 1;
                        }
                    });
                } else {
                    layoutManager = new GridLayoutManager(getActivity(), 1);
                }
                recyclerView.setLayoutManager(layoutManager);
            }
            // Sizes scale with screen width; a 1080 px wide screen gives icon sizes of 43 px (1080
            // × 0.04, truncated) and a title height of 540 px.
            int iconSize = (int) (screenWidth * 0.04f);
            int largeIconSize = (int) (screenWidth * 0.04f);
            int titleHeight = (int) (screenWidth * 0.5);

            // Banner cards with ad placeholders at the positions listed in adPositions
            ArrayList<ContentCard> list = new ArrayList<>();
            // bannerIndex advances only on banner slots, so each ad slot shifts later banners one
            // index down.
            int index, bannerIndex = 0;
            // The loop runs bannerObjects.size() + extraItemCount times, so extraItemCount has to
            // equal the number of adPositions entries inside that range. For example, 4 banners,
            // adPositions [2] and extraItemCount 1 give banner 0, banner 1, ad, banner 2, banner
            // 3. A larger count makes get() run past the end, and the outer catch drops the rest
            // of the build.
            for (index = 0; index < bannerObjects.size() + extraItemCount; index++) {

                ContentCard card = new ContentCard();
                if (!adPositions.contains(index)) {
                    card = bannerObjects.get(bannerIndex);
                    bannerIndex++;
                } else {

                    try {
                        card.setCategory("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Colors for ad cards
                    try {
                        card.setStartColor("#606c88");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        card.setEndColor("#3f4c6b");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        card.setLink("facebook");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        card.setTitle("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    list.add(card);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The adapter receives the sizes, fonts, ad setting, memory class and progress view.
            // It is attached only if a network connection is found; otherwise the no-connection
            // dialog offers a retry with this same adapter.
            adapter = new BannerAdapter(list, titleHeight, screenWidth, iconSize, largeIconSize, adPositions, loadRegularTypeface(getContext()), loadBlackTypeface(getContext()),
                    adsEnabled, memoryClass, getResources(), getActivity().getPackageName(),
                    getActivity(), null, progressView, true, recyclerView);
            showAdapterOrError(getContext(), recyclerView, adapter);

            // Cleared first because this method runs more than once, and each run would otherwise
            // add another listener.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Positive dy means the content scrolled toward its end, so the button hides;
                    // scrolling back shows it, and a dy of 0 leaves it as is.
                    if (dy > 0) {
                        try {
                            voiceFab.hide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (dy < 0) {
                        try {
                            voiceFab.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Hidden only after the adapter is set; if the build throws before this point, the
            // overlay stays until onResume or onPause hides it.
            progressView.setVisibility(View.GONE);


            try {
                // For three specific package names, a comma-separated keyword string resource is
                // appended to the search items.
                if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")
                        || getActivity().getPackageName().equals("com.ixnonor.crafts")
                        || getActivity().getPackageName().equals("com.ixnonor.beautyvideos")
                ) {

                    int keywordsResId = 0;

                    if (getActivity().getPackageName().equals("com.ixnonor.hairstyles")) {
                        keywordsResId = R.string.keywords_hairstyles;
                    } else if (getActivity().getPackageName().contains("com.ixnonor.crafts")) {
                        keywordsResId = R.string.keywords_crafts;
                    } else if (getActivity().getPackageName().contains("com.ixnonor.beautyvideos")) {
                        keywordsResId = R.string.keywords_beauty;
                    }
                    if (keywordsResId != 0) {
                        String keywords = getString(keywordsResId);
                        String[] separatedItems = keywords.split(",");
                        ArrayList<String> keywordList = new ArrayList<>(Arrays.asList(separatedItems));
                        // Categories and keywords are sorted separately and then joined, giving
                        // two sorted runs. Categories [pots, beads] and keywords "wood,cards" give
                        // [beads, pots, cards, wood]. Entries are not trimmed, so a space after a
                        // comma stays part of the keyword.
                        Collections.sort(((MainActivity) getActivity()).items);
                        Collections.sort(keywordList);
                        ((MainActivity) getActivity()).items.addAll(keywordList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set outside the main try, so it becomes true even when building failed.
        loaded = true;

        try {
            // Merges favourites saved in preferences into appTools.favouritesStore. Entries
            // already in the store (by equals) are dropped, and the rest are added under their
            // upper-cased key unless that key is already present.
            ArrayList<ContentCard> itemList = appTools.favouritesStore.getFavourites();
            ArrayList<ContentCard> favList = loadFavorites();
            if (favList != null && favList.size() > 0) {
                try {
                    for (int resultIndex = 0; resultIndex < favList.size(); resultIndex++) {
                        if (itemList.contains(favList.get(resultIndex))) {
                            // The post-decrement keeps the index on the element that slid into the
                            // removed slot, so adjacent matches are not skipped.
                            favList.remove(resultIndex--);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (ContentCard bannerObject : favList) {
                    if (!appTools.favouritesStore.isFavourite(bannerObject.getKey().toUpperCase())) {
                        appTools.favouritesStore.addFavourite(bannerObject.getKey().toUpperCase(), bannerObject);
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (appTools.favouritesStore.getFavourites() != null)
                Log.d("thelistis", "top " + appTools.favouritesStore.getFavourites());
            else Log.d("thelistis", "null value ");
            // The store's full list is written back to "favslist", so the preference ends up
            // matching the merged store.
            saveFavorites(appTools.favouritesStore.getFavourites());
            Log.d("thelistis", "bottom ");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests url through appTools' asynchronous HTTP client; the handlers run later, so the list
     * is not rebuilt when this returns. With refreshing true, a success always rebuilds and
     * re-caches. With false, it rebuilds only when nothing is cached, or when the response differs
     * from the cache and no earlier non-refresh fetch has already rebuilt it.
     */
    void fetchBanners(String url, Boolean refreshing) {
        try {
            appTools.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable e) {
                    try {
                        // A failure after a list is already shown stays silent; only the first
                        // load tells the user there is no connection.
                        if (!loaded) {
                            progressView.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        SharedPreferences prefs = HomeBannerFragment.this.getActivity().getSharedPreferences(HomeBannerFragment.this.getActivity().getPackageName(), Context.MODE_PRIVATE);

                        String json = new String(response);
                        JSONArray bannersJson = new JSONArray(json);
                        try {
                            // Stores one category chosen at random under "randomCategory". nextInt
                            // throws on an empty array, and the fallback to index 0 then throws
                            // too, so an empty response skips everything below through the outer
                            // catch.
                            int randomIndex = new Random().nextInt(bannersJson.length());
                            String randomTag = bannersJson.getJSONObject(randomIndex).getString("category");
                            prefs.edit().putString("randomCategory", randomTag).apply();
                        } catch (Exception e) {
                            prefs.edit().putString("randomCategory", bannersJson.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }

                        if (refreshing) {
                            buildBannerList(bannersJson, "category");
                            // The raw response is saved, and cachedJson is read back from the
                            // cache rather than assigned directly, so it holds whatever the cache
                            // returns.
                            appTools.cache.saveJson(json, "main");
                            cachedJson = appTools.cache.getCategoriesJson();
                            Log.d("json new", "loadfailed");
                        } else {
                            if (cachedJson != null && !cachedJson.isEmpty()) {
                                // An identical response, or one arriving after categoryLoaded is
                                // set, leaves the list built from cache as it is.
                                if (json.equals(cachedJson) || categoryLoaded) {
                                } else {
                                    categoryLoaded = true;
                                    buildBannerList(bannersJson, "category");
                                    appTools.cache.saveJson(json, "main");
                                    cachedJson = appTools.cache.getCategoriesJson();
                                }
                            } else {
                                categoryLoaded = true;
                                buildBannerList(bannersJson, "category");
                                appTools.cache.saveJson(json, "main");
                                cachedJson = appTools.cache.getCategoriesJson();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.share_menu).setVisible(false);
            menu.findItem(R.id.settings_menu).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Serializes the list with Gson into the "favslist" preference; apply writes asynchronously. A
     * null list is stored as the JSON text for null.
     */
    public void saveFavorites(ArrayList<ContentCard> favList) {
        SharedPreferences prefs;
        try {
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(favList);
            editor.putString("favslist", json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen progress overlay, shown when the first load starts and hidden by
     * buildBannerList, onPause, onResume and fetch failures.
     */
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        try {
            setHasOptionsMenu(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sliding_fragemnt_adapter, container, false);
            try {
                LinearLayout slidingLayout = rootView.findViewById(R.id.slidingLinear);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The stored language, defaulting to "en", is sent with the "homePageLoaded"
                // analytics event.
                String language = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
                Bundle bundle = new Bundle();
                bundle.putString("language", language);
                FirebaseAnalytics.getInstance(getActivity()).logEvent("homePageLoaded", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONArray cachedArray = null;
            try {
                // Reuses the host MainActivity's helper when it has one; otherwise, including when
                // the host is not a MainActivity, a new AnalyticsHelper is created.
                appTools = ((MainActivity) getActivity()).analyticsHelper;
                if (appTools == null) {
                    appTools = new AnalyticsHelper(getActivity(), null, null);
                }
            } catch (Exception e) {
                appTools = new AnalyticsHelper(getActivity(), null, null);
            }
            try {
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                // Swallows touches while the progress overlay is shown
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                voiceFab = rootView.findViewById(R.id.main_fab_voice);
                // The search button starts hidden for package names containing "kids".
                if (getActivity().getPackageName().contains("kids")) {
                    voiceFab.hide();
                } else {
                    voiceFab.show();
                }
                voiceFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Opens SecondMainActivity with the "searchFragment" extra set to
                            // true.
                            Intent searchIntent = new Intent(getActivity(), SecondMainActivity.class);
                            searchIntent.putExtra("searchFragment", true);
                            getActivity().startActivity(searchIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                recyclerView = rootView.findViewById(R.id.recyclerView);
                // A two-column grid is set here so the view has a layout before data arrives;
                // buildBannerList replaces it.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        try {
                            if (position % 3 == 0) {
                                return 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return 1;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ContentCard cardObject;
            try {
                cardObject = (ContentCard) getArguments().getSerializable("effectObject");
            } catch (Exception e) {

                cardObject = null;
            }

            try {
                // adsEnabled is read from AnalyticsHelper and passed to the adapter, while ad
                // placeholder slots are turned off by zeroing the extra count and emptying the
                // positions.
                adsEnabled = AnalyticsHelper.isAdsEnabled(getActivity(), true);
                extraItemCount = 0;
                adPositions = new ArrayList<>();


            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DisplayMetrics metrics = new DisplayMetrics();

                // From API 17, getRealMetrics reports the full display size including system bars;
                // older versions fall back to getMetrics.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                } else {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                }
                screenWidth = metrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                memoryClass = am.getMemoryClass();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Shown before the cached build; buildBannerList hides it again once the cached
                // list is set.
                progressView.setVisibility(View.VISIBLE);
                String homeApi = getString(R.string.homeurl);
                // Show the cached list first, then refresh it from the server
                try {
                    cachedJson = appTools.cache.getCategoriesJson();
                    // A missing or unparsable cache leaves cachedArray null, so nothing is built
                    // until the server responds.
                    cachedArray = new JSONArray(cachedJson);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cachedArray != null) {
                    buildBannerList(cachedArray, "category");
                }
                // The request URL is the homeurl string resource, then "?versionCode=", the app
                // version code, and whatever getUrlParameters appends.
                String finalUrl = homeApi + "?versionCode=";


                finalUrl += AnalyticsHelper.versionCode + appTools.getUrlParameters(getActivity());
                // false: the response rebuilds the list only if it differs from the cached JSON
                // just shown.
                fetchBanners(finalUrl, false);
                try {
                    AnalyticsHelper.logEvent("Home page", "Loaded", AnalyticsHelper.category, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AnalyticsHelper.logEvent("Sliding page", "created", AnalyticsHelper.category, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    /**
     * Reports whether the active network is connected; returns true when the check itself throws,
     * so such an error does not block the list.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Attaches the adapter when online; otherwise shows a dialog that retries with the same
     * adapter.
     */
    public void showAdapterOrError(final Context context, final RecyclerView recyclerView, final BannerAdapter adapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                buildNoConnectionDialog(context, recyclerView, adapter).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a non-cancelable dialog. Retry checks the network again and either attaches the
     * adapter or shows a fresh dialog of the same kind, repeating until a connection appears or
     * the user cancels. Cancel finishes the context, cast to Activity. Returns null if building
     * fails.
     */
    private AlertDialog buildNoConnectionDialog(final Context context,
                                                final RecyclerView recyclerView, final BannerAdapter adapter) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                if (isNetworkAvailable(context)) {
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    buildNoConnectionDialog(context, recyclerView, adapter).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;

    }


}
