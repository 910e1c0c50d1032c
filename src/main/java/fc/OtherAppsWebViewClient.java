package fc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import webclient.HomeWebViewClient;

/** Web client of another app's home page (onboarding/newhome.html&appname=..): the home pages' link handling. */
public class OtherAppsWebViewClient extends HomeWebViewClient {

    public OtherAppsWebViewClient(Context context, Activity activity, SharedPreferences prefs, String appName) {
        super(context, activity, prefs);
    }
}
