/*
 * Handles bottom-navigation taps on the settings screen. Home brings the main screen forward,
 * settings pops one back stack entry if there is one, and any other item is refused.
 */
package com.selvirio.rewardy;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationBarView;

public final class SettingsNavListener implements NavigationBarView.OnItemSelectedListener
{
	public final SettingsActivity activity;

	public SettingsNavListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onNavigationItemSelected(@NonNull MenuItem item)
	{
		int itemId;
		boolean returnVal;
		Intent intent;

		returnVal = true;
		itemId = item.getItemId();
		if (itemId == R.id.home) {
			intent = new Intent(activity, MainActivity.class);
			// REORDER_TO_FRONT reuses an existing main screen in the task instead of creating
			// another, and the zero transitions make the switch instant.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
		} else if (itemId == R.id.settings) {
			// With an empty back stack, the tap changes nothing.
			if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
				activity.getSupportFragmentManager().popBackStack();
			}
		} else {
			returnVal = false;
		}
		return returnVal;
	}
}
