/*
 * Sends a click on its view to the host activity's back handling, as if Back were pressed.
 */
package com.selvirio.rewardy;

import android.view.View;

public final class BackClickListener implements View.OnClickListener
{
	public final OverviewFragment fragment;

	public BackClickListener(OverviewFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		fragment.getActivity().onBackPressed();
	}
}
