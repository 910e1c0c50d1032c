package height.increase.home.exercise;

import static org.junit.Assert.assertTrue;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;

/** Issue 3: a screen fetching from the content server replacement stores what its data folder holds. */
public class ContentServerTest extends AppTest {

    @Test
    public void mainActivityStoresTheServedLanguages() {
        prefs.edit().putBoolean("appOpened", true).putString("languageset", "en").commit();
        start(MainActivity.class);
        // waitFor polls because the languages are stored only once the fetch completes; the served
        // list holds a "fi" entry.
        assertTrue(waitFor(() -> prefs.getString("appLanguages", "").contains("\"fi\"")));
        assertTrue(prefs.getBoolean("multiplelanguages", false));
    }
}
