/*
 * Turns the end of an Animator into a wizard event: the held fragment supplies the listener, and
 * no other animation event is acted on.
 */
package com.selvirio.rewardy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listens to the logo animation of AnimateLogoRunnable; when it ends, the wizard's host is told
 * that step one is done.
 */
public final class SplashAnimatorListener extends AnimatorListenerAdapter {

    public final WizardStepOneFragment fragment;

    public SplashAnimatorListener(WizardStepOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // fragment.listener must be set before the animation ends; if it is null this throws.
        fragment.listener.onStepDone();
    }
}
