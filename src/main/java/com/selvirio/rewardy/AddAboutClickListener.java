/*
 * Opens the About page over the settings page from a click, stacking it in the same container that
 * SettingsActivity filled with SettingsFragment.
 */
package com.selvirio.rewardy;

import android.view.View;

public final class AddAboutClickListener implements View.OnClickListener
{
	/**
	 * Held only to reach the hosting activity's fragment manager when clicked.
	 */
	public final SettingsFragment fragment;

	public AddAboutClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		// add, not replace, keeps SettingsFragment underneath. addToBackStack lets back or the
		// settings tab pop it. Requires an attached fragment.
		fragment.getActivity().getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.fragment, new AboutFragment())
			.addToBackStack(null)
			.commit();
	}
}
