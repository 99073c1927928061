/*
 * Handles bottom navigation selections for MainActivity. The home item is accepted as is, while
 * the settings item opens SettingsActivity with no transition animation.
 */
package com.selvirio.rewardy;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationBarView;

public final class NavigationSelectListener implements NavigationBarView.OnItemSelectedListener {

    public final MainActivity activity;

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        boolean selected;

        // Returning true marks the item as selected; any item other than home or settings returns
        // false.
        switch (item.getItemId()) {
            case R.id.home:
                selected = true;
                break;
            case R.id.settings:
                Intent intent = new Intent(activity, SettingsActivity.class);
                // REORDER_TO_FRONT brings an existing SettingsActivity in the task forward instead
                // of starting a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
                // Zero for both animations makes the switch appear without enter or exit
                // transitions.
                activity.overridePendingTransition(0, 0);

                selected = true;
                break;
            default:
                selected = false;
                break;
        }

        return selected;
    }

    public NavigationSelectListener(MainActivity activity) {
        this.activity = activity;
    }
}
