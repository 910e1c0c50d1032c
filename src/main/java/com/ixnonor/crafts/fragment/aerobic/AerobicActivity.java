package com.ixnonor.crafts.fragment.aerobic;

import android.os.Bundle;

import height.increase.home.exercise.R;

public class AerobicActivity extends f.b_2 {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aerobic);
        AerobicsFragment aerobicsFragment = new AerobicsFragment();

        x().m().o(R.id.fragment_container, aerobicsFragment).h();
    }
}
