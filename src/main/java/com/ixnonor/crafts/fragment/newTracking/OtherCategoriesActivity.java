package com.ixnonor.crafts.fragment.newTracking;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import height.increase.home.exercise.R;

// A sub-section of the home tab (or the festival card's sub-section) on a screen of its own:
// its name, image and description, as given in the extras name, image, desc (and package_name).
public class OtherCategoriesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_categories);
        ((TextView) findViewById(R.id.otherCategoryName)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.otherCategoryDesc)).setText(getIntent().getStringExtra("desc"));
        Glide.with(this).load(getIntent().getStringExtra("image")).into((ImageView) findViewById(R.id.otherCategoryImage));
    }
}
