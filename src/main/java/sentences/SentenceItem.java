package sentences;

// A text card shown under a video list: heading, link, image and sentence text from the textMagic API.
public class SentenceItem {
    private String heading, url, image, sentence;

    public SentenceItem(String heading, String url, String image, String sentence) {
        this.heading = heading;
        this.url = url;
        this.image = image;
        this.sentence = sentence;
    }

    public String getHeading() {
        return heading;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getSentence() {
        return sentence;
    }
}
