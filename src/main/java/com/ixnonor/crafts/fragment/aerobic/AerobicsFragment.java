/*
 * Shows an aerobics home page in a WebView once the device is online, and in the background picks
 * a random workout category and stores it in preferences. onViewCreated styles the status bar and
 * calls loadWhenOnline. That method either runs loadHomePage at once or shows a no-connection
 * dialog whose retry button repeats the same check. loadHomePage builds the page URL from a local
 * asset path, the analytics helper's query string, a fixed app name and an optional dark flag; it
 * then configures and loads the WebView and calls fetchRandomCategory with a second URL built from
 * the same helper. The helper chosen in loadHomePage is kept in apiHelper, and fetchRandomCategory
 * uses its HTTP client, so that call must come after the helper is set.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import height.increase.home.exercise.R;

import java.util.Random;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import app.shared.AnalyticsHelper;

import webclient.HomeWebViewClient;

public class AerobicsFragment extends Fragment {
    /**
     * Set by loadHomePage and used afterwards by fetchRandomCategory for its HTTP client; null
     * until the page has been loaded.
     */
    AnalyticsHelper apiHelper;
    WebView webView;
    /**
     * Starting page inside the app's assets; loadHomePage appends query parameters to this field
     * in place.
     */
    String homeUrl = "file:///android_asset/onboarding/newhome.html";

    SharedPreferences prefs = null;
    HomeWebViewClient webViewClient;
    /**
     * Builds a dialog without showing it; back presses and outside touches cannot dismiss it.
     * Returns null if building throws.
     */
    private AlertDialog showNoConnectionDialog(final Context context, final View view) {
        try {
            return new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks connectivity again: when online the page loads into
                                // the saved view; otherwise a fresh copy of this dialog is shown,
                                // so the user stays here until online or until they cancel.
                                if (isNetworkAvailable(context))
                                    loadHomePage(view);
                                else
                                    showNoConnectionDialog(context, view).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // Cancel closes the hosting activity; the context must be that Activity
                        // for the cast to succeed, otherwise the exception is only printed.
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) context).finish();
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
    private void loadHomePage(View view) {
        try {
            webView = view.findViewById(R.id.newHome_webView);
            try {
                // Reuses the host activity's analytics helper when it has one. If that helper is
                // null, or the host is not a MainActivity and the cast throws, a new helper is
                // built instead.
                if (((MainActivity) getActivity()).analyticsHelper == null)
                    apiHelper = new AnalyticsHelper(getActivity(), null, null);
                else
                    apiHelper = ((MainActivity) getActivity()).analyticsHelper;
            } catch (Exception e) {
                apiHelper = new AnalyticsHelper(getActivity(), null, null);
            }
            // Resulting order: asset path, the helper's query string, the fixed app name, then
            // "&dark" only under night mode.
            homeUrl = homeUrl + apiHelper.getQueryString(getActivity());
            homeUrl = homeUrl + "&appname=aerobics.workout.weightloss";

            try {
                // uiMode packs several flags; masking with UI_MODE_NIGHT_MASK isolates the night
                // bits so the comparison ignores the rest.
                int currentNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    // Night mode is active, we're using dark theme
                    homeUrl = homeUrl + "&dark";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            webViewClient = new HomeWebViewClient(getActivity(), getActivity(), prefs);
            WebSettings webSettings = webView.getSettings();
            try {
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The first load after MainActivity sets its initialized flag uses normal caching
                // and clears the flag, so later loads prefer cached content until the flag is set
                // again. A host that is not a MainActivity also falls back to cache-first.
                if (((MainActivity) getActivity()).initialized) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).initialized = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            } catch (Exception e) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("newhomeopen", "url: " + homeUrl);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);
            final String catListUrl = "https://videos.example/videos_api/cdn/aerobics.workout.weightloss?versionCode=" + AnalyticsHelper.versionCode + apiHelper.getUrlParameters(getActivity());
            // The request is asynchronous; the page load above does not wait for it.
            fetchRandomCategory(catListUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try so that a failure while loading the page still records the open
        // event with the stored language, which defaults to "en".
        try {
            Bundle bundle = new Bundle();
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getActivity().getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // which this flag enables.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLUE);
        loadWhenOnline(getContext(), view);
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
            // A failure while querying connectivity counts as online, so callers attempt the load
            // instead of showing the dialog.
            e.printStackTrace();
            return true;
        }

    }

    /**
     * Entry point used by onViewCreated; the dialog's retry button performs the same check itself.
     */
    public void loadWhenOnline(final Context context, final View view) {
        try {
            if (isNetworkAvailable(context))
                loadHomePage(view);
            else
                showNoConnectionDialog(context, view).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void fetchRandomCategory(String catListUrl) {
        try {
            // Asynchronous GET through the helper's client; results arrive in the handler below
            // and failures are ignored.
            apiHelper.getHttpClient().get(getContext(), catListUrl, new AsyncHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // If the fragment is detached by the time the response arrives,
                        // getActivity() is null and the outer catch absorbs the exception.
                        SharedPreferences prefs = AerobicsFragment.this.getActivity().getSharedPreferences(AerobicsFragment.this.getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String myResponse = new String(response);
                        JSONArray list = new JSONArray(myResponse);
                        try {
                            int cuurentSize = list.length();
                            Random rand = new Random();


                            // Uniform index in [0, length): a 5-element list yields 0 to 4. An
                            // empty list makes nextInt throw, which sends control to the fallback.
                            int i = rand.nextInt(cuurentSize);

                            JSONObject jsonObject = list.getJSONObject(i);
                            String category = jsonObject.getString("category");
                            prefs.edit().putString("randomAerobicCategory", category).apply();
                        } catch (Exception e) {

                            // The fallback stores the first element's category; it also runs when
                            // the random element lacks "category". On an empty list
                            // getJSONObject(0) throws as well, and nothing is stored.
                            JSONObject jsonObject = list.getJSONObject(0);
                            String category = jsonObject.getString("category");
                            prefs.edit().putString("randomAerobicCategory", category).apply();
                            e.printStackTrace();
                        }

                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network or server errors leave any previously stored category unchanged.
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain newHome_webView, which loadHomePage looks up in this
        // view.
        return inflater.inflate(R.layout.fragment_aerobic, container, false);
    }
}
