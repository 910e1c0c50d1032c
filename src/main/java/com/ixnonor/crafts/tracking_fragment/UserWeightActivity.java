/*
 * Shows a bundled weight page in a WebView in one of two modes, chosen by the launching intent.
 * onCreate turns on JavaScript and DOM storage and sets an OnboardingWebClient. It then builds
 * both page addresses from the same asset path plus the query string from AnalyticsHelper, and
 * passes the chosen one to loadPageIfOnline. That method loads the page when a connection is
 * reported. Otherwise it shows a non-cancelable dialog: retry repeats the check, and cancel
 * finishes the activity.
 */
package com.ixnonor.crafts.tracking_fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import height.increase.home.exercise.R;

import com.ixnonor.crafts.onboarding_activity.OnboardingWebClient;

import app.shared.AnalyticsHelper;

import base.BaseActivity;

public class UserWeightActivity extends BaseActivity {
    WebView webView;
    AnalyticsHelper urlBuilder;
    /**
     * Read from the intent extra in onCreate. True selects the change page (pageType=change plus
     * the #change fragment); false, the default, selects the onboarding page.
     */
    boolean showPlanData = false;

    // ────────────────────────────────────────────────────────────────────
    // NO-INTERNET HANDLING
    // ────────────────────────────────────────────────────────────────────
    private AlertDialog showNoConnectionDialog(final Context context,
                                               final String url,
                                               final WebView webView) {
        // Starts as null, so if building the dialog throws, the caught exception leaves null as
        // the return value.
        AlertDialog dialog = null;
        try {
            // Not cancelable, so back presses and outside taps do nothing; the user has to pick
            // retry or cancel.
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Retry checks connectivity again. While still offline it
                                        // builds and shows a fresh dialog, so the loop lasts until
                                        // a connection appears or the user cancels.
                                        if (isNetworkAvailable(context)) {
                                            webView.loadUrl(url);
                                        } else {
                                            showNoConnectionDialog(context, url, webView).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // onCreate passes the activity itself as the context, so this
                                    // cast holds for those calls and cancel closes this screen.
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
        return dialog;
    }

    /**
     * True only when an active network exists and reports connected. If the lookup throws, it
     * falls through to return true, so the page load is attempted rather than blocked.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void loadPageIfOnline(final WebView webView,
                                 final String url,
                                 final Context context) {
        try {
            // Deciding here, rather than in onCreate, keeps the load and the dialog in one place
            // for both URLs.
            if (isNetworkAvailable(context)) {
                webView.loadUrl(url);
            } else {
                showNoConnectionDialog(context, url, webView).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ────────────────────────────────────────────────────────────────────
    // onCreate
    // ────────────────────────────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_weight);

        // The same preferences are handed to the web client below and read for the stored plan
        // string.
        SharedPreferences prefs = getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);
        urlBuilder = new AnalyticsHelper(UserWeightActivity.this, null, null);
        webView = findViewById(R.id.weightWebview);
        showPlanData = getIntent().getBooleanExtra("showPlanData", false);

        WebSettings webSettings = webView.getSettings();
        // Both settings are applied before any URL is loaded, so the first page load already runs
        // with scripts and DOM storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        OnboardingWebClient onboardingWebClient =
                new OnboardingWebClient(UserWeightActivity.this,
                        UserWeightActivity.this,
                        prefs, "");
        webView.setWebViewClient(onboardingWebClient);

        // initialURL and changeWeight are built from identical parts and differ only in the
        // suffixes added next. For example, with helper parameters "a=1", the onboarding URL
        // becomes ...weight.html?a=1&appname=...&pageType=onboarding.
        String initialURL =
                "file:///android_asset/onboarding/weight.html?" +
                        urlBuilder.getUrlParameters(UserWeightActivity.this) +
                        "&appname=keto.weightloss.diet.plan";
        String finalurl = initialURL + "&pageType=onboarding";
        String changeWeight =
                "file:///android_asset/onboarding/weight.html?" +
                        urlBuilder.getUrlParameters(UserWeightActivity.this) +
                        "&appname=keto.weightloss.diet.plan";
        String changeWeightPlan = changeWeight + "&pageType=change";

        // An empty or missing stored plan adds nothing. Otherwise the stored string is appended as
        // the prefs parameter, after pageType.
        String prefsPlan = prefs.getString("prefsPlan", "");
        if (!prefsPlan.equals("")) {
            changeWeightPlan += "&prefs=";
            changeWeightPlan += prefs.getString("prefsPlan", "");
        }

        // The fragment goes last so that it follows every query parameter. The log prints the
        // change URL even when the onboarding page is the one loaded.
        changeWeightPlan += "#change";
        Log.d("weightWebview", "" + changeWeightPlan);

        if (showPlanData) {
            loadPageIfOnline(webView, changeWeightPlan, UserWeightActivity.this);
        } else {
            loadPageIfOnline(webView, finalurl, UserWeightActivity.this);
        }
    }
}
