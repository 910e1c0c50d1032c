package app.blog;

// An article card: author (on the home tab a label such as "Trending now"), Title, id, img[0], decsription[0].
// Same shape as articles.Article.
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
