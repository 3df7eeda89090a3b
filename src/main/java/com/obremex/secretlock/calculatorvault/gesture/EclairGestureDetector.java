package com.obremex.secretlock.calculatorvault.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.obremex.secretlock.calculatorvault.PhotoView.PointerHelper;

@TargetApi(5)
public class EclairGestureDetector extends CupcakeGestureDetector {

    // -1 marks that no pointer is active
    private int activePointerId = -1;
    private int activePointerIndex = 0;

    public EclairGestureDetector(Context context) {
        super(context);
    }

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
                activePointerId = -1;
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

        activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId
                : 0);
        return super.onTouchEvent(ev);
    }

}
