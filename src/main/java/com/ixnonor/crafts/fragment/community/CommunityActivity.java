/*
 * Hosts the community screen: on creation it sets the activity layout and places a new
 * CommunityFragment in the community container, replacing any fragment that container held.
 */
package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import height.increase.home.exercise.R;

public class CommunityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);

        CommunityFragment communityFragment = new CommunityFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_community, communityFragment).commit();


    }

}
