/*
 * Contract through which callers feed motion events to a gesture detector.
 */
package com.obremex.secretlock.calculatorvault.gesture;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);

	boolean isInProgress();

	void setListener(OnGestureListener listener);
}
