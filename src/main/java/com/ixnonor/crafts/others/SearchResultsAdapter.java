/*
 * Shows each keyword of a list as one text row. Tapping a row asks the hosting MainActivity to
 * open the video list for that keyword. The list can be swapped through setItems.
 */
package com.ixnonor.crafts.others;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import height.increase.home.exercise.R;

import java.util.ArrayList;

// One row per search keyword; a tap opens that keyword's video list.
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultViewHolder> {

    private ArrayList<String> items;
    private FragmentActivity activity;

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView resultText;

        ResultViewHolder(View v) {
            super(v);
            resultText = v.findViewById(R.id.search_result_text);
        }
    }

    public SearchResultsAdapter(ArrayList<String> items, FragmentActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Only swaps the list; the caller must notify the adapter afterwards for the rows to change.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        return new ResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // Each bind captures its own keyword and sets a new listener, so a recycled row opens the
        // keyword it now shows.
        final String keyword = items.get(position);
        holder.resultText.setText(keyword);
        // The activity must be a MainActivity or the cast throws on tap; the keyword is passed as
        // both of the first two arguments.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).openVideoFragment(keyword, keyword, false, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
