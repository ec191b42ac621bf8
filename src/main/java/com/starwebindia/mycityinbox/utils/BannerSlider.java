/*
 * Gives a pager an adapter over the slides and draws a row of round dots below it, one per slide.
 * The dot of the current page is recoloured whenever the pager settles on a new page. setupSlider
 * must run before any page change, because it builds the dots array that markDot walks.
 */
package com.starwebindia.mycityinbox.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.adapter.SliderAdapter;
import app.model.Slider;

import java.util.ArrayList;

/**
 * Puts the sliders on a pager and keeps a row of dots under it, one per slide, with the dot of
 * the page shown in the active colour.
 */
public class BannerSlider {

    private static final int DOT_ACTIVE = Color.rgb(0x21, 0x96, 0xF3);
    private static final int DOT_INACTIVE = Color.LTGRAY;

    // Class Variables
    private Context context;
    private ArrayList<Slider> sliders;

    // UI Variables
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private ImageView[] dots;

    public BannerSlider(Context context, ArrayList<Slider> sliders, ViewPager viewPager, LinearLayout dotsLayout) {
        this.context = context;
        this.sliders = sliders;
        this.viewPager = viewPager;
        this.dotsLayout = dotsLayout;
    }

    public void setupSlider() {
        SliderAdapter sliderAdapter = new SliderAdapter(context);
        sliderAdapter.items = sliders;
        viewPager.setAdapter(sliderAdapter);

        // Clearing first means a second call leaves one row of dots, not two.
        dotsLayout.removeAllViews();
        dots = new ImageView[sliders.size()];
        // The dot side is 8 dp converted to pixels. At density 3.0, 8 * 3.0 gives 24 px, with 12
        // px of margin on each side.
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dotsLayout.addView(dots[i], params);
        }
        // Marks the current page now, because the listener below fires only on later page changes.
        markDot(viewPager.getCurrentItem());

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.length; i++) {
            // Each dot gets a new oval on every call, so no two dots share a drawable, where one
            // colour change would show on both.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? DOT_ACTIVE : DOT_INACTIVE);
            dots[i].setImageDrawable(dot);
        }
    }
}
