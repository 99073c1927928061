/*
 * Timer task that pulls app config from the server and, only when that succeeds, has the activity
 * schedule an earnings display refresh.
 */
package com.selvirio.rewardy;

import java.util.TimerTask;

class ConfigSyncTask extends TimerTask
{

    final MainActivity activity;

    ConfigSyncTask(MainActivity mainactivity)
    {
	super();
	activity = mainactivity;
    }

    @Override
    public void run()
    {
	Runnable runnable = () -> activity.updateEarningsDisplay();
	DeviceApi.syncAppConfig(activity, () -> activity.scheduleAndRun(runnable));
    }
}
