/*
 * Gathers device and app state into static fields on construction and reuses it to build query
 * strings for content requests. The constructor resolves the analytics trackers, reads the saved
 * language and package version, fills simCountry once from the SIM or locale, and sets device type
 * and app label; getUrlParameters and getQueryString later read that state. logEvent sends one
 * event to Google Analytics and to Firebase, each only when present. FavouritesStore and JsonCache
 * share the package-named SharedPreferences file through prefs.
 */
package app.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.others.ContentCard;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Locale;

// The app's shared helper: device/app state for the content URLs, the HTTP client,
// a SharedPreferences-backed JSON cache and favourites store, and event logging.
public class AnalyticsHelper {

    public static boolean isPremium = false;
    public static String activePlanId;
    public static String simCountry;
    public static String userTopic;
    public static int versionCode;
    public static String defaultTitle = "";
    public static String category = "";
    public static String deviceType = "";
    public static String premiumSkuId;
    public static String premiumPrice;
    public static String premiumPriceMicros;
    public static ArrayList<String> primaryList = new ArrayList<>();
    public static ArrayList<String> secondaryList = new ArrayList<>();

    /**
     * Kept for the process and replaced whenever a constructor receives a non-null one; logEvent
     * sends only through these static copies.
     */
    private static Tracker tracker;
    private static FirebaseAnalytics firebaseAnalytics;

    public String language = "en";
    public String appVersion = "";
    public FavouritesStore favouritesStore;
    public JsonCache cache;

    private final Context context;
    private final AsyncHttpClient httpClient = new AsyncHttpClient();

    public AnalyticsHelper(Context context, Tracker tracker, FirebaseAnalytics firebaseAnalytics) {
        // The application context outlives the screen that creates this helper, so holding it
        // keeps no activity alive; the given context is used only when no application context
        // exists.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Without the app's own (an install referral before the app was opened), the application's.
        if (tracker == null && AnalyticsHelper.tracker == null && this.context instanceof AnalyticsApplication) {
            tracker = ((AnalyticsApplication) this.context).getDefaultTracker();
        }
        if (firebaseAnalytics == null && AnalyticsHelper.firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        }
        if (tracker != null) {
            AnalyticsHelper.tracker = tracker;
        }
        if (firebaseAnalytics != null) {
            AnalyticsHelper.firebaseAnalytics = firebaseAnalytics;
        }
        SharedPreferences prefs = prefs(this.context);
        language = prefs.getString("languageset", "en");
        // If the package lookup throws, versionCode and appVersion keep their previous values and
        // construction continues.
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            versionCode = info.versionCode;
            appVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read only once per process here; initialize reads again when the first read left an
        // empty string.
        if (simCountry == null) {
            simCountry = readCountry(this.context);
        }
        // A screen whose smallest width is at least 600dp counts as a tablet: 600dp gives "t", a
        // 411dp phone gives "m".
        deviceType = isTablet(this.context, true) ? "t" : "m";
        defaultTitle = String.valueOf(this.context.getApplicationInfo().loadLabel(this.context.getPackageManager()));
        category = this.context.getPackageName();
        favouritesStore = new FavouritesStore(this.context);
        cache = new JsonCache(this.context);
    }

    // App-wide state for the main screen: the push topic of this user's app version.
    public void initialize() {
        // Package com.a.b at versionCode 12 gives the topic com.a.b_12; versionCode comes from the
        // constructor, so a helper must be constructed first or the suffix is 0.
        userTopic = context.getPackageName() + "_" + versionCode;
        if (simCountry == null || simCountry.isEmpty()) {
            simCountry = readCountry(context);
        }
    }

    public AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    // Parameters appended to a URL that already has a query: "&pkg=..&versionCode=..&lang=..&country=..[&data=1]"
    public String getUrlParameters(Context context) {
        // The language is read from prefs on each call, not from the language field, so a value
        // saved after construction takes effect at once.
        String lang = prefs(context).getString("languageset", "en");
        String params = "&pkg=" + context.getPackageName()
                + "&versionCode=" + versionCode
                + "&lang=" + lang
                + "&country=" + (simCountry == null ? "" : simCountry);
        // A null simCountry yields an empty country value, not the text "null"; premium users get
        // an extra data=1.
        if (isPremium) {
            params += "&data=1";
        }
        return params;
    }

