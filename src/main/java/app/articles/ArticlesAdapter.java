package app.articles;

import android.content.Context;

import java.util.ArrayList;

import articles.Article;

// The home tab's articles row: the articles tab's cards (articles.ArticleAdapter) at their own size.
public class ArticlesAdapter extends articles.ArticleAdapter {

    public ArticlesAdapter(Context context, ArrayList<Article> articles) {
        super(context, articles, 0);
    }
}
