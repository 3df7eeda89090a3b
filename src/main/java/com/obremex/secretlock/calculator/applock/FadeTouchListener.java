/*
 * Starts a fade-in animation on the touched view for every touch event. Returning false leaves the
 * event unconsumed, so the view's own click handling still runs.
 */
package com.obremex.secretlock.calculator.applock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obremex.secretlock.R;

public class FadeTouchListener implements View.OnTouchListener {

	Context context;

	public FadeTouchListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Animation animFadein = AnimationUtils.loadAnimation(context,R.anim.abc_fade_in);
		view.startAnimation(animFadein);
		return false;
	}

}
