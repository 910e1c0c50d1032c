/*
 * Shows a bundled HTML page in a WebView for a named app, once a connectivity check passes.
 * onCreate opens the package-named preferences, creates its own AnalyticsHelper and finds the
 * WebView. checkConnectionAndLoad then either calls loadPage or shows a non-cancelable retry
 * dialog. loadPage reads the "appName" intent extra and appends the helper's query string, the app
 * name and an optional dark flag to the url field. It then configures the WebView and attaches an
 * OtherAppsWebViewClient given that name and the preferences.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import fc.OtherAppsWebViewClient;

import height.increase.home.exercise.R;

import app.shared.AnalyticsHelper;

public class OtherAppsActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Has no "?", so the text that loadPage adds begins directly after the file name; loadPage
     * changes this field in place.
     */
    String url = "file:///android_asset/onboarding/newhome.html";
    AnalyticsHelper appHelper;
    SharedPreferences preferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_apps);

        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        try {
            // Built fresh for this activity rather than taken from a host. If construction throws,
            // the error is printed and appHelper stays null.
            appHelper = new AnalyticsHelper(this,null,null);
        }catch (Exception e){
            e.printStackTrace();
        }

        webView = findViewById(R.id.newHome_webView);

        checkConnectionAndLoad(OtherAppsActivity.this);

    }

    public void checkConnectionAndLoad(Context context) {
        try
        {
            if (isNetworkAvailable(context))
            {
                loadPage();
            }
            else {
                createRetryDialog(context).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns false for no active network or one that is not connected. A lookup that throws falls
     * through to true, so loading is tried anyway.
     */
    public boolean isNetworkAvailable(Context context) {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null
                    && activeNetworkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Retry loads the page if a connection is now present, or else shows a newly built dialog
     * because the clicked one has closed. Cancel finishes the activity given as context. Returns
     * null if building the dialog throws.
     */
    private AlertDialog createRetryDialog(Context context) {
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
                            try {
                                if(isNetworkAvailable(context))
                                {
                                    loadPage();
                                }
                                else
                                {
                                    createRetryDialog(context).show();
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
                                ((Activity)context).finish();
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

    public void loadPage() {

        try {

            String appName = getIntent().getStringExtra("appName");
            OtherAppsWebViewClient webViewClient = new OtherAppsWebViewClient(OtherAppsActivity.this,this,preferences,appName);

            // For example, with appName "Notes" and night mode off, the URL becomes the base, then
            // the helper's query string, then "&appname=Notes"; with night mode on, "&dark"
            // follows.
            url+=appHelper.getQueryString(this);
            // A missing extra yields null, which string concatenation writes as the text "null" in
            // the appname parameter.
            url+="&appname="+appName;
            try {
                // Masking uiMode keeps only the night bits; the NO and UNDEFINED cases leave the
                // URL as it is.
                int nightModeFlags =
                        getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        url+="&dark";
                        break;

                    case Configuration.UI_MODE_NIGHT_NO:
                        break;

                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            Log.d("fafewa",url);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // Cached resources are used even when expired, and the network is used only when no
            // cached copy exists.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAllowContentAccess(true);
            webView.loadUrl(url);
            webView.setWebViewClient(webViewClient);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
