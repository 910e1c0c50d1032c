/*
 * Hosts the favorites screen by setting the activity layout and putting a new Favorite fragment in
 * the favorites container, replacing any fragment already there.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import height.increase.home.exercise.R;

public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        Favorite favorite = new Favorite();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_favs, favorite).commit();

    }
}
