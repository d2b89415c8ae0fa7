/*
 * Makes a view blink by looping a fade-in and fade-out until it is stopped.
 */
package com.jalretra.gttirepressure.activity.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewUtil
{
	public static void viewBlinkingStart(View view_blinked)
	{
		AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
		anim.setDuration(2000);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		// Each pass lasts 2000 ms and REVERSE alternates direction, so one blink takes about 4
		// seconds and repeats until viewBlinkingStop clears it.
		anim.setRepeatCount(Animation.INFINITE);
		view_blinked.startAnimation(anim);
	}
	
	public static void viewBlinkingStop(View view_blinked)
	{
		view_blinked.clearAnimation();
	}
}
