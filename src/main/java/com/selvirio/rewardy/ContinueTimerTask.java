/*
 * Timer task that resumes the etask it holds by calling zcontinue(true) when the timer fires.
 */
package com.selvirio.rewardy;

import com.selvirio.rewardy.infra.etask;

import java.util.TimerTask;

final class ContinueTimerTask extends TimerTask {
    final etask task;

    ContinueTimerTask(etask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.zcontinue(true);
    }
}
