/*
 * Lists the user's saved favorite content cards in a RecyclerView, or shows an empty-state layout
 * when there are none. onViewCreated takes the AnalyticsHelper from the host, reads the favorites
 * from its favouritesStore and decides which of the two views is visible. setupRecyclerView
 * chooses a one- or two-column layout and builds an ArticleAdapter. loadAdapter then attaches the
 * adapter only after a connectivity check passes; otherwise a non-cancelable retry dialog repeats
 * the check or finishes the host activity.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.ContentCard;

import ec.ArticleAdapter;

import height.increase.home.exercise.R;

import java.util.ArrayList;

import app.shared.AnalyticsHelper;

public class Favorite extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    AnalyticsHelper analyticsHelper;
    private ConstraintLayout noDataContainer;

    public Favorite() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorite, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDataContainer = view.findViewById(R.id.noDataLayout);
        recyclerView = view.findViewById(R.id.favoriteRecyclerView);

        try {
            // When hosted by FavoriteActivity, which extends AppCompatActivity rather than
            // MainActivity, the cast throws and the catch creates a new AnalyticsHelper. The
            // fallback also covers a MainActivity whose helper is null.
            MainActivity mainActivity = (MainActivity)getActivity();
            analyticsHelper = mainActivity.analyticsHelper;
            if(analyticsHelper==null)
                analyticsHelper = new AnalyticsHelper(getActivity(),null,null);
        }catch (Exception e){
            analyticsHelper = new AnalyticsHelper(getActivity(),null,null);
        }

        try {
            ArrayList<ContentCard> contentCards = analyticsHelper.favouritesStore.getFavourites();
            if(contentCards!=null)
            {
                int tempSize = contentCards.size();
            }
            // A null or empty list shows the empty-state layout and never builds an adapter. Any
            // exception here is logged with its message and leaves both views as they were
            // inflated.
            if(contentCards!=null && contentCards.size()>0)
            {
                recyclerView.setVisibility(View.VISIBLE);
                noDataContainer.setVisibility(View.GONE);
                setupRecyclerView(contentCards);
            }
            else {
                recyclerView.setVisibility(View.GONE);
                noDataContainer.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            Log.d("thearticleadapter","from error "+e.getMessage());
            e.printStackTrace();
        }

    }

    public void setupRecyclerView(ArrayList<ContentCard> contentCards)
    {
        // Keeps up to 20 off-screen item views cached, so scrolling back to them does not rebind
        // them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // A single card gets a full-width list, and two or more go into a two-column grid; five
        // cards, for example, fill three rows with the last row half empty.
        if (contentCards.size() <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        ArticleAdapter articleAdapter = new ArticleAdapter(getContext(),contentCards);
        // The favorites are read locally, yet the adapter is attached only through loadAdapter's
        // connectivity check.
        loadAdapter(getContext(),recyclerView,articleAdapter);
    }
    /**
     * Returns false when there is no active network or it is not connected. If the lookup throws,
     * it returns true, so the adapter is still attached.
     */
    public boolean isNetworkAvailable(Context context) {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetworkInfo!=null && activeNetworkInfo.isConnected())
                return true;
            else
                return false;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Retry attaches the adapter if a connection is now present; otherwise it shows a newly built
     * dialog, since the clicked one has closed. Cancel finishes the activity passed in as context,
     * which must be an Activity for the cast to succeed.
     */
    private AlertDialog createRetryDialog(Context context,RecyclerView recyclerView, ArticleAdapter articleAdapter) {
        AlertDialog alertDialog = null;
        try
        {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if(isNetworkAvailable(context))
                                {
                                    recyclerView.setAdapter(articleAdapter);
                                }
                                else
                                {
                                    createRetryDialog(context,recyclerView,articleAdapter).show();
                                }
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity)context).finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).create();
        }catch (Exception e){
            e.printStackTrace();
        }
        return alertDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * The only place the adapter is attached on first display; while offline, the list has no
     * adapter behind the retry dialog.
     */
    public void loadAdapter(Context context,RecyclerView recyclerView, ArticleAdapter articleAdapter) {
        try
        {
            if (isNetworkAvailable(context))
            {
                recyclerView.setAdapter(articleAdapter);
            }
            else {
                createRetryDialog(context,recyclerView,articleAdapter).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
