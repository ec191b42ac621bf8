package com.starwebindia.mycityinbox.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import app.fragments.HomeFragment;
import app.fragments.MenuFragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.starwebindia.mycityinbox.R;

/**
 * The launcher: hosts the screens in one container, with a bottom navigation to Home and Menu.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drawee views can be inflated only after Fresco is set up.
        if (!Fresco.hasBeenInitialized()) {
            // The guard keeps initialize to one call per process, even when this activity is
            // created again, as on rotation or after logout.
            Fresco.initialize(getApplicationContext());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        BottomNavigationView navigation = findViewById(R.id.bottomNavigation);
        // Every selection makes a new fragment, so picking a tab again rebuilds its screen.
        // Neither tab goes on the back stack.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        showFragment(new HomeFragment(), false, "nav_home");
                        return true;
                    case R.id.nav_menu:
                        showFragment(new MenuFragment(), false, "nav_menu");
                        return true;
                }
                // Returning false leaves an unknown item unselected.
                return false;
            }
        });

        // Only on a first start; after a restore the fragment manager brings back the screen that
        // was shown.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment(), false, "nav_home");
        }
    }

    /**
     * Shows the fragment in the container under the tag, on the back stack when asked.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever the container held, so exactly one screen is in it at a time.
        transaction.replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            // Back then pops this transaction and brings back the screen it replaced.
            transaction.addToBackStack(tag);
        }
        // commit throws IllegalStateException if it runs after the activity's state has been
        // saved.
        transaction.commit();
    }
}
