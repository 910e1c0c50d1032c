package com.ixnonor.crafts.diet_list;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.premium.LessonFragment;

/** A course's lesson screen: hosts LessonFragment, which reads the plan JSON from this intent's "dietData" extra. */
public class LessonExploreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LessonFragment()).commit();
        }
    }
}
