package com.ixnonor.crafts.keto;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.fragment.newHome.NewHome;

import height.increase.home.exercise.R;

/** Settings' keto recipes page: the recipes home (NewHome) on a screen of its own. */
public class KetoExplore extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keto_explore);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new NewHome()).commit();
    }
}
