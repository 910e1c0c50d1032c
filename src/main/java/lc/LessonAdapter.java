/*
 * Feeds a RecyclerView with one header row followed by one row per lesson. The header shows the
 * plan name and description given to the constructor, and each lesson row fills its own chapter
 * list from the lesson's chapters. Adapter position 0 is always the header, so lesson rows sit one
 * position after their index in the list, and the item count includes that extra row. The activity
 * reference is stored but not used by the code here.
 */
package lc;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import height.increase.home.exercise.R;

import java.util.ArrayList;

/** The lesson screen's list: the plan's name and description, then each lesson with its chapters. */
public class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These two view types let onCreateViewHolder choose between the header layout and the lesson
     * layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LESSON = 1;

    private final Context context;
    private final Activity activity;
    private final ArrayList<Lesson> lessons;
    private final String dietDesc;
    private final String dietName;

    public LessonAdapter(Context context, Activity activity, ArrayList<Lesson> lessons, String dietDesc, String dietName) {
        this.context = context;
        this.activity = activity;
        this.lessons = lessons;
        this.dietDesc = dietDesc;
        this.dietName = dietName;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView planName;
        TextView planDescription;

        HeaderHolder(View itemView) {
            super(itemView);
            planName = itemView.findViewById(R.id.planName);
            planDescription = itemView.findViewById(R.id.planDescription);
        }
    }

    static class LessonHolder extends RecyclerView.ViewHolder {
        TextView lessonTitle;
        TextView lessonDescription;
        LinearLayout chapterList;

        LessonHolder(View itemView) {
            super(itemView);
            lessonTitle = itemView.findViewById(R.id.lessonTitle);
            lessonDescription = itemView.findViewById(R.id.lessonDescription);
            chapterList = itemView.findViewById(R.id.chapterList);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the header type, and every other position is a lesson. With two
        // lessons, positions 0, 1 and 2 map to header, lesson 0 and lesson 1.
        return position == 0 ? TYPE_HEADER : TYPE_LESSON;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.lesson_header_item, parent, false));
        }
        return new LessonHolder(inflater.inflate(R.layout.lesson_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row takes its text from the constructor's strings, not from any lesson, so it
        // returns before the lesson index is worked out.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).planName.setText(dietName);
            ((HeaderHolder) holder).planDescription.setText(dietDesc);
            return;
        }
        LessonHolder lessonHolder = (LessonHolder) holder;
        // Subtracting 1 skips the header. Position 1 reads lessons.get(0), and the last position,
        // lessons.size(), reads the last lesson.
        Lesson lesson = lessons.get(position - 1);
        lessonHolder.lessonTitle.setText(lesson.getTitle());
        lessonHolder.lessonDescription.setText(lesson.getDescription());
        // A recycled holder still contains the chapter rows of the lesson it showed before.
        // Without this clear, the rows from both lessons would pile up in the list.
        lessonHolder.chapterList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Chapter chapter : lesson.getChapters()) {
            // The chapter row is inflated against chapterList only to get matching layout params.
            // Passing false means it is not attached yet, so the addView below adds it exactly
            // once.
            View chapterView = inflater.inflate(R.layout.chapter_item, lessonHolder.chapterList, false);
            ((TextView) chapterView.findViewById(R.id.chapterTitle)).setText(chapter.getTitle());
            ((TextView) chapterView.findViewById(R.id.chapterDescription)).setText(chapter.getDescription());
            lessonHolder.chapterList.addView(chapterView);
        }
    }

    @Override
    public int getItemCount() {
        // The 1 counts the header row. An empty lesson list still shows the header alone.
        return lessons.size() + 1;
    }
}
