/*
 * Builds one Retrofit instance on the first getClient call and returns that same instance
 * afterwards, reached through the static instance field; JSON responses are parsed by Gson.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// Retrofit client of the story console (StoriesActivity).
public class ApiClient {

    public static final ApiClient instance = new ApiClient();

    private static final String BASE_URL = "https://content.example/";

    private Retrofit retrofit = null;

    public Retrofit getClient() {
        if (retrofit == null) {
            // answers are delivered on the main thread
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            // Relative endpoint paths of the service interfaces are resolved against the base URL,
            // which Retrofit accepts only when it ends with a slash.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
