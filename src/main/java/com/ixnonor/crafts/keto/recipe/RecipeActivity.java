/*
 * Displays the recipe screen: after BaseActivity's own setup in onCreate, it inflates
 * activity_recipe and adds nothing else.
 */
package com.ixnonor.crafts.keto.recipe;

import android.os.Bundle;

import base.BaseActivity;
import height.increase.home.exercise.R;

public class RecipeActivity  extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
    }
}
