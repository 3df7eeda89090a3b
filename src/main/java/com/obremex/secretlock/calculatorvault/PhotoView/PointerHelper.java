package com.obremex.secretlock.calculatorvault.PhotoView;

import android.view.MotionEvent;

public class PointerHelper {

	/**
	 * The index of the pointer that an ACTION_POINTER_DOWN/UP action is about.
	 */
	public static int getPointerIndex(int action) {
		// Example: ACTION_POINTER_UP for pointer 1 is 0x0106; masked it is 0x0100, shifted right
		// by 8 it is 1.
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}
