// Stand-in for the app's app-event logger (not served here): events go to Logcat.
package events;

import android.content.Context;
import android.util.Log;

public class EventLogger {
    private static EventLogger instance;

    private EventLogger() {
    }

    public static synchronized EventLogger getInstance(Context context) {
        if (instance == null) instance = new EventLogger();
        return instance;
    }

    public void logEvent(String name) {
        Log.d("EventLogger", name);
    }
}
