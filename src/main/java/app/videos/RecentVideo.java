/*
 * Value object for one watched video's channel, title, playback code and thumbnail URL;
 * RecentVideosAdapter reads it to fill a row and to build the player intent.
 */
package app.videos;

// A recently watched video (prefs recentVideo: channel, Effect_name, Effect_code, image_url).
public class RecentVideo {
    String channel;
    String title;
    String code;
    String imageUrl;

    public RecentVideo(String channel, String title, String code, String imageUrl) {
        this.channel = channel;
        this.title = title;
        this.code = code;
        this.imageUrl = imageUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
