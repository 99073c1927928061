/*
 * Closes the About page from its toolbar arrow by asking the hosting activity to go back, which
 * pops the page that AddAboutClickListener stacked.
 */
package com.selvirio.rewardy;

import android.view.View;

/**
 * Toolbar back arrow that defers to the hosting activity's back handling.
 */
public final class AboutBackClickListener implements View.OnClickListener
{

    public final AboutFragment fragment;

    public AboutBackClickListener(AboutFragment aboutfragment)
    {
	fragment = aboutfragment;
    }

    @Override
    public final void onClick(View view)
    {
	fragment.getActivity().onBackPressed();
    }
}
