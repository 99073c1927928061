/*
 * Opens the terms-of-service address from string resources with a view intent when the welcome
 * screen's terms text is tapped.
 */
package com.selvirio.rewardy;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class TosLinkClickListener implements View.OnClickListener
{

    public final WelcomeActivity welcomeActivity;

    public TosLinkClickListener(WelcomeActivity welcomeactivity)
    {
	welcomeActivity = welcomeactivity;
    }

    @Override
    public final void onClick(View view)
    {
	welcomeActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(welcomeActivity.getString(R.string.url_tos))));
    }
}
