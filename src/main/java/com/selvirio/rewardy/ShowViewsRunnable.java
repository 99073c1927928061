package com.selvirio.rewardy;

import android.view.View;

public final class ShowViewsRunnable implements Runnable
{
	public final SplashActivity activity;

	public ShowViewsRunnable(SplashActivity arg0)
	{
		activity = arg0;
	}

	/**
	 * Reveals the welcome title and subtitle, which start hidden.
	 */
	@Override
	public final void run()
	{
		activity.welcomeTitleView.setVisibility(View.VISIBLE);
		activity.welcomeSubTitleView.setVisibility(View.VISIBLE);
	}
}
