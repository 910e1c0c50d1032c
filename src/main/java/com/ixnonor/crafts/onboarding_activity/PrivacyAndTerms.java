/*
 * Shows the privacy policy or the terms of use in a full-screen WebView, chosen by which intent
 * extra is present. onCreate builds both URLs from analytics query parameters and the app title,
 * then passes the chosen one to loadUrlIfConnected. That method checks connectivity. When offline,
 * it shows a non-cancellable dialog: the retry button checks again and either loads the page or
 * opens a new dialog, and the cancel button finishes the activity.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import app.shared.AnalyticsHelper;
import base.BaseActivity;
import height.increase.home.exercise.R;

public class PrivacyAndTerms extends BaseActivity {

    private AlertDialog showNoConnectionDialog(final Context ctx, final String url, final WebView webView) {
        // Stays null if building fails; callers then throw on show(), and their own catch blocks
        // absorb it.
        AlertDialog alertDialog = null;
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.no_connection));
            builder.setMessage(getString(R.string.no_internet));
            builder.setPositiveButton(getString(R.string.retry), new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (isNetworkAvailable(ctx)) {
                            webView.loadUrl(url);
                        } else {
                            // Each failed retry builds a fresh dialog, so the user can retry any
                            // number of times until a connection appears.
                            AlertDialog dialog1 = showNoConnectionDialog(ctx, url, webView);
                            dialog1.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        ((Activity) ctx).finish();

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

    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            return isConnected;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if the connectivity lookup throws; treating that as connected lets the page
        // load be attempted instead of showing the dialog.
        return true;

    }

    public void loadUrlIfConnected(WebView webView, String url, Context ctx) {
        try {
            // Logs the requested URL at debug level before the connectivity check.
            Log.d("theur", url);
            if (isNetworkAvailable(ctx)) {
                webView.loadUrl(url);
            } else {
                AlertDialog alertDialog = showNoConnectionDialog(ctx, url, webView);
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal must be requested before setContentView, or Android raises an error.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_and_terms);
        WebView webView = findViewById(R.id.privacyandtermsWebview);
        Intent intent =  getIntent();
        webView.getSettings().setJavaScriptEnabled(true);
        String privacyUrl="";
        String termsOfUsepath="";
        try {
            AnalyticsHelper analyticsHelper = new AnalyticsHelper(PrivacyAndTerms.this, null, null);
            // The analytics query string comes first and the title is appended with "&". The
            // fallback below starts the query with "?" itself, because no analytics parameters
            // come before it.
            termsOfUsepath = "https://legal.example/wellness/terms.php"+analyticsHelper.getQueryString(this)+"&apptitle=" +  getResources().getString(R.string.app_name2);
            privacyUrl = "https://legal.example/wellness/privacy.php"+analyticsHelper.getQueryString(this)+"&apptitle=" +  getResources().getString(R.string.app_name2);

        }catch (Exception e){
            termsOfUsepath = "https://legal.example/wellness/terms.php?apptitle=" +  getResources().getString(R.string.app_name2);
            privacyUrl = "https://legal.example/wellness/privacy.php?apptitle=" +  getResources().getString(R.string.app_name2);
            e.printStackTrace();
        }
        // If both extras are present, both loads run in order, with terms last.
        if (intent.getStringExtra("privacy") != null) {
            loadUrlIfConnected(webView, privacyUrl, PrivacyAndTerms.this);
        }
        if (intent.getStringExtra("termsofuse") != null) {
            loadUrlIfConnected(webView, termsOfUsepath, PrivacyAndTerms.this);
        }
    }
}
