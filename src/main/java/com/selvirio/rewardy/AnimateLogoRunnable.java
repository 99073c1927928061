package com.selvirio.rewardy;

public final class AnimateLogoRunnable implements Runnable
{
	public final SplashActivity activity;

	public AnimateLogoRunnable(SplashActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Must run after layout, since it reads the measured image height. Height 550 px moves the
	 * image up 50 px (integer division) while scaling it to 85% over 700 ms.
	 */
	@Override
	public final void run()
	{
		WizardStepOneFragment wizardStepOneFragment;
		int imageHeight;

		wizardStepOneFragment = activity.wizardFragment;
		// Recreated on a later step, the splash has no logo to move; the controls show at once.
		if (wizardStepOneFragment == null) {
			activity.onStepDone();
			return;
		}
		imageHeight = wizardStepOneFragment.mainImage.getHeight();
		wizardStepOneFragment.mainImage.animate().translationY(-(imageHeight / 11)).scaleX(0.85f)
			.scaleY(0.85f).setDuration(700L).setListener(new SplashAnimatorListener(
				wizardStepOneFragment));
	}
}
