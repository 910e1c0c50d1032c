/*
 * Shows a page bundled in the app's assets inside a WebView, with a floating button that opens the
 * search screen. onViewCreated colours the status bar, sets up the button, then calls
 * checkConnectionAndLoad, which either runs loadWebView or shows a dialog whose retry repeats the
 * same check. loadWebView builds the page URL from analytics query parameters and the night-mode
 * setting, configures and loads the WebView, then starts fetchRandomCategory, which saves one
 * randomly picked category from a remote JSON array to the app's shared preferences. State shared
 * across calls is the url field, rebuilt on every load, and the host MainActivity's initialized
 * flag, which picks the cache mode.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.Random;

import height.increase.home.exercise.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import app.shared.AnalyticsHelper;

import org.json.JSONArray;

import cz.msebera.android.httpclient.Header;

import webclient.HomeWebViewClient;

public class BabyLed extends Fragment {

    WebView webView;
    HomeWebViewClient webViewClient;
    AnalyticsHelper analyticsHelper;
    public FloatingActionButton voiceFab;

    /**
     * Base page address; loadWebView reassigns it with a query appended, so every later load first
     * cuts it back at the first question mark.
     */
    String url="file:///android_asset/babyled/index.html";


    /**
     * Null until loadWebView opens the package-named private preferences and passes them to the
     * WebView client.
     */
    SharedPreferences prefs=null;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }

    /**
     * Back and outside touches can't close this dialog, so the user must choose retry or cancel;
     * the method returns null if building it throws.
     */
    private AlertDialog createErrorDialog(final Context context, final View view) {
        AlertDialog dialog=null;
        try {
            dialog= new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry checks connectivity again: on success it loads the page
                                // into the same view, otherwise it builds and shows a fresh copy
                                // of this dialog, so the loop lasts until a network appears or the
                                // user cancels.
                                if (isNetworkAvailable(context)) {
                                    loadWebView(view);
                                } else {
                                    createErrorDialog(context, view).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                // Cancel moves to newTrackHomeFragment and selects that item in
                                // the bottom bar so the bar matches the shown screen; any failure,
                                // such as a host that is not MainActivity, is only logged.
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment,null);
                                    ((BottomNavigationView)((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).create();
        }catch (Exception e){
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Steps run in order: pick the analytics helper, rebuild the URL, configure and load the
     * WebView, then start the category fetch; a throw skips the rest of that chain, but the
     * analytics event below is still logged.
     */
    private void loadWebView(View view){
        try {
            webView = view.findViewById(R.id.newHome_webView);

            try {
                // Reuses the host activity's helper; a null field or a failed cast falls back to a
                // new helper built from the activity.
                analyticsHelper = ((MainActivity)getActivity()).analyticsHelper;
                if(analyticsHelper==null)
                    analyticsHelper = new AnalyticsHelper(getActivity(), null, null);
            } catch (Exception e) {
                analyticsHelper = new AnalyticsHelper(getActivity(), null, null);
            }

            // Cutting at the first '?' stops parameters piling up across retries: a url already
            // ending in '?x=1&dark' goes back to the bare asset path before the current query
            // string is added.
            url = url.split("\\?")[0] + analyticsHelper.getQueryString(getActivity());

            // For Dark Mode
            try {

                // The masked uiMode bits equal UI_MODE_NIGHT_YES only in dark theme; the marker is
                // added after the query string, so it reaches the page as one more parameter.
                if((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                        Configuration.UI_MODE_NIGHT_YES)
                    url += "&dark";

            }catch (Exception e){e.printStackTrace();}

            prefs=getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

            webViewClient = new HomeWebViewClient(getActivity(),getActivity(),prefs);

            WebSettings webSettings = webView.getSettings();

            try {

                webSettings.setDomStorageEnabled(true);
                // The local page needs JavaScript and DOM storage to run its scripts and keep
                // their data.
                webSettings.setJavaScriptEnabled(true);

            }catch (Exception e){e.printStackTrace();}

            try {
                // The activity flag is consumed here: the first load after it is set uses normal
                // caching and clears it, later loads prefer cached copies, and a failed cast also
                // falls back to cache first.
                if (((MainActivity) getActivity()).initialized) {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity) getActivity()).initialized = false;
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }catch (Exception e){
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            Log.d("newhomeopen","url: "+ url);


            webView.getSettings().setAllowContentAccess(true);


            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);

            // The request goes to the homeurl string resource with the version code and the
            // helper's URL parameters appended.
            fetchRandomCategory(getString(R.string.homeurl)+"?versionCode="+AnalyticsHelper.versionCode+analyticsHelper.getUrlParameters(getActivity()));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Logs the open event with the saved language, defaulting to "en"; this runs whether
            // or not the load steps above succeeded.
            Bundle params = new Bundle();
            params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened", params);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Requests a JSON array asynchronously through the helper's HTTP client and stores one
     * element's "category" string under "randomCategory"; a failed request, unreadable body or
     * error leaves the stored value as it was.
     */
    void fetchRandomCategory(String url){
        try {
            analyticsHelper.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final int statusCode, Header[] headers, final byte[] responseBody) {
                    try {
                        final SharedPreferences prefs=getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String jsonStr = new String(responseBody);
                        JSONArray jsonArray = new JSONArray(jsonStr);

                        try {

                            Random random = new Random();
                            // nextInt(length) gives an index from 0 to length-1, e.g. 0 to 4 for
                            // five entries; an empty array makes it throw, the fallback's lookup
                            // of element 0 then throws as well, and nothing is saved.
                            int index = random.nextInt(jsonArray.length());

                            prefs.edit().putString("randomCategory", jsonArray.getJSONObject(index).getString("category")).apply();
                        }catch (Exception e){
                            // If the chosen element has no "category" string, the first element's
                            // value is stored instead.
                            prefs.edit().putString("randomCategory", jsonArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(final int statusCode, Header[] headers, final byte[] errorResponse, Throwable e) {

                }

            });

        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window paints the status bar colour only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // set, so the flag is added before the colour.
        Window window = getActivity().getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Color.BLUE);


        try {
            voiceFab = view.findViewById(R.id.main_fab_voice);

            // The search button is hidden for package names containing "kids" and for one exact
            // package name, and shown for all others.
            if(getActivity().getPackageName().contains("kids") || getActivity().getPackageName().equals("baby.led.weaning.cookbook"))
                voiceFab.hide();
            else
                voiceFab.show();

            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens SecondMainActivity with the boolean extra "searchFragment" set to
                        // true.
                        Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                        intent.putExtra("searchFragment", true);
                        getActivity().startActivity(intent);
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


        // Loading starts only after the button is configured and receives this fragment's inflated
        // layout.
        checkConnectionAndLoad(getContext(),view);
    }

    /**
     * Returns true when an active network exists and is connected, false when none does; if the
     * lookup itself throws, it returns true so loading is still attempted.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean status=true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                status = true;
            else
                status = false;
        } catch (Exception e) {
            status = true;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Called from onViewCreated; the dialog's retry button performs the same check on its own
     * rather than calling this.
     */
    public void checkConnectionAndLoad(Context context, View view) {
        try {
            if (isNetworkAvailable(context)) {
                this.loadWebView(view);
            } else {
                createErrorDialog(context,view).show();
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
