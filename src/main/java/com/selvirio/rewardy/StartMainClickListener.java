package com.selvirio.rewardy;

import android.content.Intent;
import android.view.View;

import com.selvirio.rewardy.consent.PrefsCache;

public final class StartMainClickListener implements View.OnClickListener
{
	public final WelcomeActivity activity;

	public StartMainClickListener(WelcomeActivity arg0)
	{
		activity = arg0;
	}

	@Override
	public final void onClick(View view)
	{
		WelcomeActivity welcomeActivity;
		Intent intent;

		welcomeActivity = activity;
		// apply() writes asynchronously; the flag records that the welcome screen was shown.
		PrefsCache.getAppPrefs(welcomeActivity).edit().putBoolean("welcome_shown", true)
			.apply();
		WelcomeActivity.active = true;
		intent = new Intent(welcomeActivity, MainActivity.class);
		// Tells MainActivity to accept consent once running and to leave the switch as laid out.
		intent.putExtra("first_run", true);
		welcomeActivity.startActivity(intent);
		// Finishing removes the welcome screen from the back stack.
		welcomeActivity.finish();
	}
}
