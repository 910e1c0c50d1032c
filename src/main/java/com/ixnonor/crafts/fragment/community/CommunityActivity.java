package com.ixnonor.crafts.fragment.community;

import android.os.Bundle;

import height.increase.home.exercise.R;

public class CommunityActivity extends f.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);

        CommunityFragment communityFragment = new CommunityFragment();
        x().m().o(R.id.fragment_container_community, communityFragment).h();


    }

}
