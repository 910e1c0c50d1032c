/*
 * Hosts the aerobics screen: inflates the activity layout and, through a fragment transaction,
 * places a new AerobicsFragment into its fragment container.
 */
package com.ixnonor.crafts.fragment.aerobic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import height.increase.home.exercise.R;

public class AerobicActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aerobic);
        AerobicsFragment aerobicsFragment = new AerobicsFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, aerobicsFragment).commit();
    }
}
