package dc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import webclient.HomeWebViewClient;

/** Web client of the community page (onboarding/home.html): the home pages' link handling. */
public class CommunityWebViewClient extends HomeWebViewClient {

    public CommunityWebViewClient(Context context, Activity activity, SharedPreferences prefs) {
        super(context, activity, prefs);
    }
}
