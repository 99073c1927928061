/*
 * Lets a wizard step tell its host that the step is done.
 */
package com.selvirio.rewardy;

public interface WizardStepListener {
    void onStepDone();
}
