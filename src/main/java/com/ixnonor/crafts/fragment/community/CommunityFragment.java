/*
 * Shows a community page from a bundled HTML asset inside a WebView, but only after a connectivity
 * check passes. Once the view exists, checkConnectionAndLoad either calls loadWebView directly or
 * shows a non-cancelable retry dialog. That dialog's Retry button repeats the check, and its
 * Cancel button backs out of the host activity. loadWebView builds the page URL by appending
 * analytics-supplied parameters and an optional dark-mode flag to the url field. It then
 * configures the WebView, attaches a CommunityWebViewClient and logs an analytics event carrying
 * the saved language.
 */
package com.ixnonor.crafts.fragment.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import dc.CommunityWebViewClient;

import height.increase.home.exercise.R;

import app.shared.AnalyticsHelper;

public class CommunityFragment extends Fragment {


    WebView webView;

    CommunityWebViewClient webViewClient;

    /**
     * Base address of the bundled page; it ends in "?" so the parameters that loadWebView appends
     * form its query string. loadWebView edits this field in place.
     */
    String url = "file:///android_asset/onboarding/home.html?";

    AnalyticsHelper appHelper;

    SharedPreferences preferences = null;

    public CommunityFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkConnectionAndLoad(getContext(),view);
    }
    /**
     * Called from onViewCreated, so the view passed in already holds the WebView that loadWebView
     * looks up. Any exception, including one raised while showing the dialog, is printed and the
     * page stays unloaded.
     */
    public void checkConnectionAndLoad(Context context,View view) {
        try
        {
            if (isNetworkAvailable(context))
            {
                loadWebView(view);
            }
            else {
                createRetryDialog(context,view).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reads the active network from ConnectivityManager; no active network, or one that is not
     * connected, gives false. If the lookup itself throws, control falls through to return true,
     * so loading is attempted rather than blocked.
     */
    public boolean isNetworkAvailable(Context context) {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetworkInfo!=null && activeNetworkInfo.isConnected())
                return true;
            else
                return false;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;

    }

    /**
     * setCancelable(false) stops Back and outside touches from closing the dialog, so the user
     * must pick Retry or Cancel. Returns null if building the dialog throws.
     */
    private AlertDialog createRetryDialog(Context context,View view) {
        AlertDialog alertDialog = null;
        try
        {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // AlertDialog buttons close their dialog after the click. When the
                            // device is still offline, a fresh dialog is therefore built and
                            // shown, so Retry can loop until a connection appears.
                            try {
                                if(isNetworkAvailable(context))
                                {
                                    loadWebView(view);
                                }
                                else
                                {
                                    createRetryDialog(context,view).show();
                                }
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                try {
                                    // Lets the host activity run its own back handling to leave
                                    // this screen.
                                    getActivity().onBackPressed();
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
        return alertDialog;
    }

    private void loadWebView(View view) {
        try
        {
            webView = view.findViewById(R.id.community_webView);

            try {
                // When the host is not a MainActivity, the cast throws ClassCastException and the
                // catch builds a fresh AnalyticsHelper. The same fallback covers a MainActivity
                // whose helper is still null.
                MainActivity mainActivity = (MainActivity)getActivity();
                appHelper = mainActivity.analyticsHelper;
                if(appHelper==null)
                    appHelper = new AnalyticsHelper(getActivity(),null,null);
            }catch (Exception e){
                appHelper = new AnalyticsHelper(getActivity(),null,null);
            }
            url+=appHelper.getUrlParameters(getActivity());
            try {
                // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits. For example,
                // with night mode on the URL gains "&android&dark", while the NO and UNDEFINED
                // cases leave it unchanged.
                int nightModeFlags =
                        getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        url+="&android"+"&dark";
                        break;

                    case Configuration.UI_MODE_NIGHT_NO:
                        break;

                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Opens the private preferences file named after the package; the same file is read
            // again below for the language and is handed to the WebView client.
            preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            webViewClient = new CommunityWebViewClient(getActivity(),getActivity(),preferences);
            WebSettings webSettings = webView.getSettings();
            try {
                // Enables JavaScript and DOM storage so scripts in the loaded page can run and use
                // localStorage.
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
            }catch (Exception e){
                e.printStackTrace();
            }

            try
            {
                // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired, and
                // goes to the network only when nothing is cached.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }catch (Exception e)
            {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }
            Log.d("communityurl","url: "+url);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Sits in its own try block, so the "communityfragmentopened" event is logged even if the
        // WebView setup above failed. The language comes from the "languageset" preference and
        // defaults to "en".
        try {
            Bundle params = new Bundle();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);
            String language = sharedPreferences.getString("languageset", "en");
            params.putString("language",language);
            FirebaseAnalytics.getInstance(getActivity()).logEvent("communityfragmentopened",params);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
