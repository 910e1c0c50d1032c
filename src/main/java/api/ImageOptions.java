/*
 * Holds one lazily created set of Glide request options; every caller of get() receives the same
 * options object.
 */
package api;

import com.bumptech.glide.request.RequestOptions;

// Glide options shared by the story images.
public class ImageOptions {

    private static ImageOptions instance = null;

    public final RequestOptions options = new RequestOptions();

    public static ImageOptions get() {
        if (instance == null) {
            instance = new ImageOptions();
        }
        return instance;
    }
}
