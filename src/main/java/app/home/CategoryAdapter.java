/*
 * Binds a horizontal row of sub-sections, each a card with image, name and short description.
 * onCreateViewHolder inflates the card and SubSectionHolder finds its views once. onBindViewHolder
 * sizes the card from the width given at construction, loads the image through Glide and sets a
 * click listener. A tap starts OtherCategoriesActivity from the stored activity, passing the
 * sub-section's name, package name, image and description as string extras.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;

import java.util.ArrayList;

import app.shared.AnalyticsHelper;
import height.increase.home.exercise.R;

// The sub-sections of one super category (a horizontal row): image, name, short description;
// a tap opens OtherCategoriesActivity with the sub-section.
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.SubSectionHolder> {
    Context context;
    ArrayList<SubSection> items;
    AnalyticsHelper dataManager;
    int itemWidth;
    int itemHeight;
    InterstitialAd adManager;
    Activity activity;

    /**
     * itemWidth is divided by three in onBindViewHolder; a value of zero or less leaves each card
     * at its layout width.
     */
    public CategoryAdapter(Context context, ArrayList<SubSection> items, AnalyticsHelper dataManager, int itemWidth, int itemHeight,
                           InterstitialAd adManager, NewTrackHomeFragment trackFragment, Activity activity) {
        this.context = context;
        this.items = items;
        this.dataManager = dataManager;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.adManager = adManager;
        this.activity = activity;
    }

    /**
     * Swaps in a newer ad object; it does not notify the adapter, so no row is rebound by this
     * call.
     */
    public void setAdManager(InterstitialAd adManager) {
        this.adManager = adManager;
    }

    @Override
    public SubSectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubSectionHolder(LayoutInflater.from(context).inflate(R.layout.home_sub_section_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SubSectionHolder holder, int position) {
        final SubSection item = items.get(position);
        // three cards to the screen width
        if (itemWidth > 0) {
            // Integer division: an itemWidth of 1080 gives cards 360 wide, and 1000 gives 333,
            // dropping the remainder.
            holder.card.getLayoutParams().width = itemWidth / 3;
        }
        holder.name.setText(item.getName());
        holder.description.setText(item.getShortDescription());
        Glide.with(context).load(item.getImage()).into(holder.image);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built from the activity, not the adapter's context, so the new
                // screen starts in the activity's task without a NEW_TASK flag.
                Intent intent = new Intent(activity, OtherCategoriesActivity.class);
                intent.putExtra("name", item.getName());
                intent.putExtra("package_name", item.getPackageName());
                intent.putExtra("image", item.getImage());
                intent.putExtra("desc", item.getShortDescription());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // items must be non-null once the adapter is attached, or this throws.
        return items.size();
    }

    static class SubSectionHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView image;
        TextView name, description;

        SubSectionHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.subSectionCard);
            image = itemView.findViewById(R.id.subSectionImage);
            name = itemView.findViewById(R.id.subSectionName);
            description = itemView.findViewById(R.id.subSectionDesc);
        }
    }
}
