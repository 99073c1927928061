/*
 * Makes the splash screen's welcome title and subtitle visible when run.
 */
package com.selvirio.rewardy;

import android.view.View;

public final class ShowViewsRunnable implements Runnable
{
	public final SplashActivity activity;

	public ShowViewsRunnable(SplashActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.welcomeTitleView.setVisibility(View.VISIBLE);
		activity.welcomeSubTitleView.setVisibility(View.VISIBLE);
	}
}
