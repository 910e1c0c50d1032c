/*
 * Shows one exercise pack passed in by intent: its title and header image fill a collapsing
 * toolbar, and its exercises fill a vertical list through ExerciseAdapter. The pack and a premium
 * flag are read once in onCreate and shared with the start button's click handler. That handler
 * saves a value to preferences and gives a short vibration. It then opens the onboarding flow when
 * the pack has exercises and the flag is "true". The toolbar, image and click steps each sit in
 * try blocks, so a failure there is printed and the rest goes on.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import base.BaseActivity;
import height.increase.home.exercise.R;
import model.Pack;
import adapter.ExerciseAdapter;

public class PackListActivity extends BaseActivity {

    Pack pack;
    RecyclerView exercisesList;
    SharedPreferences prefs;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView headerImage;

    /**
     * This default is replaced in onCreate by the intent extra. If the extra is absent the field
     * becomes null, the equals check in the click handler throws into its catch, and no navigation
     * happens.
     */
    String itemPremium = "true";
    /**
     * Written to preferences under "dateClicked" on each start tap; this class never assigns it,
     * so it stays 0 here.
     */
    int dateClicked = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_details);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        pack = (Pack) getIntent().getSerializableExtra("pack_extra");
        itemPremium = getIntent().getStringExtra("itemPremium");

        Button startButton = findViewById(R.id.startButton);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        headerImage = findViewById(R.id.collapsing_toolbar_bg);

        try {
            collapsingToolbar.setTitle(pack.getTitle());
            collapsingToolbar.setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
            collapsingToolbar.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Glide loads a non-null URL and shows the default diet tile until the image arrives;
            // with no URL the same tile is set directly.
            if (pack.getImageUrl() != null) {
                Glide.with(this)
                        .load(pack.getImageUrl())
                        .placeholder(R.drawable.tile_default_diet)
                        .into(headerImage);
            } else {
                headerImage.setImageResource(R.drawable.tile_default_diet);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    prefs.edit().putInt("dateClicked", dateClicked).apply();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // API 26 and up need a VibrationEffect, while older versions take a plain
                    // millisecond duration; both give a 35 ms pulse.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (vibrator != null) {
                            vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                    }else {
                        if (vibrator != null) {
                            vibrator.vibrate(35);
                        }
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
               try{
                   // Navigation needs both a non-empty exercise list and the flag exactly "true";
                   // otherwise the tap only saves and vibrates.
                   if(pack.getExercises().size() > 0 && itemPremium.equals("true")) {
                       try {

                           Intent intent = new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                           intent.putExtra("fromCardView", "fromCardView");
                           startActivity(intent);

                       }catch (Exception e){
                           e.printStackTrace();
                       }
                   }
               }catch (Exception e){
                   e.printStackTrace();
               }
            }
        });

        //exercise list recyclerview
        exercisesList = findViewById(R.id.exercisesRecyclerView);
        // Keeps up to 20 off-screen rows ready for reuse without rebinding them.
        exercisesList.setItemViewCacheSize(20);
        exercisesList.setDrawingCacheEnabled(true);
        exercisesList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        exercisesList.setLayoutManager(manager);

        ExerciseAdapter adapter = new ExerciseAdapter(PackListActivity.this, pack.getExercises());
        exercisesList.setAdapter(adapter);
    }
}
