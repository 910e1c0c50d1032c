/*
 * Shows the videos given at construction first, then the sentence cards set later, in one
 * RecyclerView, choosing the view type by position alone. Each bind fills the row's texts,
 * typefaces and image and sets a tap listener. Tapping a video starts SecondMainActivity with
 * player extras built from its card; tapping a sentence card starts it with reader extras and the
 * card's link.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import height.increase.home.exercise.R;

import java.util.ArrayList;

import sentences.SentenceItem;

// The video list of a category, a tag or the favourites, followed by the sentence cards for the same search.
// A video opens the player page; a sentence card opens its link in the reader.
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: every position before the end of the video list is a video, and every position
     * after it is a sentence card.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_SENTENCE = 1;

    /**
     * Fixed after construction; setItems only replaces the sentence cards.
     */
    private ArrayList<ContentCard> items;
    private ArrayList<SentenceItem> sentenceItems = new ArrayList<>();
    private Typeface regularTypeface, blackTypeface;
    private Activity activity;
    /**
     * Height in pixels given to each video thumbnail on bind.
     */
    private int itemHeight;

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, channel, views, tags;

        VideoViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.video_thumbnail);
            title = v.findViewById(R.id.video_title);
            channel = v.findViewById(R.id.video_channel);
            views = v.findViewById(R.id.video_views);
            tags = v.findViewById(R.id.video_tags);
        }
    }

    static class SentenceViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView heading, sentence;

        SentenceViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.sentence_image);
            heading = v.findViewById(R.id.sentence_heading);
            sentence = v.findViewById(R.id.sentence_text);
        }
    }

    public VideoAdapter(ArrayList<ContentCard> items, ArrayList<Integer> adPositions, Typeface regularTypeface,
                        Typeface blackTypeface, boolean useGridLayout, int memoryClassMb, Resources resources,
                        String packageName, Activity activity, ArrayList<String> extraList, View progressView,
                        boolean isSlidingLayout, RecyclerView recyclerView, int screenWidth, int itemHeight,
                        String searchName, boolean isTagSearch) {
        this.items = items;
        this.regularTypeface = regularTypeface;
        this.blackTypeface = blackTypeface;
        this.activity = activity;
        this.itemHeight = itemHeight;
    }

    // Adds the sentence cards after the videos.
    public void setItems(ArrayList<SentenceItem> sentenceItems) {
        // Replaces any earlier sentence cards rather than adding to them, and redraws every row.
        this.sentenceItems = sentenceItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 videos and 3 sentence cards, positions 0 to 4 are videos and positions 5 to 7 are
        // sentence cards.
        return position < items.size() ? TYPE_VIDEO : TYPE_SENTENCE;
    }

    @Override
    public int getItemCount() {
        // The count is the sum of both lists, so 5 videos and 3 cards give 8 rows.
        return items.size() + sentenceItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_SENTENCE) {
            return new SentenceViewHolder(inflater.inflate(R.layout.sentence_item, parent, false));
        }
        return new VideoViewHolder(inflater.inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SentenceViewHolder) {
            // The sentence index is the position minus the video count, so position 6 with 5
            // videos is sentence card 1.
            final SentenceItem sentenceItem = sentenceItems.get(position - items.size());
            SentenceViewHolder sentenceHolder = (SentenceViewHolder) holder;
            sentenceHolder.heading.setText(sentenceItem.getHeading());
            sentenceHolder.heading.setTypeface(blackTypeface);
            sentenceHolder.sentence.setText(sentenceItem.getSentence());
            sentenceHolder.sentence.setTypeface(regularTypeface);
            // An empty image URL hides the image; a card that has one sets VISIBLE again, because
            // a recycled holder may have been hidden before.
            if (sentenceItem.getImage().isEmpty()) {
                sentenceHolder.image.setVisibility(View.GONE);
            } else {
                sentenceHolder.image.setVisibility(View.VISIBLE);
                Glide.with(activity).load(sentenceItem.getImage()).into(sentenceHolder.image);
            }
            sentenceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A card without a link does nothing on tap.
                    if (sentenceItem.getUrl().isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    intent.putExtra("readerfragment", true);
                    intent.putExtra("articlereader", sentenceItem.getUrl());
                    activity.startActivity(intent);
                }
            });
            return;
        }
        final ContentCard card = items.get(position);
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        videoHolder.title.setText(card.getTitle());
        videoHolder.title.setTypeface(blackTypeface);
        // The channel line shows the card's link, which is also sent as the channel extra on tap.
        videoHolder.channel.setText(card.getLink());
        videoHolder.channel.setTypeface(regularTypeface);
        videoHolder.views.setText(card.getViewsLabel());
        videoHolder.views.setTypeface(regularTypeface);
        // Tags are joined with a comma and a space, so yoga and stretch become "yoga, stretch".
        videoHolder.tags.setText(TextUtils.join(", ", card.getTags()));
        videoHolder.tags.setTypeface(regularTypeface);
        // The layout height is set before the image loads, so every video row has the same
        // thumbnail height whatever the image size.
        videoHolder.thumbnail.getLayoutParams().height = itemHeight;
        Glide.with(activity).load(card.getImageUrl()).into(videoHolder.thumbnail);
        videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SecondMainActivity.class);
                intent.putExtra("playerfragment", true);
                // The player gets the card's category as code, plus its title and link.
                intent.putExtra("code", card.getCategory());
                intent.putExtra("title", card.getTitle());
                intent.putExtra("channel", card.getLink());
                activity.startActivity(intent);
            }
        });
    }
}