    // The same parameters as a query of their own: "?pkg=..&versionCode=.."
    public String getQueryString(Context context) {
        // Replaces the leading & with ?: "&pkg=x&versionCode=3" becomes "?pkg=x&versionCode=3".
        return "?" + getUrlParameters(context).substring(1);
    }

    public void handleReferral(Context context) {
        logEvent("Referral", "App installed from referral", simCountry, false);
    }

    /**
     * Each backend is tried in its own try block, so a failure in one still lets the other log the
     * event; a backend no constructor has set up is skipped.
     */
    public static void logEvent(String category, String action, String label, boolean nonInteraction) {
        try {
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setNonInteraction(nonInteraction)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("action", action);
                bundle.putString("label", label);
                // Firebase event names allow only letters, digits and underscores, so every other
                // character becomes an underscore: "Video Play-1" is logged as Video_Play_1.
                firebaseAnalytics.logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context context, boolean anyNetwork) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Ads are shown to users who have not bought premium.
    public static boolean isAdsEnabled(Context context, boolean defaultValue) {
        // Premium always turns ads off; otherwise the saved showAds flag decides, with
        // defaultValue used until a flag has been saved.
        return !isPremium && prefs(context).getBoolean("showAds", defaultValue);
    }

    public static boolean isTablet(Context context, boolean largeOnly) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    static SharedPreferences prefs(Context context) {
        // Every value this class stores, favourites and cache included, lives in one private
        // preferences file named after the package.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    static String readCountry(Context context) {
        String country = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null && telephony.getSimCountryIso() != null) {
                country = telephony.getSimCountryIso();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a SIM country, the default locale's country is used, so a device set to en_US
        // gives "us".
        if (country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toLowerCase(Locale.ROOT);
    }

    // Favourite videos, kept as a JSON list of ContentCard in prefs "favslist", keyed by upper-case title.
    public static class FavouritesStore {
        private final Context context;

        FavouritesStore(Context context) {
            this.context = context;
        }

        /**
         * Parses the whole stored list on each call; an absent, empty or unparsable value gives a
         * new empty list, so callers never receive null.
         */
        public ArrayList<ContentCard> getFavourites() {
            try {
                String json = prefs(context).getString("favslist", "");
                if (json != null && !json.isEmpty()) {
                    ArrayList<ContentCard> list = new Gson().fromJson(json, new TypeToken<ArrayList<ContentCard>>() {
                    }.getType());
                    if (list != null) {
                        return list;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<>();
        }

        /**
         * key must already be upper case, since only the stored title is upper-cased before
         * comparing: key "YOGA" matches title "Yoga", key "Yoga" matches nothing.
         */
        public boolean isFavourite(String key) {
            for (ContentCard card : getFavourites()) {
                if (card.getTitle() != null && card.getTitle().toUpperCase().equals(key)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Appends without checking for an existing entry, so adding the same card twice stores it
         * twice.
         */
        public void addFavourite(String key, ContentCard card) {
            ArrayList<ContentCard> list = getFavourites();
            list.add(card);
            save(list);
        }

        public void removeFavourite(String key, ContentCard card) {
            ArrayList<ContentCard> list = getFavourites();
            // Walks from the end so a removal does not shift the indexes still to be checked;
            // every entry with a matching title is removed, not only the first.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getTitle() != null && list.get(i).getTitle().toUpperCase().equals(key)) {
                    list.remove(i);
                }
            }
            save(list);
        }

        private void save(ArrayList<ContentCard> list) {
            prefs(context).edit().putString("favslist", new Gson().toJson(list)).apply();
        }
    }

    // Server responses kept in prefs under "json_<key>"; "main" holds the categories list.
    public static class JsonCache {
        private final Context context;

        JsonCache(Context context) {
            this.context = context;
        }

        public void saveJson(String json, String key) {
            // The json_ prefix keeps cached responses apart from other settings in the shared
            // file; a save under key main is what getCategoriesJson returns.
            prefs(context).edit().putString("json_" + key, json).apply();
        }

        public String getCategoriesJson() {
            // Returns an empty string, not null, when no categories response has been saved.
            return prefs(context).getString("json_main", "");
        }
    }
}
