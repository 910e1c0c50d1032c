/*
 * Shows groups of apps in a vertical RecyclerView, fed from a JSON document that is cached in
 * shared preferences and refreshed from a remote endpoint. onViewCreated sets up the
 * GroupingAdapter with the screen size and two lists, groupNames and groupIndexes, which the
 * fragment fills and passes back through updateGroupings. Cached JSON stored under "groupingDatas"
 * is parsed right away, and fetchGroupings always runs. A fetched response is parsed only when no
 * cache existed, and it is then stored, so later openings show what the previous fetch wrote.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fc.AppGroup;
import fc.GroupedApp;
import fc.GroupingAdapter;

import height.increase.home.exercise.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.shared.AnalyticsHelper;

public class GroupingFragment extends Fragment {

    RecyclerView recyclerView;
    GroupingAdapter adapter;

    AnalyticsHelper appHelper;

    SharedPreferences preferences = null;

    /**
     * These lists are shared with the adapter: the same list objects go to its constructor and to
     * updateGroupings. They start empty in onViewCreated, and parseGroupings only appends to them.
     */
    ArrayList<String> groupNames;
    ArrayList<Integer> groupIndexes;


    public GroupingFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grouping, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A host that is not a MainActivity makes the cast throw, and the catch builds a new
        // AnalyticsHelper. A MainActivity with a null helper gets the same fallback.
        try {
            MainActivity mainActivity = (MainActivity)getActivity();
            appHelper = mainActivity.analyticsHelper;
            if(appHelper==null)
                appHelper = new AnalyticsHelper(getActivity(),null,null);
        }catch (Exception e){
            appHelper = new AnalyticsHelper(getActivity(),null,null);
        }

        preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // Full display size in pixels, handed to the adapter as its width and height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        groupNames = new ArrayList<>();
        groupIndexes = new ArrayList<>();

        try{
            recyclerView = view.findViewById(R.id.groupingRecyclerView);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter = new GroupingAdapter(getActivity(),getActivity(),appHelper,groupNames,groupIndexes,width,height);
            recyclerView.setAdapter(adapter);
        }catch (Exception  e)
        {
            e.printStackTrace();
        }

        // Parsing happens at most once per view creation: with a cache it runs here and the fetch
        // only saves, and without one the fetch's response is parsed. On first launch the list
        // stays empty until the request succeeds. On the next launch that saved response is shown
        // at once while a new fetch replaces the cache.
        try {
            String preference = preferences.getString("groupingDatas","");
            if(!preference.equals("")) {
                parseGroupings(preferences.getString("groupingDatas", ""));
            }

                fetchGroupings();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void fetchGroupings() {
        try {

            String makeURL = "https://api.example/apps-grouping-console/get-apps-api.php";
            // Appends the helper's query string to the endpoint address.
            makeURL+= appHelper.getQueryString(getActivity());

            appHelper.getHttpClient().get(makeURL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headerFields, byte[] bytes) {

                    try {
                        // Decodes the body with the platform default charset.
                        String responseString = new String(bytes);
                        String preference = preferences.getString("groupingDatas","");
                        // Reading the cache again here decides whether this response is shown now
                        // or only stored for the next opening.
                        if(preference.equals(""))
                            parseGroupings(responseString);
                        preferences.edit().putString("groupingDatas", responseString).apply();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // On failure nothing changes, and any groups already parsed from the cache stay on
                // screen.
                @Override
                public void onFailure(int i, Header[] headerFields, byte[] bytes, Throwable throwable) {

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expects an object whose "home" key holds a "groups" array. An empty string or a missing key
     * leaves the adapter untouched, and any JSON error is swallowed, so no update is made.
     */
    public void parseGroupings(String response) {
        try
        {
            if(!response.equals(""))
            {

                JSONObject responseObject = new JSONObject(response);
                if(responseObject.has("home")) {
                    JSONObject homeObject = responseObject.getJSONObject("home");
                    if(homeObject.has("groups"))
                    {
                        JSONArray jsonArray = homeObject.getJSONArray("groups");
                        ArrayList<AppGroup> groupings = new ArrayList<>();
                        // a group without "apps" reuses the previous group's list
                        ArrayList<GroupedApp> items = null;
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            // Each group adds the label "groupings" and its position, so three
                            // groups append names ["groupings","groupings","groupings"] and
                            // indexes [0,1,2].
                            groupNames.add("groupings");
                            groupIndexes.add(i);

                            // Every field falls back to an empty string when its key is absent,
                            // and getString turns numeric values into their text.
                            String id = "";
                            if(jsonArray.getJSONObject(i).has("id"))
                                id = jsonArray.getJSONObject(i).getString("id");
                            String groupName = "";
                            if(jsonArray.getJSONObject(i).has("name"))
                                groupName = jsonArray.getJSONObject(i).getString("name");
                            String shortDescription = "";
                            if(jsonArray.getJSONObject(i).has("shortDescription"))
                                shortDescription = jsonArray.getJSONObject(i).getString("shortDescription");
                            String imageUrl = "";
                            if(jsonArray.getJSONObject(i).has("imageUrl"))
                                imageUrl = jsonArray.getJSONObject(i).getString("imageUrl");

                            // Only a present "apps" array starts a new list, so a first group
                            // without one is given null items.
                            if(jsonArray.getJSONObject(i).has("apps"))
                            {
                                items = new ArrayList<>();
                                JSONArray arr = jsonArray.getJSONObject(i).getJSONArray("apps");
                                for(int j=0;j<arr.length();j++)
                                {
                                    String appId = "";
                                    if(arr.getJSONObject(j).has("id"))
                                        appId = arr.getJSONObject(j).getString("id");
                                    String appName = "";
                                    if(arr.getJSONObject(j).has("name"))
                                        appName = arr.getJSONObject(j).getString("name");
                                    String appPackage = "";
                                    if(arr.getJSONObject(j).has("packageName"))
                                        appPackage = arr.getJSONObject(j).getString("packageName");
                                    String frontImg = "";
                                    if(arr.getJSONObject(j).has("frontImageUrl"))
                                        frontImg = arr.getJSONObject(j).getString("frontImageUrl");
                                    String backImg = "";
                                    if(arr.getJSONObject(j).has("backImageUrl"))
                                        backImg = arr.getJSONObject(j).getString("backImageUrl");
                                    String color = "";
                                    if(arr.getJSONObject(j).has("color"))
                                        color = arr.getJSONObject(j).getString("color");

                                    GroupedApp groupedApp = new GroupedApp(appId,appName,appPackage,frontImg,backImg,color);
                                    // Adding at index j appends, because j always equals the
                                    // list's current size; the same holds for groupings.add(i,
                                    // ...) below.
                                    items.add(j,groupedApp);
                                }
                            }

                            AppGroup appGroup = new AppGroup(id,groupName,shortDescription,imageUrl,items);
                            groupings.add(i,appGroup);
                        }
                        // Runs once after all groups are read, passing the complete list together
                        // with the shared name and index lists.
                        adapter.updateGroupings(groupings,groupNames,groupIndexes);
                    }
                }
            }
        }catch (Exception e)
        {

        }
    }
}
