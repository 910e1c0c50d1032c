/*
 * Binds each row position through indexes to an AppGroup in groupings, so the row order can differ
 * from the group order. Every bind rebuilds that row's strip of app tiles. updateGroupings swaps
 * all three lists and redraws. Every tap, on the group's image, its name or any app tile, goes
 * through openApp, which starts OtherAppsActivity with the tapped value under appName.
 */
package fc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import height.increase.home.exercise.R;

import java.util.ArrayList;

import app.shared.AnalyticsHelper;

/**
 * The other-apps list: one row per group ("groupings" at its index), with the group's image, name,
 * description and a strip of its apps. A tap on an app opens its page in OtherAppsActivity by its
 * package name, a tap on the group by the group's id.
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {
    Context context;
    Activity activity;
    /**
     * Only its size is read here, as a bound on the row count.
     */
    ArrayList<String> names;
    ArrayList<Integer> indexes;
    /**
     * Width in pixels that the app tiles split three ways.
     */
    int width;
    ArrayList<AppGroup> groupings = new ArrayList<>();

    public GroupingAdapter(Context context, Activity activity, AnalyticsHelper helper, ArrayList<String> names, ArrayList<Integer> indexes, int width, int height) {
        this.context = context;
        this.activity = activity;
        this.names = names;
        this.indexes = indexes;
        this.width = width;
    }

    public void updateGroupings(ArrayList<AppGroup> groupings, ArrayList<String> names, ArrayList<Integer> indexes) {
        this.groupings = groupings;
        this.names = names;
        this.indexes = indexes;
        notifyDataSetChanged();
    }

    /**
     * The extra appName holds either a package name or a group id, depending on what was tapped.
     */
    void openApp(String appName) {
        Intent intent = new Intent(activity, OtherAppsActivity.class);
        intent.putExtra("appName", appName);
        activity.startActivity(intent);
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.grouping_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // Rows map to groups through indexes: with indexes [2,0,1], row 0 shows groupings[2].
        // indexes must have an entry for every counted row.
        final AppGroup group = groupings.get(indexes.get(position));
        holder.name.setText(group.getName());
        holder.description.setText(group.getShortDescription());
        Glide.with(context).load(group.getImageUrl()).into(holder.image);
        holder.image.setOnClickListener(v -> openApp(group.getId()));
        holder.name.setOnClickListener(v -> openApp(group.getId()));
        // A recycled row still holds the tiles of its last group, so they are removed before new
        // ones are added.
        holder.apps.removeAllViews();
        // A group with no app list keeps its header and an empty strip.
        if (group.getApps() == null)
            return;
        for (final GroupedApp app : group.getApps()) {
            View appView = LayoutInflater.from(context).inflate(R.layout.grouped_app_item, holder.apps, false);
            // Each tile is a third of the width, so 1080 px gives 360 px tiles.
            appView.getLayoutParams().width = width / 3;
            ((TextView) appView.findViewById(R.id.appName)).setText(app.getName());
            Glide.with(context).load(app.getBackImageUrl()).into((ImageView) appView.findViewById(R.id.appBackImage));
            Glide.with(context).load(app.getFrontImageUrl()).into((ImageView) appView.findViewById(R.id.appFrontImage));
            // A null or unparsable colour throws; the error is logged and the tile keeps its
            // layout background.
            try {
                appView.setBackgroundColor(Color.parseColor(app.getColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            appView.setOnClickListener(v -> openApp(app.getPackageName()));
            holder.apps.addView(appView);
        }
    }

    @Override
    public int getItemCount() {
        // Both lists cap the row count, so 4 names and 3 groups give 3 rows.
        return Math.min(names.size(), groupings.size());
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, description;
        LinearLayout apps;

        GroupHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.groupImage);
            name = itemView.findViewById(R.id.groupName);
            description = itemView.findViewById(R.id.groupDescription);
            apps = itemView.findViewById(R.id.groupApps);
        }
    }
}
