/*
 * Pairs a category name with its image URL; RecommendedAdapter shows both and passes the name on
 * tap.
 */
package app.videos;

// A video category (categories JSON: category, imgurl).
public class VideoCategory {
    String category;
    String imageUrl;

    public VideoCategory(String category, String imageUrl) {
        this.category = category;
        this.imageUrl = imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
