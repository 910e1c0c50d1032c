/*
 * Builds the home screen as a vertical RecyclerView in which each row is one named section. The
 * order list gives the sequence of sections, and for category rows the parallel positions list
 * gives the matching index into categories. View types encode both the row position and the
 * section. onBindViewHolder dispatches on the section name and fills each row, mostly from values
 * in the package-named SharedPreferences file and from JSON strings stored there. Several sections
 * build a horizontal child RecyclerView with its own adapter; the stories, category and
 * recommended adapters are kept so setAdManager can hand them a new interstitial later. Taps on
 * most home cards go through handleCardClick, which counts taps in preferences, may show the
 * interstitial first, and then calls openCard to navigate.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.articles.ArticlesAdapter;
import articles.Article;
import ec.ArticleAdapter;
import app.plans.DietPlansAdapter;
import plans.DietPlanItem;
import app.recentvideos.RecentVideosAdapter;
import app.recommended.RecommendedAdapter;
import app.shared.AnalyticsHelper;
import app.videos.RecentVideo;
import app.videos.VideoCategory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.ContentCard;

import height.increase.home.exercise.R;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the untyped ViewHolder base so one adapter can return eleven different holder classes,
 * one per entry in SECTIONS. Every bind casts the holder back to the class its section expects.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating resources, loading images with Glide and starting most activities. The
     * activity field is used instead where a cast to MainActivity, findViewById or loading
     * animations is needed.
     */
    Context context;
    Activity activity;
    /**
     * Opened in the constructor on the private preferences file named after the package. The many
     * context.getSharedPreferences calls elsewhere in this class name the same file, so they read
     * and write the same values as this field.
     */
    SharedPreferences prefs;
    /**
     * Section key for each row, one entry per adapter position. Every key is expected to be one of
     * SECTIONS, and the list size is the item count.
     */
    ArrayList<String> order;
    /**
     * Stays null until the constructor assigns it. A null list makes every otherCategories row
     * hide itself.
     */
    ArrayList<Category> categories=null;
    /**
     * Runs parallel to order: for an otherCategories row, positions.get(row) is the index into
     * categories whose name and items that row shows. Entries for other rows are not read in this
     * class.
     */
    ArrayList<Integer> positions;
    AnalyticsHelper dataManager;
    /**
     * Tile size handed unchanged to each CategoryAdapter built in bindSuperCat.
     */
    int itemWidth;
    int itemHeight;
    /**
     * Interstitial shown by handleCardClick and passed to the child adapters. It may be null until
     * one is loaded, and handleCardClick checks for that before showing it.
     */
    InterstitialAd adManager;
    /**
     * Fragment that owns this list. handleCardClick asks it to load the next interstitial, and it
     * is passed down to the category, stories and recommended adapters.
     */
    NewTrackHomeFragment trackFragment;
    /**
     * Null until updateStories supplies a list. While it is null or empty, bindStories attaches no
     * adapter to the stories row.
     */
    ArrayList<Story> stories=null;
    /**
     * Each of these child-adapter references holds the adapter last created during binding, kept
     * so setAdManager can reach it. A rebind replaces the stored adapter.
     */
    StoriesAdapter storiesAdapter=null;
    /**
     * Keyed by category index, so rebinding the same category overwrites its old entry instead of
     * adding a second one.
     */
    HashMap<Integer, CategoryAdapter> categoryAdapters=new HashMap<>();
    RecommendedAdapter recommendedAdapter=null;
    /**
     * Stores every argument as given, without copying the lists, so later changes the caller makes
     * to order, positions or categories show up on the next bind or notify. Stories start null and
     * are supplied separately through updateStories.
     */
    public HomeAdapter(Context context, Activity activity,AnalyticsHelper dataManager,ArrayList<String> order,ArrayList<Integer> positions,ArrayList<Category> categories,int itemWidth,int itemHeight,InterstitialAd adManager,NewTrackHomeFragment trackFragment) {
        this.context = context;
        this.activity = activity;
        this.dataManager=dataManager;
        this.order=order;
        this.positions=positions;
        this.categories=categories;
        this.itemWidth=itemWidth;
        this.itemHeight=itemHeight;
        this.adManager=adManager;
        this.trackFragment = trackFragment;
        prefs = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
    }



    /**
     * Replaces the stories together with order and positions and redraws every row, because a new
     * order can move or add sections and each row's view type depends on both its position and its
     * key. If order is null, the size log throws after the assignments, and the catch prints it
     * without notifying.
     */
    public void updateStories(ArrayList<Story> stories,ArrayList<String> order,ArrayList<Integer> positions) {
        try {
            Log.d("ewafawf","stories");
            this.stories = stories;

            this.order=order;
            this.positions = positions;
            Log.d("ewafawf","loadOrder: "+order.size());
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new interstitial and pushes it to the stories, recommended and every stored
     * category adapter, so tiles already on screen use it without a rebind. Each push sits in its
     * own try block, so a failure in one child adapter does not stop the others from getting the
     * ad.
     */
    public void setAdManager(InterstitialAd adManager) {
        this.adManager = adManager;
        try {
            if (storiesAdapter != null) {
                storiesAdapter.setAdManager(adManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            for (CategoryAdapter categoryAdapter : categoryAdapters.values()) {
                categoryAdapter.setAdManager(adManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (recommendedAdapter != null) {
                recommendedAdapter.setAdManager(adManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A key's index in this list is the section part of every view type, so the list must keep the
     * same order while the adapter lives. A new section needs a key here and matching cases in
     * both onCreateViewHolder and onBindViewHolder.
     */
    static final List<String> SECTIONS = Arrays.asList("featureHead", "SettingsLayout", "otherCategories", "LearnStories", "homePremiumLayout",
            "recommendedLayout", "articlesLayout", "coursesLayout", "recentVideoLayout", "currentCourseLayout", "favVideoLayout");

    /**
     * With 11 sections, an articlesLayout row at position 3 gets type 3 * 11 + 6 = 39.
     * onCreateViewHolder recovers the section as 39 % 11 = 6, which is articlesLayout again.
     */
    @Override
    public int getItemViewType(int position) {
        // each row and section has its own view type, so a row made for one section is not bound to another
        return position * SECTIONS.size() + SECTIONS.indexOf(order.get(position));
    }

    /**
     * Only the section part of the view type matters here: the remainder after dividing by the
     * section count picks the layout and holder class. Two rows of the same section therefore get
     * the same kind of holder even though their type numbers differ. Every inflate passes false
     * for attach, leaving the RecyclerView to add the row itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder view = null;

        // The case labels must match the SECTIONS strings exactly, including case. A section with
        // no case leaves view as null, and null is what gets returned.
        switch (SECTIONS.get(viewType % SECTIONS.size())) {
            case "featureHead":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_head_layout, parent, false);
                view = new FeatureHeadHolder(itemView);
                break;
            case "SettingsLayout":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_settings_layout, parent, false);
                view = new SettingsHolder(itemView);
                break;
            case "otherCategories":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.super_cat_home_layout, parent, false);
                view = new SuperCatHolder(itemView);
                break;
            case "LearnStories":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.learn_stories_home_layout, parent, false);
                view = new StoriesHolder(itemView);
                break;
            case "homePremiumLayout":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_premiumnew_layout, parent, false);
                view = new PremiumHolder(itemView);
                break;
            case "recommendedLayout":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_home_layout, parent, false);
                view = new RecommendedHolder(itemView);
                break;
            case "articlesLayout":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.articles_home_layout, parent, false);
                view = new ArticlesHolder(itemView);
                break;
            case "coursesLayout":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.courses_home_layout, parent, false);
                view = new CoursesHolder(itemView);
                break;
            case "recentVideoLayout":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_video_home_layout, parent, false);
                view = new RecentVideosHolder(itemView);
                break;
            case "currentCourseLayout":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_course_layout, parent, false);
                view = new CurrentCourseHolder(itemView);
                break;
            case "favVideoLayout":
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_video_home_layout, parent, false);
                view = new FavVideosHolder(itemView);
                break;
        }


        return view;
    }

    /**
     * Binds by the section key at this position rather than by holder class. Each case casts
     * inside a try block, so a mismatch between order and the created holder only prints a stack
     * trace and leaves the row unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (order.get(position)) {
            // The feature header has nothing to bind; the cast is the only work done for it.
            case "featureHead":
                try {
                    final FeatureHeadHolder featureHeadHolder= (FeatureHeadHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "SettingsLayout":
                try {
                    final SettingsHolder settingsHolder= (SettingsHolder) holder;
                    // The settings tap goes through handleCardClick, so it counts toward the
                    // interstitial and may show one before SettingsActivity opens.
                    settingsHolder.settingsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleCardClick("settings");
                        }
                    });
                    // The search card is shown only when the saved language is English, and
                    // English is also the default when no language is saved. The settings card's
                    // visibility is not touched here.
                    if(prefs.getString("languageset","en").equals("en"))
                    {
                        settingsHolder.searchCard.setVisibility(View.VISIBLE);
                    } else {
                        settingsHolder.searchCard.setVisibility(View.GONE);
                    }
                    // Logs the current language with the tap and then goes through handleCardClick
                    // with the search key. A failure in logging is caught separately, so the
                    // search screen still opens.
                    settingsHolder.searchCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Bundle params = new Bundle();
                                params.putString("language", context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(context).logEvent("searchCardHomeClicked",params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handleCardClick("search");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "otherCategories":
                try {
                    final SuperCatHolder superCatHolder= (SuperCatHolder) holder;
                    try {
                        // A null categories list hides the row. Any other failure, such as an
                        // index outside categories or a null positions list, also hides it instead
                        // of leaving a header with no tiles.
                        if (categories!=null) {
                            superCatHolder.superCatName.setText(categories.get(positions.get(position)).getName());
                            bindSuperCat(superCatHolder,positions.get(position));
                        } else {
                            superCatHolder.superCatLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        superCatHolder.superCatLayout.setVisibility(View.GONE);
                        e.printStackTrace();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "LearnStories":
                try {
                    final StoriesHolder storiesHolder= (StoriesHolder) holder;
                    bindStories(storiesHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "homePremiumLayout":
                try {
                    // The premium row combines several cards, and the steps below run in order.
                    // Each later step can override visibility set by an earlier one, so moving
                    // them changes what shows.
                    final PremiumHolder premiumHolder = (PremiumHolder) holder;
                    try {
                        // With festivalCardShow on, the community card is swapped for a festival
                        // card whose two images, heading and subtext all come from preferences.
                        // When the flag is off, only the festival card is hidden; the community
                        // card keeps whatever visibility it had.
                        if (prefs.getBoolean("festivalCardShow",false)) {
                            premiumHolder.festivalCard.setVisibility(View.VISIBLE);
                            premiumHolder.communityCard.setVisibility(View.GONE);
                            Glide
                                    .with(context)
                                    .load(prefs.getString("festivalCardBg",""))
                                    .into(premiumHolder.festivalCardBg);
                            Glide
                                    .with(context)
                                    .load(prefs.getString("festivalCardIv",""))
                                    .into(premiumHolder.festivalCardIv);
                            premiumHolder.festivalCardHead.setText(prefs.getString("festivalCardHeadText",""));
                            try {
                                premiumHolder.festivalCardText.setText(prefs.getString("festivalCardSubText",""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The open type is matched by substring, and the two checks below are
                            // independent if statements. A type containing both words runs both
                            // branches, one after the other.
                            premiumHolder.festivalCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d("itcamehere", "festivalCardOpenType: " + prefs.getString("festivalCardOpenType", ""));
                                    // festivalCardData must be JSON with a url containing the
                                    // configured videoCategory link. parts[1], the text after the
                                    // first videoCategory/ and before any second one, is
                                    // URL-decoded and passed as the category. For example, a url
                                    // ending in videoCategory/Paper%20Flowers opens the category
                                    // Paper Flowers. A url with nothing after the marker logs the
                                    // event but opens nothing.
                                    if (prefs.getString("festivalCardOpenType", "").contains("videoCategory")) {
                                        try {
                                            JSONObject rootObject=new JSONObject(prefs.getString("festivalCardData", ""));
                                            String item;

                                            if(rootObject.has("url"))
                                            {
                                                item=rootObject.getString("url");
                                                if(item.contains("http://links.example/videoCategory"))
                                                {
                                                    try {
                                                        Bundle params = new Bundle();
                                                        params.putString("language", context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en"));
                                                        params.putString("festivalUrl", item);
                                                        FirebaseAnalytics.getInstance(context).logEvent("categoryOpenFestival", params);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        // String.split drops trailing empty strings, so a
                                                        // url ending right at the marker yields one part and
                                                        // fails the length check.
                                                        String[] parts = item.split("videoCategory/");
                                                        if (parts.length > 1) {
                                                            item=parts[1];
                                                            Log.d("itcamehere", "item: " + URLDecoder.decode(item, StandardCharsets.UTF_8.name()));
                                                            Intent intent = new Intent(context, SecondMainActivity.class);
                                                            intent.putExtra("playercategoryfragment", true);
                                                            intent.putExtra("category", URLDecoder.decode(item, StandardCharsets.UTF_8.name()));
                                                            context.startActivity(intent);

                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // For subSections, the name, image, short_description and
                                    // package_name fields are trimmed and passed to
                                    // OtherCategoriesActivity. A missing field is sent as an empty
                                    // string. Unparseable saved data prints a stack trace and
                                    // opens nothing.
                                    if (prefs.getString("festivalCardOpenType", "").contains("subSections")) {
                                        try {
                                            JSONObject dataObject=new JSONObject(prefs.getString("festivalCardData", ""));
                                            String coverImage;
                                            String packageName;
                                            String name;
                                            String desc;
                                            if(dataObject.has("name"))
                                            {
                                                name = dataObject.getString("name").trim();
                                            } else {
                                                name = "";
                                            }
                                            if(dataObject.has("image"))
                                            {
                                                coverImage = dataObject.getString("image").trim();
                                            } else {
                                                coverImage = "";
                                            }
                                            if(dataObject.has("short_description"))
                                            {
                                                desc= dataObject.getString("short_description").trim();
                                            } else {
                                                desc = "";
                                            }

                                            if(dataObject.has("package_name"))
                                            {
                                                packageName = dataObject.getString("package_name").trim();
                                            } else {
                                                packageName = "";
                                            }

                                            Intent intent = new Intent(context, OtherCategoriesActivity.class);
                                            intent.putExtra("name", name);
                                            intent.putExtra("package_name", packageName);
                                            intent.putExtra("image", coverImage);
                                            intent.putExtra("desc", desc);
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            premiumHolder.festivalCard.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // If anything above fails, the festival card is hidden so a half-filled
                        // card does not show.
                        premiumHolder.festivalCard.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    try {
                        Log.d("itcamehere","showFestivalData: "+ prefs.getBoolean("showFestivalData",false));
                        // showFestivalData switches the top area to the festival variant. Three
                        // images come from preference URLs and a premium background is loaded as a
                        // bitmap. The festival premium card and the homeFestivalLayout view are
                        // shown, and the plain premium card is hidden.
                        if (prefs.getBoolean("showFestivalData",false)) {
                            Glide
                                    .with(context)
                                    .load(prefs.getString("festivalMainTop",""))
                                    .into(premiumHolder.festivalMain);

                            Glide
                                    .with(context)
                                    .load(prefs.getString("festivalGradientTop",""))
                                    .into(premiumHolder.festivalGradientTop);
                            Glide
                                    .with(context)
                                    .load(prefs.getString("festivalBgTop",""))
                                    .into(premiumHolder.festivalBgTop);

                            try {
                                // The background is loaded as a Bitmap into a CustomTarget and
                                // wrapped in a BitmapDrawable because it becomes the background of
                                // a layout, not the content of an ImageView. onLoadCleared does
                                // nothing, so the background stays as last set.
                                Glide.with(context).asBitmap().load(prefs.getString("festivalPremiumBg","")).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadCleared(Drawable drawable) {

                                    }

                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        try {
                                            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                            premiumHolder.festivalPremiumCard.setBackground(drawable);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // These visibility changes run right after the image requests start,
                            // so the festival cards appear before their images arrive.
                            premiumHolder.premiumFestivalCard.setVisibility(View.VISIBLE);
                            premiumHolder.dietDefaultCardLayout.setVisibility(View.VISIBLE);
                            premiumHolder.premiumCard.setVisibility(View.GONE);

                            if (prefs.getBoolean("festivalAnimation",false)) {
                                try {
                                    // the two animations start each other in turn until the counter runs out
                                    final int[] bounce = {1};
                                    // Trace of the counter: the first up run starts with bounce at
                                    // 1. Each up end raises it to an even number and starts a down
                                    // run while below 61; each down end raises it to an odd number
                                    // and starts an up run while below 60. Up runs start at 1, 3,
                                    // ..., 59 and down runs at 2, 4, ..., 60, so the view moves 60
                                    // times, 30 each way. It stops after the down run that brings
                                    // the counter to 61.
                                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_and_down);
                                    Animation downAnimation = AnimationUtils.loadAnimation(activity, R.anim.down_anim);
                                    // bounce is a one-element array because the anonymous
                                    // listeners can capture only effectively final locals, yet
                                    // they must share and change one counter.
                                    premiumHolder.festivalMain.startAnimation(animation);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(final Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(final Animation animation) {
                                            Log.d("animend", "bounce end: " + bounce[0]);
                                            bounce[0]++;
                                            if (bounce[0] < 61) {
                                                premiumHolder.festivalMain.startAnimation(downAnimation);
                                            }

                                        }

                                        @Override
                                        public void onAnimationRepeat(final Animation animation) {

                                        }
                                    });
                                    downAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(final Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(final Animation endedAnimation) {
                                            bounce[0]++;
                                            if (bounce[0] < 60) {
                                                premiumHolder.festivalMain.startAnimation(animation);

                                            }

                                        }

                                        @Override
                                        public void onAnimationRepeat(final Animation animation) {

                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            premiumHolder.premiumCard.setVisibility(View.VISIBLE);
                            premiumHolder.premiumFestivalCard.setVisibility(View.GONE);
                            premiumHolder.dietDefaultCardLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        premiumHolder.premiumCard.setVisibility(View.VISIBLE);
                        premiumHolder.premiumFestivalCard.setVisibility(View.GONE);
                        premiumHolder.dietDefaultCardLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    // Runs after the festival logic, so any one of the three purchase or
                    // subscription flags hides both premium cards whatever was chosen above. The
                    // other cards in this row stay as they were set.
                    if (prefs.getBoolean("purchased",false) || prefs.getBoolean("monthlySubscribed",false) || prefs.getBoolean("sixMonthSubscribed",false)) {
                        premiumHolder.premiumCard.setVisibility(View.GONE);
                        premiumHolder.premiumFestivalCard.setVisibility(View.GONE);
                    }
                    // Only English gets the discount heading from resources; for other languages
                    // the heading is left unchanged.
                    if (prefs.getString("languageset", "en").equals("en")) {
                        premiumHolder.mainSetHead.setText(context.getResources().getString(R.string.thirty_off_premium));
                    }

                    try {
                        // Shows the favourites count; for example, 4 saved items give "4 "
                        // followed by the fav_tiles string. With no favourites, or a null list,
                        // the text is left unchanged.
                        ArrayList<ContentCard> favArray=dataManager.favouritesStore.getFavourites();
                        if (favArray!=null) {
                            if (favArray.size() > 0) {
                                String countText = "" + favArray.size();
                                premiumHolder.favCountText.setText(countText+" "+context.getResources().getString(R.string.fav_tiles));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The diet card needs three things: English, a courseVisibility value that
                        // contains this app's package name as a substring, and no saved
                        // currentDietPlan. Otherwise it is hidden. dietDefaultCardLayout, shown by
                        // the festival branch, is a separate view.
                        if (prefs.getString("languageset", "en").equals("en") && prefs.getString("courseVisibility","").contains(activity.getPackageName())) {
                            if (prefs.getString("currentDietPlan", "").equals("")) {
                                premiumHolder.dietDefaultCard.setVisibility(View.VISIBLE);
                            } else {
                                premiumHolder.dietDefaultCard.setVisibility(View.GONE);
                            }
                        } else {
                            premiumHolder.dietDefaultCard.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The aerobics card can appear only in one specific app package. Even
                        // there, it shows only when the saved language code occurs within
                        // aerobicLangs, a comma-separated string with a built-in default; the test
                        // is a plain substring search on that string.
                        if (activity.getPackageName().equals("learn.dance.move.step")) {

                            if (prefs.getString("aerobicLangs", "tr,it,fr,zh-CN,th,en,de,vi,ja,ar,nl,ru,ko,es,id,pl,pt,ro").contains(prefs.getString("languageset", "en"))) {
                                premiumHolder.aerobicsCard.setVisibility(View.VISIBLE);
                            } else {
                                premiumHolder.aerobicsCard.setVisibility(View.GONE);
                            }
                        } else {
                            premiumHolder.aerobicsCard.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each home card below logs an event with language and package, then calls
                    // handleCardClick with a key that openCard maps to a destination, so all of
                    // them share the interstitial counter. The aerobics card is the exception and
                    // starts AerobicActivity directly.
                    premiumHolder.dietDefaultCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Bundle params = new Bundle();
                                params.putString("language", context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en"));
                                params.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("CourseCardClickedHome",params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handleCardClick("dietDefaultCard");
                        }
                    });

                    premiumHolder.aerobicsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                Bundle params = new Bundle();
                                params.putString("language", context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en"));
                                params.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("AerobicCardClickedHome", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Intent i = new Intent(activity, AerobicActivity.class);
                                activity.startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Uses the communityCard key, which openCard turns into a CommunityActivity
                    // start.
                    premiumHolder.communityCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Bundle params = new Bundle();
                                params.putString("language", context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en"));
                                params.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("CommunityCardClickedHome", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handleCardClick("communityCard");
                        }
                    });

                    // The recipeCard key makes openCard switch the main navigation to newHome.
                    premiumHolder.recipeCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Bundle params = new Bundle();
                                params.putString("language", context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en"));
                                params.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("NewHomeCardClickedHome", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handleCardClick("recipeCard");
                        }
                    });

                    // The storiesCard key leads to FavoriteActivity in openCard, matching the
                    // FavoriteCardClickedHome event.
                    premiumHolder.storiesCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Bundle params = new Bundle();
                                params.putString("language", context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en"));
                                params.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("FavoriteCardClickedHome", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handleCardClick("storiesCard");
                        }
                    });


                    // Both premium cards skip handleCardClick and open OnBoardingMainActivity
                    // straight away with the same fromCardView extra. They never trigger an
                    // interstitial and do not change adShowCounter; only the logged event name
                    // tells them apart.
                    premiumHolder.premiumCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Bundle params = new Bundle();
                                params.putString("language", context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en"));
                                params.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("PremiumCardClickedHome", params);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Intent intent = new Intent(activity, OnBoardingMainActivity.class);
                                intent.putExtra("fromCardView", "fromCardNotifyPremium");
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });


                    premiumHolder.premiumFestivalCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                Bundle params = new Bundle();
                                params.putString("language", context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("languageset", "en"));
                                params.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("PremiumFestivalCardClickedHome", params);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Intent intent = new Intent(activity, OnBoardingMainActivity.class);
                                intent.putExtra("fromCardView", "fromCardNotifyPremium");
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "recommendedLayout":
                try {
                    // The recommended row's tiles are bound first, then the whole row becomes a
                    // tap target. The tap navigates to newHome and selects the matching bottom
                    // navigation item. Both casts sit in one try, so in a host that is not
                    // MainActivity the tap does nothing.
                    final RecommendedHolder recommendedHolder = (RecommendedHolder) holder;
                    bindRecommended(recommendedHolder);
                    recommendedHolder.recommendedLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                ((MainActivity)activity).navController.navigate(R.id.newHome,null);
                                ((BottomNavigationView)activity.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newHome);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "articlesLayout":
                try {
                    final ArticlesHolder articlesHolder = (ArticlesHolder) holder;
                    bindArticles(articlesHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "coursesLayout":
                try {
                    final CoursesHolder coursesHolder = (CoursesHolder) holder;
                    // The courses row is visible only when a plan list is saved and the language
                    // is English. bindCourses still runs while the row is hidden, and it may hide
                    // the row itself on a parse failure.
                    if (!prefs.getString("dietListJson", "").equals("") && prefs.getString("languageset", "en").equals("en")) {
                        coursesHolder.coursesLayout.setVisibility(View.VISIBLE);
                    } else {
                        coursesHolder.coursesLayout.setVisibility(View.GONE);
                    }
                    bindCourses(coursesHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "recentVideoLayout":
                try {
                    final RecentVideosHolder recentVideosHolder = (RecentVideosHolder) holder;
                    bindRecentVideos(recentVideosHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "currentCourseLayout":
                try {
                    final CurrentCourseHolder currentCourseHolder = (CurrentCourseHolder) holder;

                    // The current course row needs a saved plan name and English, and it is hidden
                    // in one specific app package. That package's tap branch below opens a
                    // different player.
                    if (!prefs.getString("currentPlanName", "").equals("") && prefs.getString("languageset", "en").equals("en")) {
                        if (!context.getPackageName().equals("learn.all.anime.drawing")) {
                            currentCourseHolder.exerciseLayout.setVisibility(View.VISIBLE);
                        } else {

                            currentCourseHolder.exerciseLayout.setVisibility(View.GONE);
                        }
                    } else {
                        currentCourseHolder.exerciseLayout.setVisibility(View.GONE);
                    }

                    try {
                        // The texts are filled even when the row is hidden. Glide falls back to a
                        // built-in image URL when homeWorkoutTop is not saved and shows the
                        // tile_default_diet drawable while loading.
                        currentCourseHolder.appText.setText(context.getResources().getString(R.string.your_course));
                        currentCourseHolder.exerciseName.setText(prefs.getString("currentPlanName", ""));
                        currentCourseHolder.totalTime.setText(prefs.getString("currentVideoTitle", ""));
                        Glide
                                .with(context)
                                .load(prefs.getString("homeWorkoutTop", "http://assets.example/wellness/Packs/w-keto-diet-p.png"))
                                .placeholder(
                                        ResourcesCompat.getDrawable(
                                                context.getResources(),
                                                R.drawable.tile_default_diet,
                                                null))
                                .into(currentCourseHolder.walkImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    currentCourseHolder.walkCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In the usual case the player opens on the saved current video.
                            // videoPos is added only when chapterListArray holds an entry whose
                            // video equals currentVideoId; a match at index 2 sends videoPos 2,
                            // and with no match the extra is left out. A chapter parse failure is
                            // caught separately, so the player still opens without a position.
                            if (!context.getPackageName().equals("learn.all.anime.drawing")) {
                                try {
                                    Intent intent = new Intent(context, SecondMainActivity.class);
                                    intent.putExtra("playerLearningfragment",true);
                                    intent.putExtra("code",prefs.getString("currentVideoId",""));
                                    intent.putExtra("title",prefs.getString("currentVideoTitle",""));
                                    try {
                                        if (!prefs.getString("chapterListArray", "").equals("") && !prefs.getString("currentVideoId", "").equals("")) {
                                            JSONArray chaptersArray = new JSONArray(prefs.getString("chapterListArray", ""));
                                            for (int i = 0; i < chaptersArray.length(); i++) {
                                                if (prefs.getString("currentVideoId","").equals(chaptersArray.getJSONObject(i).getString("video"))) {
                                                    intent.putExtra("videoPos",i);
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // In the excepted package the tap starts SecondMainActivity with
                                // the playerYogafragment flag and passes the saved plan name as
                                // the category.
                                try {
                                    Intent intent = new Intent(context, SecondMainActivity.class);
                                    intent.putExtra("playerYogafragment",true);
                                    intent.putExtra("category",prefs.getString("currentPlanName",""));
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();


                                    }
                                }
                            }

                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "favVideoLayout":
                try {
                    final FavVideosHolder favVideosHolder = (FavVideosHolder) holder;
                    bindFavVideos(favVideosHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }


    }

    /**
     * Builds a fresh horizontal CategoryAdapter for the category at categoryIndex on every bind
     * and records it under that index, so setAdManager reaches the adapter now on screen. Any
     * failure, such as an index outside categories, hides the whole row.
     */
    public void bindSuperCat(SuperCatHolder holder,int categoryIndex) {
        try {
            // Keeps up to 20 off-screen tile views and turns on the drawing cache. Every child
            // list in this class is set up the same way before its adapter is attached.
            holder.superCatRecycler.setItemViewCacheSize(20);
            holder.superCatRecycler.setDrawingCacheEnabled(true);
            holder.superCatRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            holder.superCatRecycler.setLayoutManager(linearLayoutManager);
            CategoryAdapter categoryAdapter=new CategoryAdapter(context, categories.get(categoryIndex).items, dataManager, itemWidth, itemHeight, adManager, trackFragment, activity);
            categoryAdapters.put(categoryIndex, categoryAdapter);
            holder.superCatRecycler.setAdapter(categoryAdapter);
        } catch (Exception e) {
            holder.superCatLayout.setVisibility(View.GONE);
            e.printStackTrace();

        }

    }


    /**
     * Binds only when stories is non-null and non-empty. Otherwise the row's views keep the
     * visibility they already have, and no adapter is attached.
     */
    public void bindStories(StoriesHolder holder) {
        try {
            if (stories!=null) {
                if (stories.size() > 0) {
                    holder.storiesLayout.setVisibility(View.VISIBLE);
                    holder.storiesHeadText.setVisibility(View.VISIBLE);
                    // same order for the whole day
                    ArrayList<Story> dayStories = new ArrayList<>(stories);
                    // The seed is the day of the month, so the order changes daily and repeats on
                    // the same day number of another month. For a given list, every 5th gets one
                    // fixed order. Shuffling a copy keeps the list passed to updateStories in its
                    // original order.
                    Collections.shuffle(dayStories, new Random(Calendar.getInstance().get(Calendar.DATE)));
                    holder.storiesRecycler.setItemViewCacheSize(20);
                    holder.storiesRecycler.setDrawingCacheEnabled(true);
                    holder.storiesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                    holder.storiesRecycler.setLayoutManager(linearLayoutManager);
                    // Replaced on each bind so setAdManager updates the adapter currently
                    // attached.
                    storiesAdapter= new StoriesAdapter(context, dayStories,adManager,trackFragment,activity);
                    holder.storiesRecycler.setAdapter(storiesAdapter);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts home card taps in adShowCounter and decides whether an interstitial comes first. An
     * ad is shown only when four conditions hold: the counter is at least 3, an ad object exists,
     * showAds is on, and none of the three purchase flags is set. The counter then returns to 1,
     * and the card opens from the dismiss or failed-to-show callback. Otherwise the counter goes
     * up by one and the card opens at once.
     */
    public void handleCardClick(String where) {

        // Logs the counter, the ad object and whether none of the purchase flags is set, all under
        // one debug tag.
        Log.d("learnads","adShowCounter: "+prefs.getInt("adShowCounter",0));
        Log.d("learnads","mInterstitialAd: "+adManager);
        Log.d("learnads","premium: "+(!prefs.getBoolean("purchased",false) && !prefs.getBoolean("monthlySubscribed",false) && !prefs.getBoolean("sixMonthSubscribed",false)));


        if (prefs.getInt("adShowCounter",0)>=3 && adManager!=null && prefs.getBoolean("showAds",false) && !prefs.getBoolean("purchased",false) && !prefs.getBoolean("monthlySubscribed",false) && !prefs.getBoolean("sixMonthSubscribed",false)) {
            adManager.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    openCard(where);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                  openCard(where);
                }
            });
            // The reset is written before show, so taps made after the ad count from 1.
            prefs.edit().putInt("adShowCounter", 1).apply();
            adManager.show(activity);
        } else {
            int oldValue = prefs.getInt("adShowCounter", 0);
            int newValue = (oldValue + 1);
            prefs.edit().putInt("adShowCounter", newValue).apply();

            openCard(where);
        }
        // apply updates the in-memory preferences at once, so these reads see the value just
        // written. Trace from 0: taps give 1, then 2, which asks the fragment to load an ad, then
        // 3. The fourth tap shows the ad and resets to 1 when an ad is ready; otherwise it reaches
        // 4 and the next check resets it to 1. After that, an ad attempt comes on every third tap.
        // The load request fires at 2 whatever the purchase flags.
        if (prefs.getInt("adShowCounter",0)==2) {
            trackFragment.loadInterstitialAd();
        }
        if (prefs.getInt("adShowCounter",0)>=4) {
            prefs.edit().putInt("adShowCounter", 1).apply();
        }


    }

    /**
     * Maps a card key to its destination. recipeCard and dietDefaultCard switch the main
     * navigation and bottom bar to newHome or dietListFragment. The other four keys start
     * FavoriteActivity, CommunityActivity, SettingsActivity, or SecondMainActivity with the
     * searchFragment flag. An unknown key does nothing.
     */
    public void openCard(String where) {
        if(where.equals("recipeCard"))
        {
            // Navigating and then setting the selected bottom item keeps the bar in step with the
            // shown destination. Both calls share one try, so in a host that is not MainActivity
            // both are skipped.
            try {
                ((MainActivity)activity).navController.navigate(R.id.newHome,null);
                ((BottomNavigationView)activity.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newHome);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(where.equals("storiesCard"))
        {
            try {

                Intent intent = new Intent(activity, FavoriteActivity.class);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(where.equals("dietDefaultCard"))
        {
            try {
                ((MainActivity)activity).navController.navigate(R.id.dietListFragment,null);
                ((BottomNavigationView)activity.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.dietListFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(where.equals("communityCard"))
        {
            try {

                Intent intent = new Intent(context, CommunityActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(where.equals("settings"))
        {
            try {

                Intent intent = new Intent(context, SettingsActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(where.equals("search"))
        {
            try {

                Intent intent = new Intent(context, SecondMainActivity.class);
                intent.putExtra("searchFragment",true);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds exactly three article tiles from the JSON array saved under jsonval, and only when
     * that array holds more than three entries. A missing or shorter array leaves the row without
     * a new adapter.
     */
    public void bindArticles(ArticlesHolder holder) {
        try {

            String jsonval=prefs.getString("jsonval","");

            if (!jsonval.equals("")) {

                JSONArray rootArray = new JSONArray(jsonval);
                if (rootArray.length() > 3) {
                    // the three articles around the middle of the list
                    int mid = (rootArray.length() / 2);
                    int before = (mid - 1);
                    int after = (mid + 1);
                    ArrayList<Article> articleStories = new ArrayList<>();


                    ArrayList<String> list = new ArrayList<String>();
                    list.add(context.getResources().getString(R.string.newly_added));
                    list.add(context.getResources().getString(R.string.discover_article));
                    list.add(context.getResources().getString(R.string.trending_now));
                    list.add(context.getResources().getString(R.string.popular_near_view));
                    list.add(context.getResources().getString(R.string.more_button));
                    int i = 0;
                    // ii only selects before, mid or after in turn. Each tile's label is picked at
                    // random from the five strings above, so an article can get a different label
                    // on every bind.
                    for(int ii=0; ii < 3; ii++){
                        Random rand = new Random();
                        int number = ii;


                        if (number == 0) {
                            number = before;
                        } else if (number == 1) {
                            number = mid;
                        } else if (number == 2) {
                            number = after;
                        }
                        JSONObject rootObj = rootArray.getJSONObject(number);


                        String value;
                        try {
                            // nextInt(5) yields 0 to 4, so every one of the five labels can be
                            // chosen.
                            value = list.get(rand.nextInt(list.size()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            value = "";
                        }
                        int id;
                        try {
                            // Missing or mistyped fields fall back to 0 or an empty string, so one
                            // bad field does not drop the article. img and decsription are arrays,
                            // and only their first element is used.
                            if (rootObj.has("id")) {
                                id = rootObj.getInt("id");
                            } else {
                                id = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            id = 0;
                        }
                        String imgUrl;
                        try {
                            if (rootObj.has("img")) {
                                JSONArray imgArray = rootObj.getJSONArray("img");
                                imgUrl = imgArray.getString(0);

                            } else {
                                imgUrl = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            imgUrl = "";
                        }

                        String description;
                        try {
                            if (rootObj.has("decsription")) {
                                JSONArray desArray = rootObj.getJSONArray("decsription");
                                description = desArray.getString(0);
                            } else {
                                description = "";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            description = "";
                        }
                        String title;
                        try {
                            if (rootObj.has("Title")) {
                                title = rootObj.getString("Title");


                            } else {
                                title = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            title = "";
                        }

                        // i counts up from 0 with the loop, so each add at index i appends the
                        // tile in before, mid, after order.
                        articleStories.add(i, new Article(value, title, id, imgUrl, description));
                        i++;

                    }
                    holder.articlesRecycler.setItemViewCacheSize(20);
                    holder.articlesRecycler.setDrawingCacheEnabled(true);
                    holder.articlesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                    holder.articlesRecycler.setLayoutManager(linearLayoutManager);
                    ArticlesAdapter articlesAdapter = new ArticlesAdapter(context, articleStories);
                    holder.articlesRecycler.setAdapter(articlesAdapter);

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Shows the favourites from the favourites store through ArticleAdapter, passing the list as
     * returned. A null or empty list leaves the row without an adapter.
     */
    public void bindFavVideos(FavVideosHolder holder) {
        try {
            ArrayList<ContentCard> favArray=dataManager.favouritesStore.getFavourites();
            if (favArray!=null) {
                if (favArray.size() > 0) {
                    try {

                        holder.favVideosRecycler.setItemViewCacheSize(20);
                        holder.favVideosRecycler.setDrawingCacheEnabled(true);
                        holder.favVideosRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                        holder.favVideosRecycler.setLayoutManager(linearLayoutManager);
                        ArticleAdapter favouritesAdapter = new ArticleAdapter(context, favArray);
                        holder.favVideosRecycler.setAdapter(favouritesAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows up to three categories from the cached categories JSON, starting at an index chosen
     * once per calendar day and stored in preferences. An empty cached string binds nothing. Any
     * failure, such as unparseable JSON, hides the row.
     */
    public void bindRecommended(RecommendedHolder holder) {
        try {
            String categoryJson = dataManager.cache.getCategoriesJson();
            if (!categoryJson.equals("")) {

                JSONArray categoryArray = new JSONArray(categoryJson);
                int randomPlan = 0;
                try {
                    // pick a new random start once per day
                    Random rand = new Random();
                    // A new random index is drawn on every bind but saved only when the stored
                    // date string differs from today's. All binds on one day therefore read the
                    // same randomCatefory value. When no value was ever saved, the fallback is the
                    // middle of the array.
                    randomPlan = rand.nextInt(categoryArray.length());
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);
                    if (!context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("categoryHomeSeed","").equals(formattedDate)) {
                        context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit().putString("categoryHomeSeed",formattedDate).apply();
                        context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit().putInt("randomCatefory",randomPlan).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                int mid = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getInt("randomCatefory",categoryArray.length()/2);
                int first=mid;
                int last;
                // With more than four entries, the window starts at mid and takes three, unless
                // mid is past length minus 3; then it takes the three entries before mid. For 10
                // entries, mid 7 gives 7 to 9 and mid 8 gives 5 to 7. With four or fewer entries
                // the window is 0 to 2.
                if (categoryArray.length()>4) {
                    if (first > categoryArray.length()-3) {
                        first = (mid - 3);
                        last = (mid - 1);
                    } else {
                        last = (mid + 2);
                    }
                } else {
                    first=0;
                    last = 2;
                }

                ArrayList<VideoCategory> categories = new ArrayList<>();
                String categoryName = "";
                String imageUrl = "";
                int added = 0;
                for (int i = first; i <= last; i++) {
                    // Reset per entry so a missing field does not carry over the previous entry's
                    // value.
                    categoryName = imageUrl = "";

                    try {
                        // Entries with a blank category name or an image URL containing buypremium
                        // are skipped, not replaced, so the row can show fewer than three items.
                        if (categoryArray.getJSONObject(i).has("category")) {
                            categoryName = categoryArray.getJSONObject(i).getString("category");
                            if (categoryName.trim().equals("")) {
                                continue;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (categoryArray.getJSONObject(i).has("imgurl")) {
                            imageUrl = categoryArray.getJSONObject(i).getString("imgurl");
                            if (imageUrl.contains("buypremium")) {
                                continue;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // added counts only the entries kept, so each add appends at the end of the
                    // list.
                    categories.add(added,new VideoCategory(categoryName,imageUrl));

                    added++;
                }
                holder.recommendedRecycler.setItemViewCacheSize(20);
                holder.recommendedRecycler.setDrawingCacheEnabled(true);
                holder.recommendedRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                holder.recommendedRecycler.setLayoutManager(linearLayoutManager);
                // Stored so setAdManager can update it later.
                recommendedAdapter = new RecommendedAdapter(context, categories, adManager, trackFragment, activity);
                holder.recommendedRecycler.setAdapter(recommendedAdapter);

            }
        } catch (Exception e) {
            holder.recommendedLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Shows three diet plans from home.plans in the saved dietListJson, with the starting plan
     * chosen once per day as in bindRecommended but stored under categoryPlanSeed and
     * randomPlanNo. Any failure, such as a missing home object or an index outside the plans,
     * hides the courses row.
     */
    public void bindCourses(CoursesHolder holder) {
        try {

            String planListJson=prefs.getString("dietListJson","");
            if (!planListJson.equals("")) {
                JSONObject planListRoot=new JSONObject(planListJson);
                JSONArray plansArray=planListRoot.getJSONObject("home").getJSONArray("plans");
                int randomPlan = 0;
                try {
                    // pick a new random start once per day
                    Random rand = new Random();
                    randomPlan = rand.nextInt(plansArray.length());
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(c);
                    if (!context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("categoryPlanSeed","").equals(formattedDate)) {
                        context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit().putString("categoryPlanSeed",formattedDate).apply();
                        context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).edit().putInt("randomPlanNo",randomPlan).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Falls back to the middle plan when no index has been saved yet.
                int mid = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getInt("randomPlanNo",plansArray.length()/2);
                int first = mid;
                int last = (mid + 2);
                // The window takes mid and the next two, shifting back when mid is one of the last
                // two plans. For 6 plans, mid 2 gives 2 to 4, mid 4 gives 3 to 5, and mid 5 also
                // gives 3 to 5.
                if (first == plansArray.length() - 1) {
                    first = mid - 2;
                    last = (mid);
                } else if (first == plansArray.length() - 2) {
                    first = mid - 1;
                    last = (mid + 1);
                }
                ArrayList<DietPlanItem> dietPlans= new ArrayList<>();
                int i=0;
                for(int planIndex=first; planIndex <= last; planIndex++){


                    String name;
                    String packageName;
                    String coverImage = "";
                    String description;
                    String shortDescription;
                    String quote;


                    ArrayList<String> goals=new ArrayList<>();

                    if (plansArray.getJSONObject(planIndex).has("name")) {

                        name = plansArray.getJSONObject(planIndex).getString("name");

                    } else {
                        name = "";
                    }
                    if (plansArray.getJSONObject(planIndex).has("package_name")) {

                        packageName = plansArray.getJSONObject(planIndex).getString("package_name");

                    } else {
                        packageName = "";
                    }
                    if (plansArray.getJSONObject(planIndex).has("coverImage")) {

                        coverImage = plansArray.getJSONObject(planIndex).getString("coverImage");

                    } else {
                        coverImage = "";
                    }
                    String category=null;
                    if (plansArray.getJSONObject(planIndex).has("description")) {

                        description = plansArray.getJSONObject(planIndex).getString("description");

                    } else {
                        description = "";
                    }

                    // shortDescription is read from the same description key, so both fields of
                    // the item carry the same text.
                    if (plansArray.getJSONObject(planIndex).has("description")) {

                        shortDescription = plansArray.getJSONObject(planIndex).getString("description");

                    } else {
                        shortDescription = "";
                    }
                    if (plansArray.getJSONObject(planIndex).has("quote")) {

                        quote = plansArray.getJSONObject(planIndex).getString("quote");

                    } else {
                        quote = "";
                    }
                    if (plansArray.getJSONObject(planIndex).has("goals")) {
                        JSONArray goalsArray = plansArray.getJSONObject(planIndex).getJSONArray("goals");
                        for (int j = 0; j < goalsArray.length(); j++) {
                            try {
                                goals.add(j, goalsArray.getString(j));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }



                    }

                    // nextInt(6) picks the label: values 1 to 4 give featured, our_favorites,
                    // try_something_new and newly_added, while 0 and 5 both fall to trending.
                    // Trending is therefore twice as likely as each other label, and the label is
                    // drawn again on every bind.
                    String catRand = "";
                    try {
                        Random rand = new Random();
                        catRand = "" + rand.nextInt(6);
                        switch (catRand) {
                            case "1":
                                category = context.getResources().getString(R.string.featured);
                                break;
                            case "2":
                                category = context.getResources().getString(R.string.our_favorites);
                                break;
                            case "3":
                                category = context.getResources().getString(R.string.try_something_new);
                                break;
                            case "4":
                                category = context.getResources().getString(R.string.newly_added);
                                break;
                            default:
                                category = context.getResources().getString(R.string.trending);
                                break;
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        category = "";

                    }

                    // Along with the parsed fields, the plan's full JSON text is passed to the
                    // item.
                    dietPlans.add(i,new DietPlanItem(name,packageName,coverImage,description,category,shortDescription,quote,goals,plansArray.getJSONObject(planIndex).toString()));
                    i++;
                }

                holder.coursesRecycler.setItemViewCacheSize(20);
                holder.coursesRecycler.setDrawingCacheEnabled(true);
                holder.coursesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                holder.coursesRecycler.setLayoutManager(linearLayoutManager);
                DietPlansAdapter dietCategoriesAdapter = new DietPlansAdapter(context,dietPlans,dataManager);
                holder.coursesRecycler.setAdapter(dietCategoriesAdapter);
            }
        } catch (Exception e) {
            holder.coursesLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Lists every entry of the recentVideo array, found inside the JSON object saved under the key
     * of the same name, in stored order. Missing fields become empty strings. Nothing is bound
     * when no JSON is saved, and unparseable JSON only prints a stack trace.
     */
    public void bindRecentVideos(RecentVideosHolder holder) {
        try {
            String recentVideoJson=prefs.getString("recentVideo","");
            Log.d("weafwe","recentvideo: "+recentVideoJson);
            if (!recentVideoJson.equals("")) {
                JSONObject recentVideoRoot=new JSONObject(recentVideoJson);
                JSONArray recentVideoArray=recentVideoRoot.getJSONArray("recentVideo");
                String code = "";
                String title = "";
                String backImg = "";
                String channel = "";
                ArrayList<RecentVideo> recentVideos = new ArrayList<>();

                for(int i=0; i < recentVideoArray.length(); i++){
                    // Reset per entry so a missing field does not carry over the previous entry's
                    // value.
                    code = title = backImg = channel = "";

                    try {
                        if (recentVideoArray.getJSONObject(i).has("Effect_code")) {
                            code = recentVideoArray.getJSONObject(i).getString("Effect_code");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (recentVideoArray.getJSONObject(i).has("Effect_name")) {
                            title = recentVideoArray.getJSONObject(i).getString("Effect_name");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (recentVideoArray.getJSONObject(i).has("image_url")) {
                            backImg = recentVideoArray.getJSONObject(i).getString("image_url");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (recentVideoArray.getJSONObject(i).has("channel")) {
                            channel = recentVideoArray.getJSONObject(i).getString("channel");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // RecentVideo takes channel first and code third, not in the order the fields
                    // are read.
                    recentVideos.add(i,new RecentVideo(channel,title,code,backImg));
                }

                holder.recentVideosRecycler.setItemViewCacheSize(20);
                holder.recentVideosRecycler.setDrawingCacheEnabled(true);
                holder.recentVideosRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                holder.recentVideosRecycler.setLayoutManager(linearLayoutManager);
                RecentVideosAdapter recentVideosAdapter = new RecentVideosAdapter(context,recentVideos);
                holder.recentVideosRecycler.setAdapter(recentVideosAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * One row per entry in order; positions and categories do not change the count.
     */
    @Override
    public int getItemCount() {
        return order.size();
    }

    /**
     * Has no fields; the featureHead row is only inflated.
     */
    public static class FeatureHeadHolder extends RecyclerView.ViewHolder {
        FeatureHeadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds its views once at creation. bindStories only changes their visibility when there are
     * stories to show.
     */
    public static class StoriesHolder extends RecyclerView.ViewHolder {
        RelativeLayout storiesLayout;
        RecyclerView storiesRecycler;
        TextView storiesHeadText;
        StoriesHolder(View itemView) {
            super(itemView);
            storiesLayout=itemView.findViewById(R.id.storiesLayout);
            storiesRecycler = itemView.findViewById(R.id.stories_recycler_view);
            storiesHeadText= itemView.findViewById(R.id.stories_head_text);
        }
    }

    /**
     * coursesLayout is the recentPlansLayout view, hidden both by onBindViewHolder and by
     * bindCourses on failure.
     */
    public static class CoursesHolder extends RecyclerView.ViewHolder {
        RelativeLayout coursesLayout;
        RecyclerView coursesRecycler;
        CoursesHolder(View itemView) {
            super(itemView);
            coursesLayout=itemView.findViewById(R.id.recentPlansLayout);
            coursesRecycler=itemView.findViewById(R.id.recentPlanRv);
        }
    }

    /**
     * Both cards get click handlers on every bind, and the search card is also shown or hidden by
     * language.
     */
    public static class SettingsHolder extends RecyclerView.ViewHolder {
        CardView settingsCard,searchCard;
        SettingsHolder(View itemView) {
            super(itemView);
            settingsCard = itemView.findViewById(R.id.settingsCard);
            searchCard = itemView.findViewById(R.id.searchCard);
        }
    }

    /**
     * superCatLayout is the view hidden whenever a category row cannot be bound.
     */
    public static class SuperCatHolder extends RecyclerView.ViewHolder {
        RelativeLayout superCatLayout;
        RecyclerView superCatRecycler;
        TextView superCatName;
        SuperCatHolder(View itemView) {
            super(itemView);
            superCatLayout=itemView.findViewById(R.id.superCatLayout);
            superCatName=itemView.findViewById(R.id.category_name);
            superCatRecycler=itemView.findViewById(R.id.superCatRV);
        }
    }



    /**
     * Holds every view of the premium row: the premium, festival, diet, aerobics, community,
     * recipe and stories cards plus the festival images. dietDefaultCardLayout refers to the
     * homeFestivalLayout view, and premiumCard to homePremiumLayout.
     */
    public static class PremiumHolder extends RecyclerView.ViewHolder {
        RelativeLayout premiumCard,dietDefaultCardLayout,festivalPremiumCard;
        CardView storiesCard,recipeCard,dietDefaultCard,aerobicsCard,communityCard,premiumFestivalCard,festivalCard;
        TextView favCountText;
        TextView mainSetHead;
        ImageView festivalMain,festivalCardBg,festivalCardIv,festivalGradientTop,festivalBgTop;
        TextView festivalCardHead,festivalCardText;
        PremiumHolder(View itemView) {
            super(itemView);

            mainSetHead = itemView.findViewById(R.id.mainSetTextViewHead);
            favCountText = itemView.findViewById(R.id.favCountText);
            premiumCard=itemView.findViewById(R.id.homePremiumLayout);
            dietDefaultCardLayout=itemView.findViewById(R.id.homeFestivalLayout);
            recipeCard=itemView.findViewById(R.id.recipeCard);
            storiesCard=itemView.findViewById(R.id.storiesCard);
            dietDefaultCard=itemView.findViewById(R.id.dietDefaultCard);
            aerobicsCard=itemView.findViewById(R.id.aerobicsCard);
            communityCard = itemView.findViewById(R.id.communityCard);
            premiumFestivalCard=itemView.findViewById(R.id.premiumFestivalCard);
            festivalMain=itemView.findViewById(R.id.festival_main);
            festivalCard=itemView.findViewById(R.id.festivalCard);
            festivalCardBg=itemView.findViewById(R.id.festivalCardBg);
            festivalCardHead=itemView.findViewById(R.id.festivalCardHead);
            festivalCardText=itemView.findViewById(R.id.festivalCardText);
            festivalCardIv=itemView.findViewById(R.id.festivalCardIv);
            festivalGradientTop=itemView.findViewById(R.id.festival_gradient_top);
            festivalBgTop=itemView.findViewById(R.id.festival_bg_top);
            festivalPremiumCard=itemView.findViewById(R.id.festivalPremiumCard);



        }




    }

    /**
     * recommendedLayout is the recipeLayout view. It serves both as the row's tap target and as
     * the view hidden on failure.
     */
    public static class RecommendedHolder extends RecyclerView.ViewHolder {
        RecyclerView recommendedRecycler;
        RelativeLayout recommendedLayout;
        RecommendedHolder(View itemView) {
            super(itemView);
            recommendedLayout=itemView.findViewById(R.id.recipeLayout);
            recommendedRecycler=itemView.findViewById(R.id.recipeHomeRv);
        }
    }

    /**
     * Holds only the horizontal list that bindArticles fills.
     */
    public static class ArticlesHolder extends RecyclerView.ViewHolder {
        RecyclerView articlesRecycler;
        ArticlesHolder(View itemView) {
            super(itemView);
            articlesRecycler=itemView.findViewById(R.id.articleRv);
        }
    }

    /**
     * Holds only the horizontal list that bindRecentVideos fills.
     */
    public static class RecentVideosHolder extends RecyclerView.ViewHolder {
        RecyclerView recentVideosRecycler;
        RecentVideosHolder(View itemView) {
            super(itemView);
            recentVideosRecycler=itemView.findViewById(R.id.recentVideoRv);
        }
    }

    /**
     * Holds only the horizontal list that bindFavVideos fills.
     */
    public static class FavVideosHolder extends RecyclerView.ViewHolder {
        RecyclerView favVideosRecycler;
        FavVideosHolder(View itemView) {
            super(itemView);
            favVideosRecycler=itemView.findViewById(R.id.recentFavRv);
        }
    }

    /**
     * walkCard is the tap target that opens the current course player. exerciseLayout is the part
     * hidden when there is no current plan or the language is not English.
     */
    public static class CurrentCourseHolder extends RecyclerView.ViewHolder {
        TextView appText,exerciseName,totalTime;
        ImageView walkImage;
        RelativeLayout exerciseLayout;
        CardView walkCard;
        CurrentCourseHolder(View itemView) {
            super(itemView);
            appText = itemView.findViewById( R.id.workoutAppText);
            exerciseName = itemView.findViewById( R.id.exerciseNameText);
            totalTime = itemView.findViewById( R.id.dayWalkTotalTime);
            walkCard = itemView.findViewById( R.id.todaysWalking);
            exerciseLayout = itemView.findViewById( R.id.exercise_layout);
            walkImage = itemView.findViewById( R.id.walkImageView);
        }
    }

}
