/*
 * Opens the url_peers page in whatever app can view it when its view is clicked.
 */
package com.selvirio.rewardy;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class PeersClickListener implements View.OnClickListener
{
	public final WelcomeActivity activity;

	public PeersClickListener(WelcomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(
			R.string.url_peers))));
	}
}
