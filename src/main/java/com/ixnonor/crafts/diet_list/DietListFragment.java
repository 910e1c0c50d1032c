/*
 * Shows a list of diet plans in a RecyclerView, taking the plan JSON from a SharedPreferences
 * cache and refreshing that cache over HTTP at most once per calendar day. When the view is
 * created, the fragment reads its preferences, logs an analytics event, picks an AnalyticsHelper
 * and calls loadDietList. That method either fetches, reads the cache, or opens a no-connection
 * dialog whose retry button runs the same decision again. The cache key is dietListJson_ plus
 * currentCourseId when that preference is set, and dietListJson otherwise. Every render path turns
 * the stored object's home.plans array into DietPlanItem entries in the shared dietItems list and
 * passes it to showDietList, and the progress bar stays visible until a list is drawn.
 */
package com.ixnonor.crafts.diet_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import cz.msebera.android.httpclient.Header;

import height.increase.home.exercise.R;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plans.DietListAdapter;
import plans.DietPlanItem;

import app.shared.AnalyticsHelper;

/**
 * Screen state lives in the fields below and is changed from lifecycle callbacks, dialog button
 * listeners and the asynchronous HTTP response handler.
 */
public class DietListFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Supplies the URL parameters and HTTP client for fetchDietList and is passed on to the
     * adapter; it is set in onViewCreated, so fetching before that point fails inside the
     * surrounding try blocks.
     */
    AnalyticsHelper apiManager;
    /**
     * Its visibility doubles as a flag: it is hidden only after a list has been rendered, so
     * VISIBLE in onFailure means nothing is on screen yet.
     */
    ProgressBar progressBar;
    /**
     * Private preferences named after the package; they hold currentCourseId, the dietListJson
     * caches, courseDataSeed, courseVisibility and languageset, and every method here reads them,
     * so they must be set before any of those methods runs.
     */
    SharedPreferences prefs;
    /**
     * Shared by all three parse paths; each path clears it before rebuilding, and the same list
     * object is handed to the adapter.
     */
    ArrayList<DietPlanItem> dietItems=new ArrayList<>();
    /**
     * Overwritten by both getCourseNames and getCoursePackageNames, so after showDietList it holds
     * the package-name list, the later of the two calls.
     */
    ArrayList<String> courseList=null;

    /**
     * Builds a modal dialog offering retry or cancel; it returns null if building throws, and
     * callers then hit an exception on show() that their own try blocks absorb.
     */
    private AlertDialog createNoConnectionDialog(final Context context) {
        AlertDialog myDialog = null;
        try {
            // Non-cancelable, so the back button or an outside tap cannot dismiss it and the user
            // must choose one of the two buttons.
            myDialog = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry repeats the same decision tree as loadDietList; if the
                                // device is still offline, a fresh dialog replaces the one that
                                // just closed, so the prompt keeps coming back until the network
                                // returns or the user cancels.
                                if (isNetworkAvailable(context)) {
                                    // A set course id selects the per-course cache key
                                    // dietListJson_<id>; an empty one falls back to the shared
                                    // dietListJson key.
                                    if (!prefs.getString("currentCourseId", "").equals("")) {
                                        if (prefs.getString("dietListJson_" + prefs.getString("currentCourseId", ""), "").equals("")) {
                                            fetchDietList();
                                            return;

                                        } else {
                                            try {
                                                Date currentTime = Calendar.getInstance().getTime();
                                                String formattedString = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentTime);
                                                // The stamp is the current day formatted as
                                                // day-month-year, so it differs from the stored one
                                                // only on a new day; it is saved before fetching, so
                                                // a failed fetch still counts as that day's refresh.
                                                if (!prefs.getString("courseDataSeed", "").equals(formattedString)) {
                                                    prefs.edit().putString("courseDataSeed", formattedString).apply();
                                                    fetchDietList();

                                                } else {
                                                    loadDietListFromPrefs();
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (prefs.getString("dietListJson", "").equals("")) {
                                            fetchDietList();
                                            return;

                                        } else {
                                            try {
                                                Date currentTime = Calendar.getInstance().getTime();
                                                String formattedString = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentTime);
                                                if (!prefs.getString("courseDataSeed", "").equals(formattedString)) {
                                                    prefs.edit().putString("courseDataSeed", formattedString).apply();
                                                    fetchDietList();

                                                } else {
                                                    loadDietListFromPrefs();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // Showing a new dialog is what keeps the retry loop going
                                    // while the device stays offline.
                                    createNoConnectionDialog(context).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Cancel dismisses the dialog and sends the user to the home
                                // destination instead of leaving an empty list on screen.
                                dialog.dismiss();
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto))
                                            .setSelectedItemId(R.id.newTrackHomeFragment);

                                } catch (Exception e) {
                                    // The cast to MainActivity or the lookup of nav_view_keto can
                                    // fail when the fragment is detached or hosted elsewhere; the
                                    // exception is only printed and the dialog stays closed.
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return myDialog;
    }
    /**
     * Parses the courseVisibility preference, a JSON array of objects, into the list of their name
     * values in array order.
     */
    public ArrayList<String> getCourseNames() {
        String items="";
        try {
            items=prefs.getString("courseVisibility","");
            // An empty or "[]" preference gives null rather than an empty list, so the adapter
            // receives null in that case.
            if(!items.equals("") && !items.equals("[]"))
            {
                JSONArray json=new JSONArray(items);
                courseList=new ArrayList<>();
                for(int i=0;i<json.length();i++)
                {
                    // getString throws when an entry has no name, and the catch then returns null
                    // for the whole list, not a partial one.
                    courseList.add(i,json.getJSONObject(i).getString("name"));
                }
                return courseList;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return null;
    }

    /**
     * Same parsing as getCourseNames but collects package_name, so for valid input the two lists
     * line up index by index.
     */
    public ArrayList<String> getCoursePackageNames() {
        String items="";
        try {
            items=prefs.getString("courseVisibility","");
            if(!items.equals("") && !items.equals("[]"))
            {
                JSONArray json=new JSONArray(items);
                courseList=new ArrayList<>();
                for(int i=0;i<json.length();i++)
                {
                    courseList.add(i,json.getJSONObject(i).getString("package_name"));
                }
                return courseList;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return null;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefs must be assigned first, because the analytics block and loadDietList both read
        // them.
        this.prefs= getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        try {
            Bundle bundle = new Bundle();
            // The language is taken from languageset, defaulting to "en", and sent with the
            // CourseFragmentOpened event; a failure here is only printed so loading still goes
            // ahead.
            bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            bundle.putString("app_id", this.getActivity().getPackageName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("CourseFragmentOpened", bundle);

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        progressBar=view.findViewById(R.id.dietListProgress);
        recyclerView =view.findViewById(R.id.dietListRv);
        try {
            // Reuses the activity's helper when there is one; the catch also covers a host that is
            // not a MainActivity, where the cast throws, by building a standalone helper.
            if(((MainActivity)getActivity()).analyticsHelper==null)
            {
                apiManager=new AnalyticsHelper(getActivity(),null,null);
            }
            else
            {
                apiManager=((MainActivity)getActivity()).analyticsHelper;
            }
        }
        catch (Exception e)
        {
            apiManager=new AnalyticsHelper(getActivity(),null,null);
        }
        // Runs after the views are found, because loadDietList may render the cached list straight
        // away.
        loadDietList(getActivity());

    }

    public void fetchDietList()
    {
        try
        {
            // The course id, when present, is appended as the appname parameter after the helper's
            // own query string.
            String endpoint = "https://api.example/app-console/get-learn-series-api.php?page=home&type=home" + apiManager.getUrlParameters(getActivity());
            if(!prefs.getString("currentCourseId","").equals("") )
            {
                endpoint = endpoint+"&appname="+ prefs.getString("currentCourseId","");
            }
            Log.d("newbasevalues","url: "+endpoint);

            try {
                // The request is asynchronous, so the handler below runs after
                // loadDietListFromPrefs at the end of this method has already drawn any cached
                // list.
                apiManager.getHttpClient().get(endpoint, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            // The dialog appears only when no list has been rendered yet; if a
                            // cached list is showing, a failed refresh is silent.
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                createNoConnectionDialog(getActivity()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is decoded with the platform default charset.
                            String content = new String(responseBody);

                            if(!prefs.getString("currentCourseId","").equals("") )
                            {
                                // An empty body or "[]" leaves the cache untouched and draws
                                // nothing, keeping whatever the cache already showed.
                                if(!content.equals("") && !content.equals("[]"))
                                {
                                    // A body identical to the cached text needs no work, because
                                    // the cached list was already rendered.
                                    if(content.equals(prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),"")))
                                    {
                                        return;
                                    }


                                    try {
                                        Log.d("afawefaw","before dietListJson top");
                                        Log.d("afawefaw","before dietListJson id: "+"dietListJson_"+prefs.getString("currentCourseId",""));

                                        // With no cached copy for this course, the body is stored
                                        // and then parsed and rendered below, since nothing was on
                                        // screen yet.
                                        if(prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),"").equals(""))
                                        {
                                            Log.d("afawefaw","before dietListJson_ item top: "+prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),""));
                                            prefs.edit().putString("dietListJson_"+prefs.getString("currentCourseId",""), content).apply();
                                            Log.d("afawefaw","before dietListJson_ item bottom: "+prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),""));

                                        }
                                        else
                                        {
                                            if(!prefs.getString("currentCourseId","").equals("") )
                                            {
                                                prefs.edit().putString("dietListJson_"+prefs.getString("currentCourseId",""), content).apply();

                                            }
                                            else
                                            {
                                                prefs.edit().putString("dietListJson", content).apply();

                                            }
                                            // With an existing cache the new body is stored but
                                            // not rendered; the list drawn from the old cache
                                            // stays and the new data appears on the next load.
                                            return;
                                        }
                                        // The stored body must be an object whose home member
                                        // holds a plans array; otherwise the JSONException is
                                        // caught below and nothing renders.
                                        JSONArray jsonArray = new JSONObject(prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),"")).getJSONObject("home").getJSONArray("plans");
                                        dietItems.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each plan is built inside its own try, so one
                                            // malformed entry is skipped while the rest still
                                            // appear.
                                            try {
                                                ArrayList<String> goals = new ArrayList<>();
                                                // Missing keys become empty strings, so an entry
                                                // with only a name still produces an item.
                                                String courseName = jsonArray.getJSONObject(i).has("name")?jsonArray.getJSONObject(i).getString("name"):"";
                                                String courseId = jsonArray.getJSONObject(i).has("package_name")?jsonArray.getJSONObject(i).getString("package_name"):"";
                                                String coverImage = jsonArray.getJSONObject(i).has("coverImage")? jsonArray.getJSONObject(i).getString("coverImage"):"";
                                                String description = jsonArray.getJSONObject(i).has("description")? jsonArray.getJSONObject(i).getString("description"):"";
                                                // The detail field is filled from description as
                                                // well, so both carry the same text.
                                                String detail = jsonArray.getJSONObject(i).has("description")? jsonArray.getJSONObject(i).getString("description"):"";
                                                String quote = jsonArray.getJSONObject(i).has("quote")? jsonArray.getJSONObject(i).getString("quote"):"";
                                                // Goals are kept in array order; an element that
                                                // getString rejects is skipped after printing.
                                                if (jsonArray.getJSONObject(i).has("goals")){
                                                    JSONArray json = jsonArray.getJSONObject(i).getJSONArray("goals");
                                                    for (int j = 0; j < json.length(); j++) {
                                                        try {
                                                            goals.add(j, json.getString(j));
                                                        }
                                                        catch (JSONException e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                String badge;
                                                try {
                                                    // nextInt(6) yields 0 to 5; values 1 to 4 each
                                                    // select one label, and 0 and 5 both fall to
                                                    // trending, so trending has a 2 in 6 chance and each
                                                    // other label 1 in 6.
                                                    int num = new Random().nextInt(6);
                                                    if (num == 1) {
                                                        // getActivity() is null once the fragment is
                                                        // detached, and the catch then gives an empty badge.
                                                        badge = getActivity().getResources().getString(R.string.featured);
                                                    } else if (num == 2) {
                                                        badge = getActivity().getResources().getString(R.string.our_favorites);
                                                    } else if (num == 3) {
                                                        badge = getActivity().getResources().getString(R.string.try_something_new);
                                                    } else if (num == 4) {
                                                        badge = getActivity().getResources().getString(R.string.newly_added);
                                                    } else {
                                                        badge = getActivity().getResources().getString(R.string.trending);
                                                    }
                                                } catch (Exception exception) {
                                                    Log.d("grher", "error: " + exception.getMessage());
                                                    exception.printStackTrace();
                                                    badge = "";
                                                }

                                                dietItems.add(new DietPlanItem(courseName,courseId,coverImage,description,badge,detail,quote,goals,jsonArray.getJSONObject(i).toString()));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Hiding the bar before drawing marks the list as shown
                                        // for later onFailure checks.
                                        progressBar.setVisibility(View.GONE);
                                        showDietList(dietItems);

                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else
                            {
                                // Without a course id, only the shared dietListJson cache is
                                // involved; empty, "[]" and unchanged bodies are ignored as above.
                                if(!content.equals("") && !content.equals("[]")) {
                                    if(content.equals(prefs.getString("dietListJson",""))) {
                                        return;
                                    }

                                    try {
                                        // A cache that already existed gets the new body stored
                                        // without a redraw, matching the per-course branch.
                                        if (!prefs.getString("dietListJson", "").equals("")) {
                                            if(!prefs.getString("currentCourseId","").equals(""))
                                            {
                                                prefs.edit().putString("dietListJson_"+prefs.getString("currentCourseId",""), content).apply();
                                            }
                                            else
                                            {
                                                prefs.edit().putString("dietListJson", content).apply();
                                            }
                                            return;
                                        } else {

                                            if(!prefs.getString("currentCourseId","").equals("") && !prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),"").equals(""))
                                            {
                                                prefs.edit().putString("dietListJson_"+prefs.getString("currentCourseId",""), content).apply();
                                            }
                                            else
                                            {
                                                prefs.edit().putString("dietListJson", content).apply();
                                            }
                                        }
                                        JSONArray jsonArray = null;
                                        if(!prefs.getString("currentCourseId","").equals(""))
                                        {
                                             jsonArray = new JSONObject(prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),"")).getJSONObject("home").getJSONArray("plans");
                                        }
                                        else
                                        {
                                            jsonArray = new JSONObject(prefs.getString("dietListJson","")).getJSONObject("home").getJSONArray("plans");
                                        }
                                        dietItems.clear();
                                        // Unlike the per-course path, this loop has no per-entry
                                        // try, so a JSONException from one entry stops the loop
                                        // and skips rendering altogether.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            ArrayList<String> goals = new ArrayList<>();
                                            String courseName = jsonArray.getJSONObject(i).has("name")?jsonArray.getJSONObject(i).getString("name"):"";
                                            String courseId = jsonArray.getJSONObject(i).has("package_name")?jsonArray.getJSONObject(i).getString("package_name"):"";
                                            String coverImage = jsonArray.getJSONObject(i).has("coverImage")? jsonArray.getJSONObject(i).getString("coverImage"):"";
                                            String description = jsonArray.getJSONObject(i).has("description")? jsonArray.getJSONObject(i).getString("description"):"";
                                            String detail = jsonArray.getJSONObject(i).has("description")? jsonArray.getJSONObject(i).getString("description"):"";
                                            String quote = jsonArray.getJSONObject(i).has("quote")? jsonArray.getJSONObject(i).getString("quote"):"";
                                            if (jsonArray.getJSONObject(i).has("goals")){
                                                JSONArray json = jsonArray.getJSONObject(i).getJSONArray("goals");
                                                for (int j = 0; j < json.length(); j++) {
                                                    try {
                                                        goals.add(j, json.getString(j));
                                                    }
                                                    catch (JSONException e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            String badge;
                                            try {
                                                // Same badge draw as above: trending for 0 or 5, one
                                                // label each for 1 to 4, and an empty badge if the
                                                // lookup fails.
                                                int num = new Random().nextInt(6);
                                                if (num == 1) {
                                                    badge = getContext().getResources().getString(R.string.featured);
                                                } else if (num == 2) {
                                                    badge = getContext().getResources().getString(R.string.our_favorites);
                                                } else if (num == 3) {
                                                    badge = getContext().getResources().getString(R.string.try_something_new);
                                                } else if (num == 4) {
                                                    badge = getContext().getResources().getString(R.string.newly_added);
                                                } else {
                                                    badge = getContext().getResources().getString(R.string.trending);
                                                }
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                                badge = "";
                                            }

                                            dietItems.add(new DietPlanItem(courseName,courseId,coverImage,description,badge,detail,quote,goals,jsonArray.getJSONObject(i).toString()));
                                        }

                                        progressBar.setVisibility(View.GONE);
                                        showDietList(dietItems);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                        catch (Exception e) {
                            Log.d("artilceitem","error in async: "+e.getMessage());
                            e.printStackTrace();
                        }


                    }
                });

            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Shows the cached list while the request is pending
            loadDietListFromPrefs();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Reports whether an active network is connected, using the older NetworkInfo API.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo, for example in airplane mode, counts as offline.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the check itself threw; it reports online, so loading goes ahead
        // instead of showing the dialog.
        return true;
    }

    /**
     * Chooses between fetching, drawing the cache and showing the offline dialog; onViewCreated
     * calls it once, and the dialog's retry button repeats the same logic.
     */
    public void loadDietList(final Context context)
    {
        try {
            if (isNetworkAvailable(context)) {
                if(!prefs.getString("currentCourseId","").equals("") )
                {
                    // With no cache for this course there is nothing to show, so the fetch runs at
                    // once whatever the day stamp says.
                    if(prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),"").equals(""))
                    {
                        fetchDietList();
                        return;

                    }
                    else
                    {
                        try {
                            Date currentTime = Calendar.getInstance().getTime();
                            String formattedString = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentTime);
                            // courseDataSeed is one key shared by all courses, so after one course
                            // refreshes today, another cached course reads its cache until the
                            // stamp changes the next day.
                            if (!prefs.getString("courseDataSeed", "").equals(formattedString)) {
                                prefs.edit().putString("courseDataSeed", formattedString).apply();
                                fetchDietList();

                            } else {
                                // The same day with a cache present means no network request; the
                                // stored JSON is drawn directly.
                                loadDietListFromPrefs();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    if (prefs.getString("dietListJson", "").equals("")) {
                        fetchDietList();
                        return;

                    } else {
                        try {
                            Date currentTime = Calendar.getInstance().getTime();
                            String formattedString = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentTime);
                            if (!prefs.getString("courseDataSeed", "").equals(formattedString)) {
                                prefs.edit().putString("courseDataSeed", formattedString).apply();
                                fetchDietList();

                            } else {
                                loadDietListFromPrefs();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            else
            {
                // Offline start shows the dialog even when a cache exists; the cached list is
                // drawn only after retry succeeds.
                createNoConnectionDialog(context).show();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds dietItems from whichever cache key applies and draws it; it also runs right after
     * each fetch is sent, so stale data shows while the request is pending.
     */
    public void loadDietListFromPrefs()
    {
        // With no course id and no shared cache there is nothing to draw, so only a log line is
        // written and the progress bar stays.
        if (prefs.getString("currentCourseId","").equals("") && prefs.getString("dietListJson", "").equals("")) {
            Log.d("dietitem", " empty ");
        }

        else
        {
            Log.d("dietitem", " content exists:  "+prefs.getString("dietListJson", ""));
            try
            {
                JSONArray jsonArray = null;
                // The list is cleared before parsing, so the index-based add below starts from
                // position 0.
                dietItems.clear();
                if(!prefs.getString("currentCourseId","").equals("") )
                {
                    // A course id with no per-course cache ends here, leaving the list empty and
                    // the progress bar visible until the fetch result arrives.
                    if(prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),"").equals(""))
                    {
                        return;
                    }
                    jsonArray = new JSONObject(prefs.getString("dietListJson_"+prefs.getString("currentCourseId",""),"")).getJSONObject("home").getJSONArray("plans");

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        ArrayList<String> goals = new ArrayList<>();
                        String courseName = jsonArray.getJSONObject(i).has("name")?jsonArray.getJSONObject(i).getString("name"):"";
                        String courseId = jsonArray.getJSONObject(i).has("package_name")?jsonArray.getJSONObject(i).getString("package_name"):"";
                        String coverImage = jsonArray.getJSONObject(i).has("coverImage")? jsonArray.getJSONObject(i).getString("coverImage"):"";
                        String description = jsonArray.getJSONObject(i).has("description")? jsonArray.getJSONObject(i).getString("description"):"";
                        String detail = jsonArray.getJSONObject(i).has("description")? jsonArray.getJSONObject(i).getString("description"):"";
                        String quote = jsonArray.getJSONObject(i).has("quote")? jsonArray.getJSONObject(i).getString("quote"):"";
                        if (jsonArray.getJSONObject(i).has("goals")){
                            JSONArray json = jsonArray.getJSONObject(i).getJSONArray("goals");
                            for (int j = 0; j < json.length(); j++) {
                                try {
                                    goals.add(j, json.getString(j));
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        String badge;
                        try {
                            int num = new Random().nextInt(6);
                            if (num == 1) {
                                badge = getContext().getResources().getString(R.string.featured);
                            } else if (num == 2) {
                                badge = getContext().getResources().getString(R.string.our_favorites);
                            } else if (num == 3) {
                                badge = getContext().getResources().getString(R.string.try_something_new);
                            } else if (num == 4) {
                                badge = getContext().getResources().getString(R.string.newly_added);
                            } else {
                                badge = getContext().getResources().getString(R.string.trending);
                            }
                        } catch (Resources.NotFoundException e2) {
                            e2.printStackTrace();
                            badge = "";
                        }
                        // add(i, ...) works because the list was just cleared and every earlier
                        // index was filled in order; any exception aborts the loop instead of
                        // leaving a gap.
                        dietItems.add(i,new DietPlanItem(courseName,courseId,coverImage,description,badge,detail,quote,goals,jsonArray.getJSONObject(i).toString()));
                    }

                    // Hiding the bar here is what makes the onFailure check skip the dialog once a
                    // cached list is visible.
                    progressBar.setVisibility(View.GONE);
                    showDietList(dietItems);
                }
                else
                {
                    // Without a course id, the shared cache is parsed with the same home.plans
                    // layout and the same field defaults.
                    jsonArray = new JSONObject(prefs.getString("dietListJson","")).getJSONObject("home").getJSONArray("plans");

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        ArrayList<String> goals = new ArrayList<>();
                        String courseName = jsonArray.getJSONObject(i).has("name")?jsonArray.getJSONObject(i).getString("name"):"";
                        String courseId = jsonArray.getJSONObject(i).has("package_name")?jsonArray.getJSONObject(i).getString("package_name"):"";
                        String coverImage = jsonArray.getJSONObject(i).has("coverImage")? jsonArray.getJSONObject(i).getString("coverImage"):"";
                        String description = jsonArray.getJSONObject(i).has("description")? jsonArray.getJSONObject(i).getString("description"):"";
                        String detail = jsonArray.getJSONObject(i).has("description")? jsonArray.getJSONObject(i).getString("description"):"";
                        String quote = jsonArray.getJSONObject(i).has("quote")? jsonArray.getJSONObject(i).getString("quote"):"";
                        if (jsonArray.getJSONObject(i).has("goals")){
                            JSONArray json = jsonArray.getJSONObject(i).getJSONArray("goals");
                            for (int j = 0; j < json.length(); j++) {
                                try {
                                    goals.add(j, json.getString(j));
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        String badge;
                        try {
                            int num = new Random().nextInt(6);
                            if (num == 1) {
                                badge = getContext().getResources().getString(R.string.featured);
                            } else if (num == 2) {
                                badge = getContext().getResources().getString(R.string.our_favorites);
                            } else if (num == 3) {
                                badge = getContext().getResources().getString(R.string.try_something_new);
                            } else if (num == 4) {
                                badge = getContext().getResources().getString(R.string.newly_added);
                            } else {
                                badge = getContext().getResources().getString(R.string.trending);
                            }
                        } catch (Resources.NotFoundException e2) {
                            e2.printStackTrace();
                            badge = "";
                        }
                        dietItems.add(i,new DietPlanItem(courseName,courseId,coverImage,description,badge,detail,quote,goals,jsonArray.getJSONObject(i).toString()));
                    }

                    progressBar.setVisibility(View.GONE);
                    showDietList(dietItems);
                }
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }


    /**
     * Installs a new layout manager and a new adapter on each call, so every render replaces the
     * previous adapter instead of updating it.
     */
    public void showDietList(ArrayList<DietPlanItem> dietItems_)
    {
        Log.d("afawefaw","recycler view ");
        // The view cache keeps up to 20 off-screen rows so scrolling back does not rebind them.
        this.recyclerView.setItemViewCacheSize(20);
        this.recyclerView.setDrawingCacheEnabled(true);
        this.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // Course names and package names come from courseVisibility and can be null when that
        // preference is empty or malformed; the activity is passed twice, once as each adapter
        // parameter.
        DietListAdapter dietListAdapter =new DietListAdapter(getActivity(),getActivity(),dietItems_,apiManager,getCourseNames(),getCoursePackageNames());

        this.recyclerView.setAdapter(dietListAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, because the fragment manager adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.fragment_diet_list, container, false);

        return view;
    }

}
