/*
 * Binds the recently watched videos, each row with thumbnail, title and channel. A tap starts
 * SecondMainActivity with the "playerfragment" flag set and the video's code, title and channel as
 * extras, so that activity can open its player on this video without another lookup.
 */
package app.recentvideos;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import app.videos.RecentVideo;
import height.increase.home.exercise.R;

// The home tab's recently watched videos: thumbnail, title, channel; a tap opens the video's player page.
public class RecentVideosAdapter extends RecyclerView.Adapter<RecentVideosAdapter.VideoHolder> {
    Context context;
    ArrayList<RecentVideo> videos;

    public RecentVideosAdapter(Context context, ArrayList<RecentVideo> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // Final so each row's listener keeps the video that was bound to it at that moment.
        final RecentVideo video = videos.get(position);
        holder.title.setText(video.getTitle());
        holder.channel.setText(video.getChannel());
        Glide.with(context).load(video.getImageUrl()).into(holder.thumbnail);
        // The listener goes on the whole row view, so a tap anywhere inside the row opens the
        // video.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an Activity here, because no new-task flag is
                // added to the intent.
                Intent intent = new Intent(context, SecondMainActivity.class);
                intent.putExtra("playerfragment", true);
                intent.putExtra("code", video.getCode());
                intent.putExtra("title", video.getTitle());
                intent.putExtra("channel", video.getChannel());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // videos must be non-null while the adapter is attached.
        return videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title, channel;

        VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            title = itemView.findViewById(R.id.video_title);
            channel = itemView.findViewById(R.id.video_channel);
        }
    }
}
