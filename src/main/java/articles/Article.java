/*
 * Value for one article: author, title, numeric id, image URL and description, set once in the
 * constructor and read through getters. ArticleAdapter shows the text fields and opens the reader
 * with the id turned into a string.
 */
package articles;

/** An article of the articles list (app_article_url): Author, Title, id, img[0], decsription[0]. */
public class Article {
    String author;
    String title;
    int id;
    String imageUrl;
    String description;

    public Article(String author, String title, int id, String imageUrl, String description) {
        this.author = author;
        this.title = title;
        this.id = id;
        this.imageUrl = imageUrl;
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
