/*
 * Binds articles to cards and routes taps to MainActivity's article reader by id. onBindViewHolder
 * fills title, author and description, sizes the image from the screen width when one is given,
 * and loads the picture with Glide. The home tab's subclass passes a width of 0, so its cards keep
 * the layout's image height.
 */
package articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;

import height.increase.home.exercise.R;

import java.util.ArrayList;

/** The articles tab's list: one card per article (image, title, author, description); a tap opens the reader. */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleHolder> {
    Context context;
    ArrayList<Article> articles;
    int screenWidth;

    public ArticleAdapter(Context context, ArrayList<Article> articles, int screenWidth) {
        this.context = context;
        this.articles = articles;
        this.screenWidth = screenWidth;
    }

    @NonNull
    @Override
    public ArticleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArticleHolder(LayoutInflater.from(context).inflate(R.layout.article_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleHolder holder, int position) {
        final Article article = articles.get(position);
        holder.title.setText(article.getTitle());
        holder.author.setText(article.getAuthor());
        holder.description.setText(article.getDescription());
        if (screenWidth > 0)
            holder.image.getLayoutParams().height = screenWidth / 2;
        Glide.with(context).load(article.getImageUrl()).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the context to be MainActivity; in any other context the
                // ClassCastException is caught and printed, and the tap does nothing.
                try {
                    ((MainActivity) context).openArticle(String.valueOf(article.getId()), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // articles must be non-null once the adapter is attached.
        return articles.size();
    }

    static class ArticleHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, author, description;

        ArticleHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.articleImage);
            title = itemView.findViewById(R.id.articleTitle);
            author = itemView.findViewById(R.id.articleAuthor);
            description = itemView.findViewById(R.id.articleDescription);
        }
    }
}
