/*
 * Extends the single-pointer detector to multi-touch by tracking one active pointer id and feeding
 * that pointer's coordinates to the parent logic. Before delegating each event, it updates the id,
 * re-resolves the pointer's index and, when the active pointer lifts, hands tracking to another
 * pointer.
 */
package com.obremex.secretlock.calculatorvault.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.obremex.secretlock.calculatorvault.PhotoView.PointerHelper;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class EclairGestureDetector extends CupcakeGestureDetector {

    /**
     * Reset to invalid on up or cancel; the index lookup below then falls back to pointer id 0.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public EclairGestureDetector(Context context) {
        super(context);
    }

    /**
     * If reading at the stored index throws, for example for an index the event does not contain,
     * the primary pointer's X is used instead.
     */
    float getActiveX(MotionEvent ev) {
    	try {
    		return ev.getX(activePointerIndex);
    	}catch (Exception e) {
			return ev.getX();
		}
       
    }

    float getActiveY(MotionEvent ev) {
    	try {
    		return ev.getY(activePointerIndex);
    	}catch (Exception e) {
			return ev.getY();
		}
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = PointerHelper.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }

        activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId
                : 0);
        return super.onTouchEvent(ev);
    }

}
