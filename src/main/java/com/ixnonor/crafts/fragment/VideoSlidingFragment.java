/*
 * Shows a scrolling list of video cards for one search name taken from the fragment arguments,
 * either fetched from a server or read from the stored favourites. onCreateView reads the "name",
 * "tag" and "sliding" arguments, builds the request base URL and calls requestVideos, which either
 * calls fetchVideos or shows a retry dialog when there is no connection. fetchVideos turns the
 * JSON array reply into ContentCard objects and hands them to showVideoList, which builds the
 * VideoAdapter. For English it then requests a second JSON array of sentence entries and pushes
 * them into that same adapter. progressView is a shared loading overlay; rootView is kept so later
 * view creations reuse the first layout without a new request.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.AnalyticsHelper;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.ContentCard;
import com.ixnonor.crafts.others.VideoAdapter;

import cz.msebera.android.httpclient.Header;

import height.increase.home.exercise.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import sentences.SentenceItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSlidingFragment extends Fragment
{
    /**
     * Loading overlay from the layout, shown at the end of onCreateView and hidden by
     * showVideoList, the request failure handler, onPause and, once a list exists, onResume.
     */
    private View progressView;
    RecyclerView recyclerView;
    AnalyticsHelper analyticsHelper;
    /**
     * Read from the boolean "tag" argument; it selects the "?tag=" query instead of "?lurl=" and
     * is also passed to the adapter.
     */
    boolean isTagSearch = false;
    boolean useGridLayout;
    int screenWidth;
    int screenHeight;
    int memoryClassMb;
    /**
     * Set at the end of every showVideoList call, even when building the list failed, so onResume
     * knows it may hide the overlay.
     */
    boolean listDisplayed = false;
    View rootView;
    /**
     * Starts at 3 but is set to 0 both in onCreateView and at the start of showVideoList, so the
     * item loop there runs exactly videos.size() times.
     */
    int adOffset = 3;
    /**
     * Indexes in the combined list that get an ad placeholder card; onCreateView replaces it with
     * an empty list, and the same list is handed to VideoAdapter.
     */
    ArrayList<Integer> adPositions = new ArrayList<>();
    VideoAdapter videoAdapter = null;
    /**
     * True only when the "sliding" argument is the string "true"; it makes showVideoList use a
     * single-column vertical list instead of a two-column grid on non-tablet devices.
     */
    boolean isSlidingLayout = false;
    /**
     * Search term from the "name" argument; "favourites" switches to the local favourites store,
     * and it is URL-encoded into both the video and sentence requests.
     */
    String searchName = "";
    /**
     * Rebuilt as an empty list right before each sentence request, then filled by that request's
     * success handler and given to videoAdapter.
     */
    ArrayList<SentenceItem> sentenceItems = null;
    /**
     * Empty public no-argument constructor, which the framework needs to re-create the fragment;
     * all setup comes from the arguments in onCreateView.
     */
    public VideoSlidingFragment()
    {

    }

    /**
     * Builds a non-cancelable dialog offering retry or cancel; returns null if building fails, in
     * which case the caller's show() throws and its own catch handles it.
     */
    private AlertDialog createRetryDialog(final Context context, final String baseUrl)
    {

        AlertDialog alertDialog = null;
        try
        {

            // setCancelable(false) means the user must press one of the two buttons; back and
            // outside taps do not dismiss it.
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    try
                                    {
                                        // Retry checks the connection again; when it is up it
                                        // rebuilds the same URL as requestVideos, e.g. "home
                                        // workout" becomes "home+workout" followed by
                                        // "&versionCode=" and the helper's extra parameters.
                                        if (isNetworkAvailable(context))
                                        {
                                            fetchVideos(baseUrl+ URLEncoder.encode(searchName, "UTF-8")+"&versionCode="+AnalyticsHelper.versionCode+analyticsHelper.getUrlParameters(getActivity()));
                                        }
                                        else
                                        {
                                            // Still offline: a fresh dialog is built and shown, so
                                            // the user keeps getting the prompt until the
                                            // connection returns or they cancel.
                                            createRetryDialog(context, baseUrl).show();
                                        }
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Cancel closes the whole host activity; the cast assumes the
                                    // context passed in is an Activity, and the catch absorbs the
                                    // failure if it is not.
                                    try
                                    {
                                        ((Activity) context).finish();
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();

                                    }
                                }
                            }).create();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return alertDialog;
    }


    /**
     * Hides the overlay when leaving the screen so it is not still visible on return before a list
     * has loaded.
     */
    @Override
    public void onPause()
    {
        try {
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
    @Override
    public void onResume()
    {
        try
        {
            // The favourites list is rebuilt on every resume, so favourites changed elsewhere show
            // up; after a failed list build searchName is reset to "", which stops these reloads.
            if(searchName.equals("favourites")){
                try {

                    // Detaching the old adapter first makes sure the list does not keep showing
                    // stale favourites.
                    recyclerView.setAdapter(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadFavourites();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Only hides the overlay once a list has been shown; before that a request may still
            // be pending and the overlay stays up.
            if (listDisplayed)
            {
                progressView.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onResume();
    }
    /**
     * Loads the bold font from assets; returns null if the asset cannot be loaded, and that null
     * is passed straight into the adapter.
     */
    public Typeface getBlackTypeface(Context context) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    /**
     * Runs synchronously: the stored favourites go directly to showVideoList tagged "favs", with
     * no network request.
     */
    void loadFavourites(){
        try {
            showVideoList(analyticsHelper.favouritesStore.getFavourites(),"favs");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends an asynchronous GET through the helper's shared client; both callbacks run later, so
     * the fields they use must still be valid by then.
     */
    void fetchVideos(String url)
    {
        try {



            Log.e("json","json data from server "+url);
            // getContext() is passed along with the request.
            analyticsHelper.getHttpClient().get(getContext(),url, new  AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        // The body is decoded with the platform default charset, which is UTF-8 on
                        // Android, and must be a top-level JSON array or the catch below skips
                        // showing any list.
                        String result = new String(bytes);

                        JSONArray jsonArray = new JSONArray(result);
                        ContentCard contentCard;
                        ArrayList<ContentCard> contentCardArrayList = new ArrayList<>();

                        try {
                            // index is incremented once per pass at the end, so it always equals
                            // arraysIndex; each element becomes one card whether or not its fields
                            // are present.
                            for (int arraysIndex = 0,index = 0; arraysIndex<jsonArray.length();arraysIndex++){
                                contentCard = new ContentCard();
                                try{
                                    // Each field sits in its own try, so a missing key leaves only
                                    // that field unset and the card is still added to the list.
                                    contentCard.setLink(jsonArray.getJSONObject(index).getString("channelname"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try{
                                    // The same "high thumbnail" value goes into both the image URL
                                    // and the subtitle.
                                    contentCard.setImageUrl(jsonArray.getJSONObject(index).getString("high thumbnail"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try{
                                    contentCard.setSubtitle(jsonArray.getJSONObject(index).getString("high thumbnail"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try{
                                    // Description and latest-tag always get these fixed colour
                                    // strings rather than values from the reply.
                                    contentCard.setDescription("#24C6DC");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try{
                                    contentCard.setLatestTag("#514A9D");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }try{
                                    contentCard.setTitle(jsonArray.getJSONObject(index).getString("title"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }try{
                                    contentCard.setCategory(jsonArray.getJSONObject(index).getString("id"));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // Tags and view count fail silently: no stack trace is printed
                                // when the key is missing or the count is not a whole number.
                                try{
                                    JSONArray tagsArray = jsonArray.getJSONObject(index).getJSONArray("tags");
                                    contentCard.addTags(tagsArray);
                                }catch (Exception e){

                                }
                                // viewcount arrives as a string; e.g. "1234567" parses to 1234567,
                                // formatCount gives "1.2M", and "1500" gives "1.5k", which
                                // toUpperCase turns into "1.5K".
                                try{
                                    long count = Long.parseLong(jsonArray.getJSONObject(index).getString("viewcount"));
                                    contentCard.setViewCount(formatCount(count).toUpperCase());
                                }catch (Exception e){

                                }
                                // The index is advanced before the add, so a failed add cannot
                                // leave the loop stuck on the same element.
                                try{

                                    index++;
                                    contentCardArrayList.add(contentCard);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // Only reached when the whole array parsed; an empty array still
                            // builds an empty adapter and hides the overlay.
                            showVideoList(contentCardArrayList,"category");

                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //load sentences here

                    if(analyticsHelper.language.equals("en")){
                        // Runs after the video list step whether or not it succeeded;
                        // sentenceItems is reset before the request so a later reply never mixes
                        // with older results.
                        try {
                            sentenceItems = new ArrayList<>();
                            AsyncHttpClient jsonRequester = new AsyncHttpClient();
                            String sentenceUrlFinal = "";
                            URLEncoder.encode(searchName,"UTF-8");
                            try {
                                // One package name gets " Keto" appended to the query, so "salad"
                                // becomes "salad+Keto" after encoding.
                                if(getActivity().getPackageName().equals("com.ixnonor.ketorecipes")){
                                    sentenceUrlFinal = "https://api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q="+URLEncoder.encode((searchName+" Keto"),"UTF-8");
                                }else{
                                    sentenceUrlFinal = "https://api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q="+URLEncoder.encode((searchName),"UTF-8");
                                }
                            } catch (Exception e) {
                                // If the package check throws, for example because the fragment is
                                // no longer attached and getActivity() is null, the plain query is
                                // used instead.
                                sentenceUrlFinal = "https://api.example/RIA/textMagic/neo/textMagic.php?s=loopy&dataAPI&q="+URLEncoder.encode((searchName),"UTF-8");
                                e.printStackTrace();
                            }
                            // This request uses a new client instead of the helper's shared one;
                            // the helper's URL parameters are appended after the query.
                            jsonRequester.get(sentenceUrlFinal+analyticsHelper.getUrlParameters(getActivity()), new AsyncHttpResponseHandler() {
                                // A failed sentence request does nothing: the video list stays as
                                // it is and no message is shown.
                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes,
                                                      Throwable throwable) {

                                }

                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    try {
                                        String result = new String(bytes);

                                        JSONArray jsonArray = new JSONArray(result);
                                        // Each entry may lack any of heading, url, img or
                                        // sentences; a missing key becomes an empty string, so
                                        // every element still yields one SentenceItem.
                                        for(int index=0;index<jsonArray.length();index++){
                                            JSONObject sentenceItem = jsonArray.getJSONObject(index);
                                            String heading = "";
                                            String url = "";
                                            String image = "";
                                            String sentence = "";
                                            if(sentenceItem.has("heading")){
                                                heading = sentenceItem.getString("heading");
                                            }
                                            if(sentenceItem.has("url")){
                                                url = sentenceItem.getString("url");
                                            }
                                            if(sentenceItem.has("img")){
                                                image = sentenceItem.getString("img");
                                            }
                                            if(sentenceItem.has("sentences")){
                                                sentence = sentenceItem.getString("sentences");
                                            }

                                            sentenceItems.add(new SentenceItem(heading,url,image,sentence));
                                        }
                                        // Hands the sentences to the adapter that showVideoList
                                        // built; if no adapter was created, this throws and the
                                        // catch drops the sentences.
                                        videoAdapter.setItems(sentenceItems);

                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }
                            });
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                // A failed video request hides the overlay and shows a short no-internet toast;
                // the sentence request is not started on this path.
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    try {
                        progressView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps each power of 1000 from 10^3 to 10^18 to its letter; a TreeMap lets floorEntry pick the
     * largest threshold not above a count.
     */
    private static final NavigableMap<Long, String> UNIT_SUFFIXES = new TreeMap<>();
    static {
        UNIT_SUFFIXES.put(1_000L, "k");
        UNIT_SUFFIXES.put(1_000_000L, "M");
        UNIT_SUFFIXES.put(1_000_000_000L, "G");
        UNIT_SUFFIXES.put(1_000_000_000_000L, "T");
        UNIT_SUFFIXES.put(1_000_000_000_000_000L, "P");
        UNIT_SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }
    /**
     * Shortens a count to at most three significant figures plus a unit letter, keeping one
     * decimal only when it is not zero.
     */
    public static String formatCount(long count) {
        // Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (count == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // Negative counts are formatted as positive with a leading minus, e.g. -2500 becomes
        // "-2.5k".
        if (count < 0) return "-" + formatCount(-count);
        if (count < 1000) return Long.toString(count); //deal with easy case

        // floorEntry picks the unit: for 1234567 it is 1000000 with "M"; counts from 1000 up
        // always find an entry, so e is never null here.
        Map.Entry<Long, String> e = UNIT_SUFFIXES.floorEntry(count);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the unit keeps one extra digit: 1234567 / 100000 = 12, meaning
        // 1.2.
        long truncated = count / (divideBy / 10); //the number part of the output times 10
        // A decimal appears only for values under 10 units with a nonzero tenth: 12 gives "1.2M",
        // 20 gives "2M", and 150 with unit k gives "15k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
    /**
     * Asks the connectivity service for the active network; true only when one exists and reports
     * connected.
     */
    public boolean isNetworkAvailable(Context context)
    {
        try
        {

            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If the lookup throws, the method reports true, so the request is attempted anyway and
        // its own failure path handles the outcome.
        return true;
    }
    /**
     * Entry point for the network path: online builds the full URL and calls fetchVideos, offline
     * shows the retry dialog built for the same base URL.
     */
    public void requestVideos(final Context context,String baseUrl){
        try{
            if(isNetworkAvailable(context)) {

                fetchVideos(baseUrl+URLEncoder.encode(searchName, "UTF-8")+"&versionCode="+AnalyticsHelper.versionCode+analyticsHelper.getUrlParameters(getActivity()));
            }
            else{
                createRetryDialog(context,baseUrl).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Loads the regular font from assets, returning null on failure just like getBlackTypeface.
     */
    public Typeface getRegularTypeface(Context context){
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }catch (Exception e){
            e.printStackTrace();
        }
        return typeface;

    }
    /**
     * Replaces the layout manager, merges ad placeholders into the card list and installs a new
     * VideoAdapter; any failure, such as a null list, shows a "nothing found" dialog instead.
     */
    void showVideoList(ArrayList<ContentCard> videos,String cpType)
    {
        try {
            LinearLayoutManager layoutManager = null;
            // Tablets ("t") always get a two-column grid; the horizontal manager set in
            // onCreateView is replaced on every path here.
            if (AnalyticsHelper.deviceType != null && AnalyticsHelper.deviceType.equals("t"))
            {

                layoutManager = new GridLayoutManager(getActivity(), 2);
                recyclerView.setLayoutManager(layoutManager);
            }
            else
            {
                if(!isSlidingLayout) {
                    layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }else{
                    layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                    recyclerView.setLayoutManager(layoutManager);
                }

            }

            int index = 0;
            int itemIndex = 0;

            // With adOffset at 0 the output has exactly videos.size() entries, so each ad
            // placeholder pushes one video off the end.
            adOffset = 0;
            ArrayList<ContentCard> items = new ArrayList<>();
            ContentCard item;
            while (index<videos.size()+adOffset)
            {
                item = new ContentCard();
                // Worked example: 5 videos and adPositions [2] give video0, video1, ad, video2,
                // video3; itemIndex only advances on non-ad slots.
                if(adPositions.contains(index)){
                    // placeholder entry for an ad slot
                    try {
                        item.setTitle("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setDescription("#606c88");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setLatestTag("#3f4c6b");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setLink("facebook");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        item.setCategory("ad");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // Real cards are reused as given, not copied, so the adapter shares the same
                    // ContentCard objects as the source list.
                    item = videos.get(itemIndex);
                    itemIndex++;
                }
                try {
                    items.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                index++;
            }

            // The adapter receives the overlay, recycler view and screen size; the item height
            // hint is a quarter of the screen height, e.g. 1920 px gives 480.
            videoAdapter = new VideoAdapter(items,adPositions, getRegularTypeface(getContext()),
                    getBlackTypeface(getContext()), useGridLayout, memoryClassMb,
                    getResources(),getActivity().getPackageName(), getActivity(),null,progressView,isSlidingLayout,recyclerView,screenWidth,screenHeight/4,searchName,isTagSearch);
            recyclerView.setAdapter(videoAdapter);
            progressView.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try{
                // The message depends on whether the search name contains "fav"; searchName is
                // then cleared so onResume stops reloading favourites.
                String message = searchName.contains("fav")?"No favourites found":"No videos found";
                searchName = "";
                // OK and cancel both go back, leaving this empty screen.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setTitle(message)
                        .setPositiveButton(getString(R.string.ok_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try{
                                            getActivity().onBackPressed();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                try{
                                    getActivity().onBackPressed();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .create()
                        .show();
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
        // Set on both success and failure, so onResume will hide the overlay either way.
        listDisplayed = true;
    }


    /**
     * Hides three activity menu items on this screen; findItem returns null for an item missing
     * from the menu, and the resulting exception skips the items after it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        try
        {
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.favs).setVisible(false);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the view only once; later calls return the cached rootView, so no new request is made
     * when the view is re-created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        try
        {
            setHasOptionsMenu(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The favourites path calls showVideoList before useGridLayout, the screen size and the
        // memory class are assigned below, so that first adapter gets their default values.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.video_fragemnt_adapter, container, false);
            LinearLayout adContainer = null;

            try
            {
                adContainer = rootView.findViewById(R.id.slidingLinear);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                // Reuses the host activity's helper when it is a SecondMainActivity that has one,
                // otherwise builds a standalone helper for this fragment.
                analyticsHelper = ((SecondMainActivity)getActivity()).analyticsHelper;
                if(analyticsHelper==null){
                    analyticsHelper = new AnalyticsHelper(getActivity(),null,null);
                }
            }catch (Exception e){
                analyticsHelper = new AnalyticsHelper(getActivity(),null,null);
            }

            try {

                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                // Attaching a click listener makes the overlay clickable, so taps on it are
                // consumed instead of reaching the list underneath.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                recyclerView = rootView.findViewById(R.id.recyclerView);
                // Temporary horizontal manager; showVideoList always replaces it before the
                // adapter is set.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
                recyclerView.setLayoutManager(layoutManager);
                try{
                    isSlidingLayout = false;
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A missing "sliding" argument leaves isSlidingLayout false; if getArguments() is
                // null, the catch also leaves it false.
                String type = getArguments().getString("sliding");
                if(type!=null&&type.equals("true")){
                    isSlidingLayout = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                try {
                    // Must be read before the base URL is chosen, since it decides between the tag
                    // and the lurl query parameter.
                    isTagSearch = getArguments().getBoolean("tag",false);

                }catch (Exception e){
                    e.printStackTrace();
                }
                searchName = getArguments().getString("name");
                String json_url;
                // The search name is appended later by requestVideos, e.g. "?tag=" plus
                // "stretching" gives "?tag=stretching".
                if(isTagSearch){
                    json_url = getString(R.string.homeurl)+"?tag=";
                }else{
                    json_url = getString(R.string.homeurl)+"?lurl=";
                }
                // A null "name" argument throws here, so no list is requested and the overlay
                // shown below stays up until onPause.
                if(searchName.equals("favourites")){
                    loadFavourites();
                }else {
                    requestVideos(getActivity(), json_url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try
            {
                // adPositions is replaced with an empty list here, after the request was started,
                // so no ad slots are inserted.
                useGridLayout = AnalyticsHelper.isTablet(getActivity(), true);
                adOffset = 0;
                adPositions = new ArrayList<>();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                // From API 17 the real metrics include system bars; older versions fall back to
                // getMetrics, which excludes them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {

                    getActivity().getWindowManager().getDefaultDisplay()
                            .getRealMetrics(metrics);
                }
                else
                {
                    getActivity().getWindowManager().getDefaultDisplay()
                            .getMetrics(metrics);
                }
                screenHeight = metrics.heightPixels;
                screenWidth = metrics.widthPixels;
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
               ActivityManager activityManager =
                        (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

                // Per-app memory limit in megabytes, passed to the adapter.
                memoryClassMb = activityManager.getMemoryClass();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Shown after the request starts; for favourites the list is already built, so
                // onResume, seeing listDisplayed, hides it again.
                progressView.setVisibility(View.VISIBLE);
                try {
                    AnalyticsHelper.logEvent("Sliding page", "effects added", AnalyticsHelper.category, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                // A second event marks creation; both events are logged only on the first view
                // build, since cached views skip this block.
                AnalyticsHelper.logEvent("Sliding page", "created", AnalyticsHelper.category, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the cached view on every call, including the first.
        return rootView;

    }




}
