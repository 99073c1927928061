/*
 * Animates a view's left or right margin from zero up to a target, reapplying the layout params
 * every frame and running a completion action when the animation reaches its end.
 */
package com.selvirio.rewardy;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.constraintlayout.widget.ConstraintLayout;

class MarginAnimation extends Animation
{
    final int margin;
    final boolean fromStart;
    final ConstraintLayout.LayoutParams params;
    final View targetView;
    final Runnable onEnd;

    MarginAnimation(MainActivity mainactivity, int margin, boolean fromStart, ConstraintLayout.LayoutParams layoutparams, View targetView, Runnable onEnd)
    {
	super();
	this.margin = margin;
	this.fromStart = fromStart;
	params = layoutparams;
	this.targetView = targetView;
	this.onEnd = onEnd;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
	// The margin grows linearly with the interpolated time: a target of 200 at time 0.5 gives 100,
	// and the other three margins are reset to 0 on each frame.
	int current = (int)(interpolatedTime * (float)margin);
	if(fromStart)
	{
	    params.setMargins(current, 0, 0, 0);
	} else
	{
	    params.setMargins(0, 0, current, 0);
	}
	targetView.setLayoutParams(params);
	// onEnd runs on the frame where the time reaches 1.
	if(interpolatedTime < 1.0F)
	{
	    return;
	} else
	{
	    onEnd.run();
	    return;
	}
    }
}
