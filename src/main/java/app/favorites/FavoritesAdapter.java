package app.favorites;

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
import com.ixnonor.crafts.others.ContentCard;

import java.util.ArrayList;

import height.increase.home.exercise.R;

// The home tab's favourite videos: thumbnail and title; a tap opens the video's player page.
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteHolder> {
    Context context;
    ArrayList<ContentCard> cards;

    public FavoritesAdapter(Context context, ArrayList<ContentCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public FavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavoriteHolder(LayoutInflater.from(context).inflate(R.layout.favorite_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FavoriteHolder holder, int position) {
        final ContentCard card = cards.get(position);
        holder.title.setText(card.getTitle());
        Glide.with(context).load(card.getImageUrl()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SecondMainActivity.class);
                intent.putExtra("playerfragment", true);
                intent.putExtra("code", card.getCode());
                intent.putExtra("title", card.getTitle());
                intent.putExtra("channel", card.getChannel());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class FavoriteHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        FavoriteHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.favoriteImage);
            title = itemView.findViewById(R.id.favoriteTitle);
        }
    }
}
