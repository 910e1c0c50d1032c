package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;

import height.increase.home.exercise.R;

public class FavoriteActivity extends f.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        Favorite favorite = new Favorite();
        x().m().o(R.id.fragment_container_favs, favorite).h();

    }
}
