/*
 * Binds recommended video categories as cards with an image and the category name. A tap casts the
 * stored activity to MainActivity and calls openVideoFragment, passing the category string as both
 * its first and second arguments, so this adapter works only inside MainActivity.
 */
package app.recommended;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;

import java.util.ArrayList;

import app.videos.VideoCategory;
import height.increase.home.exercise.R;

// The home tab's recommended video categories: image and name; a tap opens the category's video list.
public class RecommendedAdapter extends RecyclerView.Adapter<RecommendedAdapter.CategoryHolder> {
    Context context;
    ArrayList<VideoCategory> categories;
    InterstitialAd adManager;
    Activity activity;

    /**
     * activity must be a MainActivity, or the first tap on a card throws ClassCastException at the
     * cast.
     */
    public RecommendedAdapter(Context context, ArrayList<VideoCategory> categories, InterstitialAd adManager, NewTrackHomeFragment trackFragment, Activity activity) {
        this.context = context;
        this.categories = categories;
        this.adManager = adManager;
        this.activity = activity;
    }

    /**
     * Lets the owner hand over a newer ad object after construction without rebuilding the
     * adapter.
     */
    public void setAdManager(InterstitialAd adManager) {
        this.adManager = adManager;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.home_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        final VideoCategory category = categories.get(position);
        holder.name.setText(category.getCategory());
        Glide.with(context).load(category.getImageUrl()).into(holder.image);
        // The listener sits on the card view, so taps in the row outside the card do nothing.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).openVideoFragment(category.getCategory(), category.getCategory(), false, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // categories must be non-null once the adapter is attached.
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView image;
        TextView name;

        CategoryHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.categoryCard);
            image = itemView.findViewById(R.id.categoryImage);
            name = itemView.findViewById(R.id.categoryName);
        }
    }
}
