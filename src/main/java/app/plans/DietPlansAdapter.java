/*
 * Binds the home tab's diet plans: each card shows name, badge, description and a cover image
 * loaded by Glide. A tap starts LessonExploreActivity with the plan's raw JSON under the extra
 * "dietData", so the lesson screen receives the whole plan rather than an id to look up.
 */
package app.plans;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.diet_list.LessonExploreActivity;

import java.util.ArrayList;

import plans.DietPlanItem;
import app.shared.AnalyticsHelper;
import height.increase.home.exercise.R;

// The home tab's courses row: cover image, badge, name, description; a tap opens the plan's lesson screen.
public class DietPlansAdapter extends RecyclerView.Adapter<DietPlansAdapter.PlanHolder> {
    Context context;
    ArrayList<DietPlanItem> plans;
    AnalyticsHelper dataManager;

    public DietPlansAdapter(Context context, ArrayList<DietPlanItem> plans, AnalyticsHelper dataManager) {
        this.context = context;
        this.plans = plans;
        this.dataManager = dataManager;
    }

    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanHolder(LayoutInflater.from(context).inflate(R.layout.diet_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanHolder holder, int position) {
        // Held in a final local so the click listener below can capture this position's plan; the
        // listener is replaced on every bind, so a recycled card opens the plan it now shows.
        final DietPlanItem plan = plans.get(position);
        holder.name.setText(plan.getName());
        holder.badge.setText(plan.getBadge());
        holder.description.setText(plan.getDescription());
        // The placeholder fills the image area while the cover is fetched, so a recycled card does
        // not show the previous plan's cover in the meantime.
        Glide.with(context).load(plan.getCoverImage()).placeholder(R.drawable.tile_default_diet).into(holder.cover);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context passed in must be an Activity, since starting an activity from a
                // plain context needs FLAG_ACTIVITY_NEW_TASK and none is set here.
                Intent intent = new Intent(context, LessonExploreActivity.class);
                intent.putExtra("dietData", plan.getRawJson());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // plans must be non-null while the adapter is attached; an empty list shows no cards.
        return plans.size();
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
