/*
 * Intercepts links from the onboarding web pages and turns each action into app behaviour. The
 * actions are: marking the onboarding as shown, leaving it for the main screen, starting a
 * purchase through PremiumPurchaser, saving the chosen plan preferences, opening the premium,
 * preference or plan page, showing privacy or terms, starting voice input, or going back. A
 * handled link returns true so the WebView does not load it, and other URLs get the default
 * handling. The SharedPreferences passed in carry state to the rest of the app. openPage either
 * navigates the onboarding activity in place or launches it.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

import java.net.URLDecoder;

// Handles the links of the onboarding pages (assets/onboarding/*.html), written as the app's other pages write them:
// http://app-links.example/<action>[/<value>] or deeplink://open/<action>[/<value>].
public class OnboardingWebClient extends WebViewClient {
    Context context;
    Activity activity;
    SharedPreferences prefs;
    String deepLink;
    /**
     * Set once a page reports /onboardingShown; nothing in this class clears it.
     */
    public boolean onboardingShown = false;

    public OnboardingWebClient(Context context, Activity activity, SharedPreferences prefs, String deepLink) {
        this.context = context;
        this.activity = activity;
        this.prefs = prefs;
        this.deepLink = deepLink;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links in neither of the two forms load normally.
        if (url == null || !(url.contains("app-links.example") || url.contains("deeplink://open"))) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        try {
            // The tests are substring matches taken in this order, and the first match wins; a
            // savePrefs link whose value contains /premium still saves, because /savePrefs/ is
            // tested earlier.
            if (url.contains("/onboardingShown")) {
                onboardingShown = true;
            } else if (url.contains("/skipOnboarding") || url.contains("/finishOnboarding")) {
                // Setting appOpened makes the splash screen go straight to the main screen on
                // later runs; any pending deep link is handed on as the link extra.
                prefs.edit().putBoolean("appOpened", true).putBoolean("showDismissNotify", false).apply();
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK is set because the start goes through a Context, which need not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (deepLink != null && !deepLink.isEmpty()) {
                    intent.putExtra("link", deepLink);
                }
                context.startActivity(intent);
                activity.finish();
            } else if (url.contains("/purchase/")) {
                // The text after /purchase/ picks the plan: lifetime and monthly map to their
                // stored product ids, and anything else maps to the six-month id, each with a
                // built-in default. A link that ends at /purchase/ has no second part, so the
                // index exception is caught below.
                String type = url.split("/purchase/")[1];
                String sku = type.equals("lifetime") ? prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4")
                        : type.equals("monthly") ? prefs.getString("monthly_premiumId", "monthly_premium_ios4")
                        : prefs.getString("six_month_premiumId", "6month_premium_ios4");
                prefs.edit().putBoolean("showDismissNotify", false).apply();
                // Every purchase link makes a new purchaser with its own billing connection; the
                // type is passed on so the result sets the matching purchase flag.
                new PremiumPurchaser(context, activity).purchase(context, sku, type);
            } else if (url.contains("/savePrefs/")) {
                // The value is URL-decoded as UTF-8 before it is stored as prefsPlan, so a%20b is
                // saved as "a b".
                prefs.edit().putString("prefsPlan", URLDecoder.decode(url.split("/savePrefs/")[1], "UTF-8")).apply();
            } else if (url.contains("/premium")) {
                openPage(view, "fromCardView");
            } else if (url.contains("/changePrefs")) {
                openPage(view, "changePrefs");
            } else if (url.contains("/myplan")) {
                openPage(view, "myplan");
            } else if (url.contains("/privacy") || url.contains("/terms")) {
                prefs.edit().putBoolean("showDismissNotify", false).apply();
                Intent intent = new Intent(context, PrivacyAndTerms.class);
                // Key and value are the same word: privacy or termsofuse.
                intent.putExtra(url.contains("/privacy") ? "privacy" : "termsofuse", url.contains("/privacy") ? "privacy" : "termsofuse");
                context.startActivity(intent);
            } else if (url.contains("/activateVoiceSearch") && activity instanceof OnBoardingMainActivity) {
                prefs.edit().putBoolean("showDismissNotify", false).apply();
                ((OnBoardingMainActivity) activity).startVoiceInput("");
            } else if (url.contains("/goback")) {
                activity.onBackPressed();
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        } catch (Exception e) {
            // A failure is only logged, and the link still counts as handled.
            e.printStackTrace();
        }
        return true;
    }

    // premium, change-prefs and plan pages: in place when this is the onboarding screen, else through it
    private void openPage(WebView view, String type) {
        if (activity instanceof OnBoardingMainActivity) {
            OnBoardingMainActivity onboarding = (OnBoardingMainActivity) activity;
            // fromCardView maps to premiumUrl, changePrefs to changePrefsUrl, and any other type
            // to planUrl.
            String url = type.equals("fromCardView") ? onboarding.premiumUrl : type.equals("changePrefs") ? onboarding.changePrefsUrl : onboarding.planUrl;
            onboarding.openPageIfOnline(view, url, activity);
        } else {
            Intent intent = new Intent(context, OnBoardingMainActivity.class);
            // changePrefs goes under the key changePrefs, while fromCardView and myplan both go
            // under fromCardView with the type as the value, so myplan gives fromCardView=myplan.
            intent.putExtra(type.equals("changePrefs") ? "changePrefs" : "fromCardView", type);
            context.startActivity(intent);
        }
    }
}
