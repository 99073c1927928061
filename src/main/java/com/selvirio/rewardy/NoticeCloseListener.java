/*
 * Click listener that closes the NoticeActivity it was built with by calling finish on each click.
 */
package com.selvirio.rewardy;

import android.view.View;

public final class NoticeCloseListener implements View.OnClickListener {

    public final NoticeActivity activity;

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

    public NoticeCloseListener(NoticeActivity activity) {
        this.activity = activity;
    }
}
