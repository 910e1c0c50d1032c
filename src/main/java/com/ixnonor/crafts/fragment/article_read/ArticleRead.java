/*
 * Shows a vertical list of articles from a JSON array that is cached in SharedPreferences under
 * "jsonval" and refreshed from the network. onViewCreated opens the preferences, records the
 * screen width, renders any cached array at once and logs an analytics event. It then calls
 * fetchArticles when the cache is empty or when the stored "articleDataSeed" date is not today.
 * fetchArticles builds the request URL and downloads the array with Ion; parseArticles turns each
 * element into an Article and hands the list to displayArticles. displayArticles configures the
 * RecyclerView, and setAdapterWhenOnline attaches the adapter only while connected and otherwise
 * shows a no-connection dialog. The prefs field is assigned in onViewCreated, so fetchArticles and
 * its callbacks depend on that having run first.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import articles.Article;
import articles.ArticleAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.ixnonor.crafts.activity.MainActivity;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import height.increase.home.exercise.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shared.AnalyticsHelper;

public class ArticleRead extends Fragment {
    /**
     * Preferences named after the package; assigned in onViewCreated and read throughout,
     * including inside the network callbacks.
     */
    SharedPreferences prefs;
    /**
     * The inflated layout, kept so displayArticles can find the RecyclerView and fetchArticles can
     * anchor its Snackbar.
     */
    View rootView;
    private RecyclerView recyclerView;
    /**
     * Display width in pixels, measured in onViewCreated and passed to each ArticleAdapter; it
     * stays 0 if measuring fails.
     */
    int screenWidth = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article_read, container, false);

        return rootView;

    }

    /**
     * Builds a dialog tied to an adapter that is already built; back presses cannot dismiss it.
     * Returns null if building throws.
     */
    private AlertDialog createNoConnectionDialog(final Context context, final RecyclerView recyclerView, final ArticleAdapter adapter) {
        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry attaches the existing adapter when online, or else shows a
                                // fresh copy of this dialog; nothing is downloaded again on this
                                // path.
                                if (isNetworkAvailable(context))
                                    recyclerView.setAdapter(adapter);
                                else
                                    createNoConnectionDialog(context, recyclerView, adapter).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Cancel leaves this tab. It navigates to newTrackHomeFragment
                                // through the host's nav controller and selects the same item in
                                // the bottom navigation view, so the highlighted tab matches the
                                // screen shown.
                                dialog.dismiss();
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) ((MainActivity)getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void fetchArticles() {
        try {
            // This cast has no inner try, so a host that is not a MainActivity ends the whole
            // method in the outer catch. A null helper is replaced with a new one.
            AnalyticsHelper apiHelper = ((MainActivity) getActivity()).analyticsHelper;
            if (apiHelper == null)
                apiHelper = new AnalyticsHelper(getActivity(), null, null);
            // Base address from a string resource plus the helper's URL parameters; the suffixes
            // below are appended in order.
            String url = getContext().getString(R.string.app_article_url) + apiHelper.getUrlParameters(getActivity());
            // For two specific package names, the stored language selects a per-language appname
            // suffix: a stored "fr" appends that package name followed by "_fr". Languages not
            // listed, including the default "en", append nothing.
            if (getContext().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if (prefs.getString("languageset", "en").equals("ar")) {
                    url += "&appname=com.ixnonor.ketorecipes_ar";
                }
                else if (prefs.getString("languageset","en").equals("ru")){
                    url+="&appname=com.ixnonor.ketorecipes_ru";
                }
                else if (prefs.getString("languageset","en").equals("fr")){
                    url+="&appname=com.ixnonor.ketorecipes_fr";
                }
                else if (prefs.getString("languageset","en").equals("es")){
                    url+="&appname=com.ixnonor.ketorecipes_es";
                }
                else if (prefs.getString("languageset","en").equals("pl")){
                    url+="&appname=com.ixnonor.ketorecipes_pl";
                }
            }
            else if (getContext().getPackageName().equals("learn.all.anime.drawing")) {
                if (prefs.getString("languageset", "en").equals("ar")) {
                    url += "&appname=learn.all.anime.drawing_ar";
                } else if (prefs.getString("languageset", "en").equals("fr")) {
                    url += "&appname=learn.all.anime.drawing_fr";
                } else if (prefs.getString("languageset", "en").equals("th")) {
                    url += "&appname=learn.all.anime.drawing_th";
                }
            }
            try {
                // A third package name maps to a different appname value; this check runs whether
                // or not a language suffix was added above.
                if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts")) {
                    url = url + "&appname=com.ixnonor.crafts";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                url = url + "&rstream&page=1&num=60";
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Snapshot of the cache taken before the request. The refresh callback compares the
            // response with this value, not with whatever the cache holds when the response
            // arrives.
            String articlesJson = prefs.getString("jsonval", "");
            String finalUrl = url;
            // With no cache, a persistent Snackbar stays up while the first download runs; with a
            // cache, the list is already on screen and the refresh runs silently.
            if (articlesJson == null || articlesJson.trim().equals("")) {
                try {
                    final ConnectivityManager connManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    int searchErrorMsg;
                    String errorText;
                    // Connected mobile or Wi-Fi shows the downloading text, and neither shows the
                    // no-internet text. When the device reports no mobile network, only Wi-Fi is
                    // checked.
                    if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                        NetworkInfo.State mobileState = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                        if (mobileState == NetworkInfo.State.CONNECTED || connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                            searchErrorMsg = R.string.downloading_content;
                            errorText = getResources().getString(searchErrorMsg);
                        } else {
                            searchErrorMsg = R.string.no_internet;
                            errorText = getResources().getString(searchErrorMsg);
                        }

                    } else if (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                        searchErrorMsg = R.string.downloading_content;
                        errorText = getResources().getString(searchErrorMsg);
                    } else {
                        searchErrorMsg = R.string.no_internet;
                        errorText = getResources().getString(searchErrorMsg);
                    }
                    // LENGTH_INDEFINITE keeps the bar up until the callback dismisses it or
                    // changes its text.
                    final Snackbar snackbar = Snackbar.make(rootView, errorText, Snackbar.LENGTH_INDEFINITE);

                    snackbar.show();
                    Builders.Any.B getRequest = Ion.with(getContext()).load(finalUrl);
                    getRequest.asJsonArray().setCallback(new FutureCallback<JsonArray>() {

                        @Override
                        public void onCompleted(Exception e, JsonArray response) {
                            // A null response, as after a failed request, stores nothing and
                            // leaves the Snackbar visible with the no-internet text.
                            if (response != null) {
                                // The element count is saved with the JSON text so the refresh
                                // path can compare sizes.
                                prefs.edit().putInt("jsonvalLength", response.size()).apply();
                                prefs.edit().putString("jsonval", "" + response).apply();
                                parseArticles("" + response);
                                if (snackbar.isShown()) {
                                    snackbar.dismiss();
                                }
                            } else {
                                snackbar.setText(R.string.no_internet);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    Builders.Any.B getRequest = Ion.with(getContext()).load(finalUrl);
                    getRequest.asJsonArray().setCallback(new FutureCallback<JsonArray>() {

                        @Override
                        public void onCompleted(Exception e, JsonArray response) {
                            // On this path a null response does nothing, and the list rendered
                            // from the cache stays.
                            if (response != null) {
                                try {

                                    // The dd-MMM-yyyy string in the default locale serves as a day
                                    // stamp. The cached JSON is overwritten once per distinct
                                    // stamp, so later responses on the same day can render but are
                                    // not saved. A change of locale can alter the string for the
                                    // same day and allow another save.
                                    Date currentTime = Calendar.getInstance().getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String currDateStr = df.format(currentTime);

                                    SharedPreferences prefs = ArticleRead.this.prefs;
                                    if (!prefs.getString("articleSeed", "").equals(currDateStr)) {
                                        prefs.edit().putString("articleSeed", currDateStr).apply();
                                        ArticleRead.this.prefs.edit().putString("jsonval", "" + response).apply();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                // Renders again only when the size or the text differs from the
                                // snapshot; a cached 60-element array and an identical 60-element
                                // response leave the current list in place.
                                int storedJsonSize = ArticleRead.this.prefs.getInt("jsonvalLength", 0);
                                if (storedJsonSize != response.size() || !articlesJson.equals("" + response)) {
                                    parseArticles("" + response);

                                }
                                // Saved after the comparison, so the next refresh compares against
                                // this response's size.
                                ArticleRead.this.prefs.edit().putInt("jsonvalLength", response.size()).apply();

                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************************************************************************************
     *                      check internet connectivity
     *******************************************************************************************/
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // A failure while querying counts as connected, so the adapter is attached rather than
            // held back by the dialog.
            e.printStackTrace();
            return true;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // fetchArticles and the parsing path read prefs, so they fail if this assignment does
            // not happen.
            prefs = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Measured before the cache is parsed, so the adapter built from it receives the real
            // width.
            screenWidth = displaymetrics.widthPixels;
            String articlesJson = prefs.getString("jsonval", "");

            // Renders the cached array before any network request, so the list appears without
            // waiting.
            if (articlesJson != null && !articlesJson.trim().equals(""))
                parseArticles(articlesJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            bundle.putString("app_id", getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("ArticleTabClicked", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Downloads when nothing is cached; otherwise refreshes once per day stamp under
        // "articleDataSeed", a key kept apart from the "articleSeed" stamp that fetchArticles uses
        // to decide when to overwrite the cache.
        if (prefs.getString("jsonval", "").equals("")) {

            fetchArticles();

        } else {
            try {
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String currDateStr = df.format(currentTime);

                if (!prefs.getString("articleDataSeed", "").equals(currDateStr)) {
                    prefs.edit().putString("articleDataSeed", currDateStr).apply();
                    fetchArticles();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The adapter is attached only when connected, even when the data came from the cache; when
     * offline, the dialog keeps the adapter for a later retry.
     */
    public void setAdapterWhenOnline(final Context context, final RecyclerView recyclerView, final ArticleAdapter adapter) {
        try {
            if (isNetworkAvailable(context))
                recyclerView.setAdapter(adapter);
            else
                createNoConnectionDialog(context, recyclerView, adapter).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects a JSON array of objects; a string that cannot be parsed ends the method and leaves
     * the current list untouched.
     */
    public void parseArticles(String response) {
        try {
            ArrayList<Article> articleList = new ArrayList<>();
            JSONArray articleArray = new JSONArray(response);
            for (int i = 0; i < articleArray.length(); i++) {
                JSONObject resp = articleArray.getJSONObject(i);
                String imageUrl = "";
                String description = "";
                String articleTitle = "";
                int articleId = 0;
                String authorName = "";

                // Each field is read in its own try, so a missing or mistyped field keeps its
                // default (empty text or 0) and the article is still added.
                try {
                    if (resp.has("Author"))
                        authorName = resp.getString("Author");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (resp.has("id"))
                        articleId = resp.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (resp.has("Title"))
                        articleTitle = resp.getString("Title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Image and description are arrays whose first element is used; an empty array
                    // throws, and the default is kept.
                    if (resp.has("img"))
                        imageUrl = resp.getJSONArray("img").getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (resp.has("decsription"))
                        description = resp.getJSONArray("decsription").getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Article article = new Article(authorName, articleTitle, articleId, imageUrl, description);
                // Inserting at i is the same as appending, because the list holds exactly i
                // elements at this point, so server order is kept.
                articleList.add(i, article);
            }

            // Each call builds a new list and adapter, which replace what was shown.
            displayArticles(articleList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayArticles(ArrayList<Article> articleList) {
        try {

            recyclerView = rootView.findViewById(R.id.articleRecyclerView);
            // Keeps up to 20 off-screen item views before they are recycled, and enables
            // high-quality drawing caches.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // A new layout manager is set on every call, together with the new adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            final ArticleAdapter adapter = new ArticleAdapter(getActivity(), articleList, screenWidth);
            setAdapterWhenOnline(getContext(), recyclerView, adapter);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
