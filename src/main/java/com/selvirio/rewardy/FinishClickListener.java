/*
 * Closes its NoticeActivity when its view is clicked; the offline notice's button uses it.
 */
package com.selvirio.rewardy;

import android.view.View;

public final class FinishClickListener implements View.OnClickListener
{
	public final NoticeActivity activity;

	public FinishClickListener(NoticeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.finish();
	}
}
