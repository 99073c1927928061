/*
 * Sets up the settings screen: the layout, a first SettingsFragment on a fresh start, and a
 * SettingsNavListener on the bottom navigation. onResume then makes sure the settings tab is the
 * selected one.
 */
package com.selvirio.rewardy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Settings screen: SettingsFragment in R.id.fragment, with About and Overview added over it, and
 * the bottom navigation driven by SettingsNavListener.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read in onResume, which always runs after onCreate, so it is not null
     * there.
     */
    BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            // Plain add with no back stack entry, so back from this base page leaves the activity
            // instead of emptying the container.
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment, new SettingsFragment())
                .commit();
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(new SettingsNavListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the settings tab selected when returning from the main screen. Selecting it again
        // would pop a stacked page, so a return from a link's page keeps About or Overview.
        if (bottomNavigation.getSelectedItemId() != R.id.settings) {
            // setSelectedItemId goes through the item-selected listener, so SettingsNavListener
            // sees this as a selection of the settings tab.
            bottomNavigation.setSelectedItemId(R.id.settings);
        }
    }
}
