/*
 * Checks where the launcher leads under Robolectric. SplashScreen is started, and the class name
 * of the intent it starts next is compared, first with fresh preferences and then with a returning
 * user's stored flags. The second case also starts MainActivity from that intent and checks its
 * bottom bars and its navigation destination.
 */
package height.increase.home.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Test;

/** Issue 2: the launcher leads a first run to onboarding and a later run to the main screen. */
public class StartTest extends AppTest {

    @Test
    public void firstRunLeadsToOnboarding() {
        Intent next = nextStarted(start(SplashScreen.class));
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunShowsMainActivityWithItsBottomBar() {
        // Stores the two values the returning-user case relies on; commit writes synchronously, so
        // they are in place before SplashScreen starts.
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        Intent next = nextStarted(start(SplashScreen.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        int[] bars = {R.id.nav_view, R.id.nav_view_premium, R.id.nav_view_keto, R.id.nav_view_athul, R.id.nav_view_baby};
        int shown = 0;
        for (int bar : bars)
            if (main.findViewById(bar) != null && main.findViewById(bar).getVisibility() == View.VISIBLE)
                shown++;
        // Exactly one of the five bottom bars must be visible. A bar missing from the layout
        // counts as not shown, so two visible bars give a count of 2 and fail.
        assertEquals(1, shown);
        assertTrue(main.navController.getCurrentDestination() != null);
    }
}
