package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

// The launcher: a first run (no "appOpened", not purchased) goes to the onboarding, a later run
// to the main screen. A push's "link" extra is handed on to either.
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        Intent next;
        if (!prefs.getBoolean("appOpened", false) && !prefs.getBoolean("purchased", false)) {
            next = new Intent(this, OnBoardingMainActivity.class);
        } else {
            next = new Intent(this, MainActivity.class);
        }
        if (getIntent().hasExtra("link")) {
            next.putExtra("link", getIntent().getStringExtra("link"));
        }
        startActivity(next);
        finish();
    }
}
