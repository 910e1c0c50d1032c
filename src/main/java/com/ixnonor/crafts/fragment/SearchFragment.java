/*
 * Shows the hosting MainActivity's string items in a one-column list that narrows as the user
 * types in a search box. The view is inflated and wired once in onCreateView and reused on later
 * calls. Each text change reruns filterResults, which replaces the shared results list; the
 * listener then passes that list to the adapter and toggles the no-results label. Setup and
 * filtering catch exceptions, so a host that isn't MainActivity leaves results empty instead of
 * crashing.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.AnalyticsHelper;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.SearchResultsAdapter;

import height.increase.home.exercise.R;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    /**
     * Cached inflated view; once it is non-null, onCreateView returns it without inflating again
     * or adding a second text listener.
     */
    View rootView;
    AnalyticsHelper dataHelper;
    RecyclerView recyclerView;
    TextView noResultsText;
    SearchResultsAdapter adapter;
    EditText searchBox;

    // Keeps the activity's items whose text contains the filter, ignoring case.
    private void filterResults(String filter) {
        try {
            filter = filter.toLowerCase();
            // A new list is assigned rather than clearing the old one, so a list already given to
            // the adapter is left as it was until setItems receives this one.
            results = new ArrayList<>();

            for (String result : ((MainActivity) getActivity()).items) {
                // An empty filter matches every item, since contains("") is true; for example "Ab"
                // becomes "ab" and matches "Crab".
                if (result.toLowerCase().contains(filter)) {
                    results.add(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ArrayList<String> results = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.search_fragment, container, false);

            try {
                dataHelper = ((MainActivity) getActivity()).analyticsHelper;

                // Falls back to a new helper when the activity exposes none; the catch below
                // covers a host that cannot be cast.
                if (dataHelper == null) {
                    dataHelper = new AnalyticsHelper(getActivity(), null, null);
                }


            } catch (Exception e) {
                dataHelper = new AnalyticsHelper(getActivity(), null, null);
            }

            recyclerView = rootView.findViewById(R.id.recyclerView);
            searchBox = rootView.findViewById(R.id.search_box);
            noResultsText = rootView.findViewById(R.id.noresults);

            // A span count of 1 lays the grid out as a single column.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(layoutManager);

            try {
                // The empty filter fills results with every item, so the full list shows before
                // anything is typed.
                filterResults("");
            } catch (Exception e) {
                e.printStackTrace();
            }


            adapter = new SearchResultsAdapter(results, getActivity());

            recyclerView.setAdapter(adapter);

            searchBox.setHint("Search here");

            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        filterResults(s.toString().toLowerCase());
                        adapter.setItems(results);
                        adapter.notifyDataSetChanged();

                        try {
                            // The label appears only when no item matches and is hidden again as
                            // soon as one does.
                            if (results.size() < 1) {
                                noResultsText.setVisibility(View.VISIBLE);
                            } else {
                                noResultsText.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


        }

        return rootView;
    }
}
