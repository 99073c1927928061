/*
 * Shows the stored toast each time the timer runs this task.
 */
package com.selvirio.rewardy.infra;

import android.widget.Toast;

import java.util.TimerTask;

final class ToastTask extends TimerTask
{
    final Toast toast;

    ToastTask(Toast toast)
    {
        this.toast = toast;
    }

    @Override
    public void run()
    {
        this.toast.show();
    }

}
