package webclient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

import app.shared.AnalyticsHelper;
import app.shared.DeepLinkWebViewClient;

/**
 * Web client of the app's home pages (onboarding/newhome.html, babyled/index.html).
 * Their links follow the app's link grammar, which DeepLinkWebViewClient handles: each link
 * is handed to one made for the page's WebView. The pages are assets, so they work offline.
 */
public class HomeWebViewClient extends WebViewClient {
    Context context;
    Activity activity;
    DeepLinkWebViewClient links;

    public HomeWebViewClient(Context context, Activity activity, SharedPreferences prefs) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Made on the first link, since it needs a WebView and a URL. Later links reuse it, so it
        // keeps the first WebView and URL it was given.
        if (links == null) {
            AnalyticsHelper helper = null;
            try {
                // When activity is not MainActivity the cast throws and is caught. Both that case
                // and a null field fall back to a new helper.
                helper = ((MainActivity) activity).analyticsHelper;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (helper == null)
                helper = new AnalyticsHelper(activity, null, null);
            links = new DeepLinkWebViewClient(context, activity, url, view, null, true, helper);
        }
        // true stops the WebView from loading the URL itself.
        return links.shouldOverrideUrlLoading(view, url);
    }
}
