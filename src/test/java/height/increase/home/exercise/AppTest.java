/*
 * Gives every test the application context and the app's private prefs file, named after the
 * package. Before each test it clears the WorkManager singletons and sets up the WorkManager and
 * Picasso init providers again. The helpers start activities fully through setup and read the next
 * started intent. They also wait on the main looper, cut off the network for one analytics client
 * or for the whole device, and search the visible text of a view tree.
 */
package height.increase.home.exercise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import com.squareup.picasso.PicassoProvider;

import app.shared.AnalyticsHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the app's prefs, the providers the manifest declares (Robolectric starts none), waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context context;
    protected SharedPreferences prefs;

    @Before
    public void setUpApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Robolectric keeps statics between tests, so an earlier test's WorkManager instance would
        // otherwise remain. Nulling both fields by reflection lets the provider below initialize
        // WorkManager again.
        for (String instance : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field workManager = WorkManagerImpl.class.getDeclaredField(instance);
            workManager.setAccessible(true);
            workManager.set(null, null);
        }
        // Each authority is the package name plus the provider's suffix; the order matters because
        // WorkManager is reset just above.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, context.getPackageName() + ".workmanager-init");
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
    }

    /** Idles the main looper until the condition holds (network answers come there), for at most 15 s. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // The condition is checked right after each idle, so one that already holds returns at
        // once. idle() runs only tasks already due and does not move the looper clock.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so the test ends instead of waiting on.
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        // An explicit intent for the class itself, with no extras.
        return start(activity, new Intent(context, activity));
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next recorded start off the queue, so repeated calls return later
        // starts, and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sends the helper's requests to a closed port, so that each fails at once. */
    protected static void unreachable(AnalyticsHelper helper) {
        helper.getHttpClient().setProxy("127.0.0.1", 9);
        // No retries and a 1000 ms timeout bound how long each failure takes.
        helper.getHttpClient().setMaxRetriesAndTimeout(0, 1000);
    }

    protected void offline() {
        // Only the active network is cleared; per-type network infos keep their state unless a
        // test sets them too.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Whether a visible TextView under the view shows the text. */
    protected static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        // Matching is by substring, so "Test Article One" also matches a view showing "Test
        // Article One paragraph 1".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
