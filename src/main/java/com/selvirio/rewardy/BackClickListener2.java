package com.selvirio.rewardy;

import android.view.View;

/**
 * Toolbar back arrow that defers to the hosting activity's back handling.
 */
public final class BackClickListener2 implements View.OnClickListener
{

    public final AboutFragment fragment;

    public BackClickListener2(AboutFragment aboutfragment)
    {
	fragment = aboutfragment;
    }

    @Override
    public final void onClick(View view)
    {
	fragment.getActivity().onBackPressed();
    }
}
