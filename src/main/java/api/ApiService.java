package api;

import com.ixnonor.crafts.fragment.newTracking.model.Base;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

// The story console: the pages of one story (type "story"), asked by the story's id.
public interface ApiService {

    @GET("story-console/get-stories-api.php")
    Call<Base> getData(@Query("page") String page, @Query("type") String type,
                       @Query("appname") String appName, @Query("lang") String lang,
                       @Query("versionCode") String versionCode);
}
