/*
 * Shows a list of exercise names in a RecyclerView, one row per string. onCreateViewHolder
 * inflates a row and ExerciseHolder looks up its text view once. onBindViewHolder then copies the
 * string at the bound position into that view, and getItemCount treats a null list as empty, so
 * the adapter can be attached before the list exists.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import height.increase.home.exercise.R;

// The exercises of a pack, one row each.
public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseHolder> {
    Context context;
    ArrayList<String> exercises;

    public ExerciseAdapter(Context context, ArrayList<String> exercises) {
        this.context = context;
        this.exercises = exercises;
    }

    @Override
    public ExerciseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the row's layout params are resolved.
        View itemView = LayoutInflater.from(context).inflate(R.layout.exercise_item, parent, false);
        return new ExerciseHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ExerciseHolder holder, int position) {
        holder.exerciseName.setText(exercises.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing, so onBindViewHolder is not called until
        // a list is present.
        return exercises == null ? 0 : exercises.size();
    }

    static class ExerciseHolder extends RecyclerView.ViewHolder {
        TextView exerciseName;

        ExerciseHolder(View itemView) {
            super(itemView);
            exerciseName = itemView.findViewById(R.id.exerciseNameText);
        }
    }
}
