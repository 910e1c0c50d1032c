/*
 * Drives the launch chain by hand. Each activity started by the previous one is built from its
 * recorded intent and set up in turn, and each hop is printed, until nothing more is started. The
 * main looper then runs with its clock advancing for about five seconds while real time also
 * passes. Finally the test prints the final screen, the current tab when that screen is
 * MainActivity, and every visible non-empty text after laying out its window at 1080 by 6000
 * pixels.
 */
package height.increase.home.exercise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: runs the launcher under Robolectric, with the providers the host starts (AppTest), and prints the screen it leads to. */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // Setting the system property "returning" (for example -Dreturning=true) stores a
        // returning English user, so SplashScreen goes to MainActivity instead of onboarding.
        if (Boolean.getBoolean("returning"))
            prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next;
        // An implicit intent has no component and ends the chain, since there is no class to
        // build.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            // The recorded intent is passed in, so the next screen receives the same extras, such
            // as the "link" that SplashScreen forwards.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Fifty rounds of a 100 ms looper idle plus 100 ms of real sleep: the looper clock moves 5
        // s while network threads get real time to answer.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("screen shown: " + activity.getClass().getName());
        if (activity instanceof MainActivity)
            System.out.println("tab shown: " + ((MainActivity) activity).navController.getCurrentDestination().getLabel());
        View screen = activity.getWindow().getDecorView();
        // With no real display, the window is measured and laid out by hand. The tall 6000-pixel
        // height lets long lists lay out more rows to print.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 6000);
        print(screen);
    }

    static void print(View view) {
        // GONE and INVISIBLE subtrees are skipped whole, so only text a user could see is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
