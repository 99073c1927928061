/*
 * Opens the Overview page over the settings page from a click, in the container that
 * SettingsActivity filled with SettingsFragment.
 */
package com.selvirio.rewardy;

import android.view.View;

public final class AddOverviewClickListener implements View.OnClickListener
{
	/**
	 * Held only to reach the hosting activity's fragment manager.
	 */
	public final SettingsFragment fragment;

	public AddOverviewClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		// Stacks OverviewFragment above settings; back or the settings tab pops it. Requires an
		// attached fragment.
		fragment.getActivity().getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.fragment, new OverviewFragment())
			.addToBackStack(null)
			.commit();
	}
}
