/*
 * A ViewPager that only passes both standard constructors through, so a layout can inflate it by
 * this class name with its XML attributes.
 */
package com.ixnonor.crafts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

// The article reader's pager (layout onboarding_viewpager, id viewpager).
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
