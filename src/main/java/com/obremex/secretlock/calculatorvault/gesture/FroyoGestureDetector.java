/*
 * Adds pinch-zoom to the touch handling inherited from EclairGestureDetector through a platform
 * ScaleGestureDetector. Each touch event goes to the scale detector first and then to the parent's
 * handling. Scale factor and focus point are forwarded to the inherited listener's onScale, and
 * isInProgress reports whether a pinch is under way.
 */
package com.obremex.secretlock.calculatorvault.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(Build.VERSION_CODES.FROYO)
public class FroyoGestureDetector extends EclairGestureDetector {

    protected final ScaleGestureDetector scaleDetector;

    public FroyoGestureDetector(Context context) {
        super(context);
        // The anonymous listener returns true on each step, so the platform detector resets its
        // factor each time. Each call to onScale then passes the change since the last step, not
        // since the pinch began.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isInProgress() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector must see the event before super, so a pinch is tracked even when the
        // parent's handling consumes or ignores the event.
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

}
