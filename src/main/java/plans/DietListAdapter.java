/*
 * Drives the courses tab's RecyclerView. When course names are supplied, an extra first row holds
 * a tappable course switcher, and each later row is a plan card. Tapping a card opens
 * LessonExploreActivity with that plan's raw JSON. Tapping a course name stores its package name
 * as currentCourseId in the app's shared preferences, then navigates to dietListFragment again,
 * popping the old copy, so the tab is rebuilt for the new course. The switcher highlights the
 * stored course by reading the same preference.
 */
package plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.diet_list.LessonExploreActivity;

import java.util.ArrayList;

import app.shared.AnalyticsHelper;
import height.increase.home.exercise.R;

// The courses tab: the course switcher (courses of prefs courseVisibility) on top, then one card per plan.
public class DietListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The course switcher type is used only at position 0 and only when showCourses is true; all
     * other rows use the plan card type.
     */
    private static final int TYPE_COURSES = 0;
    private static final int TYPE_PLAN = 1;

    Context context;
    Activity activity;
    ArrayList<DietPlanItem> dietItems;
    AnalyticsHelper apiManager;
    ArrayList<String> courseNames;
    ArrayList<String> coursePackageNames;
    SharedPreferences prefs;
    boolean showCourses;

    public DietListAdapter(Context context, Activity activity, ArrayList<DietPlanItem> dietItems, AnalyticsHelper apiManager,
                           ArrayList<String> courseNames, ArrayList<String> coursePackageNames) {
        this.context = context;
        this.activity = activity;
        this.dietItems = dietItems;
        this.apiManager = apiManager;
        this.courseNames = courseNames;
        this.coursePackageNames = coursePackageNames;
        // This preferences file, named after the app's package and opened in private mode, holds
        // currentCourseId. Both the binding code and the click handler read and write it.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The switcher row exists only when both lists are non-null and there is at least one
        // name. If the package list is shorter, the loop in bindCourses stops at its length, so a
        // row may show fewer names, or none.
        showCourses = courseNames != null && coursePackageNames != null && courseNames.size() > 0;
    }

    @Override
    public int getItemViewType(int position) {
        return (showCourses && position == 0) ? TYPE_COURSES : TYPE_PLAN;
    }

    @Override
    public int getItemCount() {
        // With three plans and the switcher, the count is four. Without the switcher it is three.
        return dietItems.size() + (showCourses ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_COURSES) {
            return new CoursesHolder(LayoutInflater.from(context).inflate(R.layout.diet_list_courses, parent, false));
        }
        return new PlanHolder(LayoutInflater.from(context).inflate(R.layout.diet_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CoursesHolder) {
            bindCourses((CoursesHolder) holder);
            return;
        }
        PlanHolder planHolder = (PlanHolder) holder;
        // This offset must match getItemCount. With the switcher, position 1 shows plan 0; without
        // it, position 0 shows plan 0.
        final DietPlanItem item = dietItems.get(showCourses ? position - 1 : position);
        planHolder.name.setText(item.getName());
        planHolder.badge.setText(item.getBadge());
        planHolder.description.setText(item.getDescription());
        // Glide shows the default tile until the cover loads. Any exception thrown while the load
        // is being set up is only printed, so the card still appears without its image.
        try {
            Glide.with(context).load(item.getCoverImage()).placeholder(R.drawable.tile_default_diet).into(planHolder.cover);
        } catch (Exception e) {
            e.printStackTrace();
        }
        planHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The plan's raw JSON is passed whole under the "dietData" key. The final item
                    // captured here is the plan this holder was bound to last, so a recycled card
                    // opens the right plan.
                    Intent intent = new Intent(activity, LessonExploreActivity.class);
                    intent.putExtra("dietData", item.getRawJson());
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindCourses(CoursesHolder holder) {
        // A recycled holder may still contain course views from an earlier bind, so it is emptied
        // before rebuilding.
        holder.coursesLayout.removeAllViews();
        String currentCourseId = prefs.getString("currentCourseId", "");
        for (int i = 0; i < courseNames.size() && i < coursePackageNames.size(); i++) {
            final String packageName = coursePackageNames.get(i);
            TextView courseText = (TextView) LayoutInflater.from(context).inflate(R.layout.diet_course_item, holder.coursesLayout, false);
            courseText.setText(courseNames.get(i));
            // Only the stored course's name is shown in bold. The others keep the default
            // typeface.
            if (packageName.equals(currentCourseId)) {
                courseText.setTypeface(courseText.getTypeface(), Typeface.BOLD);
            }
            courseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preference is read again at tap time, not taken from the value captured
                    // at bind time, because an earlier tap may have changed it. A tap on the
                    // course that is already current does nothing.
                    if (packageName.equals(prefs.getString("currentCourseId", ""))) {
                        return;
                    }
                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background, so the rebuilt tab already sees the new course.
                    prefs.edit().putString("currentCourseId", packageName).apply();
                    // Popping dietListFragment inclusively removes the current tab before it is
                    // opened again, so Back does not return to the old course. If the activity is
                    // not a MainActivity, the cast fails and the exception is only printed, but
                    // the new course has already been saved.
                    try {
                        // the tab is opened again for the chosen course
                        NavOptions options = new NavOptions.Builder().setPopUpTo(R.id.dietListFragment, true).build();
                        ((MainActivity) activity).navController.navigate(R.id.dietListFragment, null, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.coursesLayout.addView(courseText);
        }
    }

    static class CoursesHolder extends RecyclerView.ViewHolder {
        LinearLayout coursesLayout;

        CoursesHolder(View itemView) {
            super(itemView);
            coursesLayout = itemView.findViewById(R.id.coursesSwitchLayout);
        }
    }

    static class PlanHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView cover;
        TextView name, badge, description;

        PlanHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.dietCard);
            cover = itemView.findViewById(R.id.dietCoverImage);
            name = itemView.findViewById(R.id.dietNameText);
            badge = itemView.findViewById(R.id.dietBadgeText);
            description = itemView.findViewById(R.id.dietDescriptionText);
        }
    }
}
