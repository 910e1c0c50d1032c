/*
 * Binds a list of ContentCard items to banner cards in a RecyclerView and routes a tap on a card
 * to a screen in MainActivity. The constructor stores the list, the card size, a memory class
 * value, the context and a progress view. onCreateViewHolder inflates banner_cards for every type,
 * and onBindViewHolder fills in the title, tag, typefaces and image, sizes the image and sets the
 * click handler. On a tap, a memoryClass above 100 plays a 300 ms pulse first and navigates when
 * it ends; otherwise navigation runs at once. Both paths pick the target from the card's link in
 * the same order and log the category.
 */
package com.ixnonor.crafts.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;

import height.increase.home.exercise.R;

import app.shared.AnalyticsHelper;

import java.util.ArrayList;

public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int cardHeight;
    private Context context;
    /**
     * Hidden after a web link is passed to handleDeepLink from a card tap.
     */
    private View progressView;
    private ArrayList<ContentCard> items;
    /**
     * memoryClass is compared against 100 in the click handler to decide whether the pulse
     * animation runs before navigating.
     */
    private int cardWidth, memoryClass;

    /**
     * Looks up the views of one inflated banner_cards layout once, so binds reuse the references.
     */
    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, latestTagText, favsText;
        ImageView image;
        CardView cardView;
        LinearLayout bannerLayout;

        BannerViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.bannerimageView);
            titleText = v.findViewById(R.id.bannertext);
            favsText = v.findViewById(R.id.catfavstext1);
            latestTagText = v.findViewById(R.id.latest_tag);
            bannerLayout = v.findViewById(R.id.banner_lin);
            cardView = v.findViewById(R.id.banner_rel);
        }
    }

    /**
     * Stores items, cardHeight, cardWidth, memoryClass, context and progressView, which are the
     * values onBindViewHolder and its click handler read.
     */
    public BannerAdapter(ArrayList<ContentCard> items, int cardHeight,
                         int cardWidth, int iconSize,
                         int largeIconSize,
                         ArrayList<Integer> adPositions,
                         Typeface regularTypeface, Typeface blackTypeface, Boolean adsEnabled, int memoryClass, Resources resources, String packageName, Context context, ArrayList<String> extraList, View progressView, boolean isSlidingLayout, RecyclerView recyclerView) {
        this.items = items;
        this.cardHeight = cardHeight;
        this.cardWidth = cardWidth;
        this.memoryClass = memoryClass;
        this.context = context;
        this.progressView = progressView;
    }

    /**
     * Creates a new Typeface from the bundled font asset on each call, and onBindViewHolder calls
     * this and getMediumTypeface on every bind.
     */
    public Typeface getBoldTypeface() {
        return Typeface.createFromAsset(context.getAssets(), "WorkSans-Bold.ttf");
    }

    public Typeface getMediumTypeface() {
        return Typeface.createFromAsset(context.getAssets(),"WorkSans-Medium.ttf");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each position is its own view type, so RecyclerView hands a recycled holder only to the same
     * position, and a title or tag hidden for one card is not rebound to a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        BannerViewHolder slickViewHolder = (BannerViewHolder) viewHolder;

        try {
            // An empty title hides both the title and its container layout.
            if (items.get(position).getTitle().isEmpty()) {
                slickViewHolder.titleText.setVisibility(View.GONE);
                slickViewHolder.bannerLayout.setVisibility(View.GONE);
            }
            slickViewHolder.titleText.setText(items.get(position).getTitle());
            try {
                // In lists longer than 15, cards not at a multiple of 3 get 22sp titles: with 20
                // items, position 4 gets 22sp and position 3 keeps the layout's size.
                if(position%3!=0 && items.size()>15){
                    slickViewHolder.titleText.setTextSize(22);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                // The tag shows for lists of 15 or fewer. In longer lists it shows only at
                // positions that are multiples of 3 with a null or empty link: position 6 with no
                // link shows it, and position 6 with a link hides it.
                if(items.size()>15 && (position%3!=0 || (items.get(position).getLink() != null && !items.get(position).getLink().isEmpty()))){
                    slickViewHolder.latestTagText.setVisibility(View.GONE);
                }
                else{
                    slickViewHolder.latestTagText.setText(context.getString(R.string.latest_videos)+" ▶️ ");
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            slickViewHolder.latestTagText.setTypeface(getMediumTypeface());
            slickViewHolder.favsText.setTypeface(getMediumTypeface());
            slickViewHolder.titleText.setTypeface(getBoldTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Glide loads the card's image URL into the image view and shows tile_default_diet
            // until the image arrives.
            Glide.with(context).load(items.get(position).getImageUrl()).placeholder(ResourcesCompat.getDrawable(context.getResources(),R.drawable.tile_default_diet,null)).into(slickViewHolder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sizes the image to cardWidth by cardHeight, replacing the params from the layout.
        RelativeLayout.LayoutParams layoutParams = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParams = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        }

        slickViewHolder.image.setLayoutParams(layoutParams);
        // The position captured here is the one at bind time, so the handler acts on the item that
        // was at this position when bound.
        slickViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // Above 100, navigation waits for a 300 ms pulse to end; otherwise it runs at
                    // once with the same routing.
                    if (memoryClass > 100) {
                        YoYo.AnimationComposer anim = YoYo.with(Techniques.Pulse)
                                .duration(300)
                                .withListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                        try {
                                            try {
                                                // Checks run in this order: "/articles" opens the
                                                // article list, "/article/" opens one article, any
                                                // other link containing "http" goes to
                                                // handleDeepLink, and no link opens the video screen
                                                // for the card's category and title. So an https
                                                // article link never reaches handleDeepLink. The
                                                // context must be a MainActivity; otherwise the cast
                                                // throws, the catch prints it and the tap navigates
                                                // nowhere.
                                                if (items.get(position).getLink() != null && !items.get(position).getLink().isEmpty() && items.get(position).getLink().contains("/articles")) {
                                                    ((MainActivity) context).openArticle("", false);
                                                } else {
                                                    if (items.get(position).getLink() != null && !items.get(position).getLink().isEmpty() && items.get(position).getLink().contains("/article/")) {
                                                        String articleId = "";
                                                        String url = items.get(position).getLink();
                                                        try {
                                                            // Takes the text between the first "article/" and
                                                            // any next one: ".../article/42" gives "42".
                                                            // ".../article/" splits into one element, so the
                                                            // index throws, articleId stays empty and the
                                                            // article list opens instead.
                                                            articleId = url.split("article/")[1];
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (articleId != null && !articleId.isEmpty()) {
                                                            ((MainActivity) context).openArticle(articleId, false);
                                                        } else {
                                                            ((MainActivity) context).openArticle("", false);
                                                        }
                                                    } else {
                                                        if (items.get(position).getLink() != null && !items.get(position).getLink().isEmpty() && items.get(position).getLink().contains("http")) {
                                                            ((MainActivity) context).handleDeepLink(items.get(position).getLink(), "", context);
                                                            // A failure to hide progressView is printed; the
                                                            // deep link has already been passed on.
                                                            try{
                                                                progressView.setVisibility(View.GONE);
                                                            }
                                                            catch (Exception e){
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            ((MainActivity) context).openVideoFragment(items.get(position).getCategory(),
                                                                    items.get(position).getTitle(), false, false);
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // Logged after navigation, once the pulse has ended,
                                                // tagged with the stored language, which defaults to
                                                // "en".
                                                Bundle bundle1 = new Bundle();
                                                SharedPreferences prefs = context.getSharedPreferences(
                                                        context.getPackageName(), Context.MODE_PRIVATE);
                                                String language = prefs.getString("languageset", "en");
                                                bundle1.putString("language", language);
                                                FirebaseAnalytics.getInstance(context).logEvent("homePageCategoryClick", bundle1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        anim.playOn(view);
                    } else {
                        try {
                            // The same routing as the animated path, run directly on tap.
                            if (items.get(position).getLink() != null && !items.get(position).getLink().isEmpty() && items.get(position).getLink().contains("/articles")) {
                                ((MainActivity) context).openArticle("", false);
                            } else {
                                if (items.get(position).getLink() != null && !items.get(position).getLink().isEmpty() && items.get(position).getLink().contains("/article/")) {
                                    String articleId = "";
                                    String url = items.get(position).getLink();
                                    try {
                                        articleId = url.split("article/")[1];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (articleId != null && !articleId.isEmpty()) {
                                        ((MainActivity) context).openArticle(articleId, false);
                                    } else {
                                        ((MainActivity) context).openArticle("", false);
                                    }
                                } else {
                                    if (items.get(position).getLink() != null && !items.get(position).getLink().isEmpty() && items.get(position).getLink().contains("http")) {
                                        ((MainActivity) context).handleDeepLink(items.get(position).getLink(), "", context);
                                        try{
                                            progressView.setVisibility(View.GONE);
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ((MainActivity) context).openVideoFragment(items.get(position).getCategory(),
                                                items.get(position).getTitle(), false, false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs at tap time in both paths, so in the animated path it is logged before
                    // the pulse ends and navigation happens.
                    try {
                        AnalyticsHelper.logEvent("Category selected", items.get(position).getCategory(),
                                "home page", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Every view type inflates the same layout; the type value is not read.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.banner_cards, viewGroup, false);
        return new BannerViewHolder(v);
    }


}
