/*
 * Holds one chapter of a lesson as final strings set once by the constructor. Only the title and
 * description have getters, and LessonAdapter reads them to fill each chapter row; the id, video,
 * thumbnail and start and end times are stored but never read back here.
 */
package lc;

/** One chapter (video) of a lesson in a course plan. */
public class Chapter {
    private final String id;
    private final String title;
    private final String description;
    private final String videoId;
    private final String thumbnailUrl;
    private final String startTime;
    private final String endTime;

    public Chapter(String id, String title, String description, String videoId, String thumbnailUrl, String startTime, String endTime) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.videoId = videoId;
        this.thumbnailUrl = thumbnailUrl;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
