/*
 * After the wizard's third step is laid out, copies the first bullet's text size onto the other
 * two bullets, the learn more text and the continue message, so all five match.
 */
package com.selvirio.rewardy;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class TextSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WizardStepThreeFragment fragment;
    final ViewGroup container;

    TextSizeLayoutListener(WizardStepThreeFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so it runs only once; each setTextSize below starts a new layout that
        // would otherwise call it again.
        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Match the other texts to the first bullet's size
        float textSize = fragment.firstBullet.getTextSize();
        // getTextSize returns pixels, so the same unit is passed back to keep the size exact.
        fragment.secondBullet.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        fragment.thirdBullet.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        fragment.learnMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        fragment.continueMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
