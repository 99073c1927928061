/*
 * On click, leaves the welcome screen for the main screen, saves welcome_shown, and marks this
 * launch as a first run.
 */
package com.selvirio.rewardy;

import android.content.Intent;
import android.view.View;

import com.selvirio.rewardy.consent.PrefsCache;

public final class StartMainClickListener implements View.OnClickListener
{
	public final WelcomeActivity activity;

	public StartMainClickListener(WelcomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent;

		PrefsCache.getAppPrefs(activity).edit().putBoolean("welcome_shown", true)
			.apply();
		WelcomeActivity.active = true;
		intent = new Intent(activity, MainActivity.class);
		// MainActivity reads first_run to decide whether to accept consent and how to set up the
		// switch.
		intent.putExtra("first_run", true);
		activity.startActivity(intent);
		activity.finish();
	}
}
