package com.selvirio.rewardy;

public final class AnimateLogoRunnable implements Runnable
{
	public final SplashActivity activity;

	public AnimateLogoRunnable(SplashActivity arg0)
	{
		activity = arg0;
	}

	/**
	 * Must run after layout, since it reads the measured image height. Height 550 px moves the
	 * image up 50 px (integer division) while scaling it to 85% over 700 ms.
	 */
	@Override
	public final void run()
	{
		WizardStepOneFragment wizardStepOneFragment;
		int SDK_INT;

		wizardStepOneFragment = activity.wizardFragment;
		// Recreated on a later step, the splash has no logo to move; the controls show at once.
		if (wizardStepOneFragment == null) {
			activity.onStepDone();
			return;
		}
		SDK_INT = wizardStepOneFragment.mainImage.getHeight();
		wizardStepOneFragment.mainImage.animate().translationY(-(SDK_INT / 11)).scaleX(0.85f)
			.scaleY(0.85f).setDuration(700L).setListener(new SplashAnimatorListener(
				wizardStepOneFragment));
	}
}
