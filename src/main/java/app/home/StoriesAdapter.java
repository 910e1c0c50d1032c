/*
 * Binds each Story in the list to a home_story_item card, showing its name, a Glide-loaded icon
 * and corner image, and a card background parsed from the story's colour string. A tap on the card
 * starts StoriesActivity through the stored activity and passes the story id as an extra. The list
 * is held by reference, so getItemCount follows its current size. The interstitial can be replaced
 * after construction through setAdManager.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.ixnonor.crafts.fragment.newTracking.StoriesActivity;

import java.util.ArrayList;

import height.increase.home.exercise.R;

// The home tab's story bubbles: icon, corner image, name and border colour; a tap plays the story (StoriesActivity).
public class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.StoryHolder> {
    Context context;
    ArrayList<Story> stories;
    InterstitialAd adManager;
    Activity activity;

    /**
     * context is used for inflating rows and for Glide; activity is used to start the story
     * screen.
     */
    public StoriesAdapter(Context context, ArrayList<Story> stories, InterstitialAd adManager, NewTrackHomeFragment trackFragment, Activity activity) {
        this.context = context;
        this.stories = stories;
        this.adManager = adManager;
        this.activity = activity;
    }

    public void setAdManager(InterstitialAd adManager) {
        this.adManager = adManager;
    }

    @Override
    public StoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoryHolder(LayoutInflater.from(context).inflate(R.layout.home_story_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StoryHolder holder, int position) {
        // The story is final so the anonymous listener can capture it. Because the listener is set
        // again on every bind, a recycled holder always opens the story it currently shows.
        final Story story = stories.get(position);
        holder.name.setText(story.getName());
        Glide.with(context).load(story.getIconUrl()).into(holder.icon);
        Glide.with(context).load(story.getCornerImageUrl()).into(holder.corner);
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". A value like "ff0000"
        // without the hash throws, and the card falls back to white instead of failing the bind.
        try {
            holder.card.setCardBackgroundColor(Color.parseColor(story.getBorderColor()));
        } catch (Exception e) {
            holder.card.setCardBackgroundColor(Color.WHITE);
            e.printStackTrace();
        }
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, StoriesActivity.class);
                // The story id travels under the "dietData" key, which is the key the story screen
                // is started with.
                intent.putExtra("dietData", story.getId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding does not search the tree again.
     */
    static class StoryHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView icon, corner;
        TextView name;

        StoryHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.storyCard);
            icon = itemView.findViewById(R.id.storyIcon);
            corner = itemView.findViewById(R.id.storyCornerImage);
            name = itemView.findViewById(R.id.storyName);
        }
    }
}
