/*
 * Turns a sequence of single-pointer touch events into drag and fling callbacks on an
 * OnGestureListener. A down event records the start point and obtains a VelocityTracker. Moves are
 * ignored until the travel reaches the touch slop; after that, each move reports its delta and
 * becomes the new reference point. An up event after a drag measures velocity and may report a
 * fling. The subclass changes which pointer is read by overriding getActiveX and getActiveY.
 */
package com.obremex.secretlock.calculatorvault.gesture;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class CupcakeGestureDetector implements GestureDetector {
	
	private static final String LOG_TAG = "CupcakeGestureDetector";
    /**
     * Reference point for the next delta. It stays at the down point until dragging starts, so the
     * slop test measures total travel from touch-down.
     */
    float lastX, lastY;

    final float touchSlop, minFlingVelocity;

    private boolean isDragging;

    /**
     * Lives from a down event to the next up or cancel, where it is recycled and nulled.
     */
    private VelocityTracker velocityTracker;
    /**
     * Called without a null check, so it must be set before a drag begins; the factory sets it at
     * creation.
     */
    protected OnGestureListener listener;

    public CupcakeGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        
    }

    public void setListener(OnGestureListener listener) {
        this.listener = listener;
    }

    public boolean isInProgress() {
        return false;
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Cases match the raw action value. Any action not listed falls through, and the method
        // still reports the event as consumed.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                    Log.i(LOG_TAG, "Velocity tracker is null");
                }

                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                isDragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastX, dy = y - lastY;

                // For example, with a touch slop of 8 px and a move of dx=6, dy=6 from the down
                // point, the distance is about 8.49. Dragging starts, and the first onDrag
                // receives (6, 6).
                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (isDragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is greater than minVelocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // For example, vX=-1200 and vY=300 with a minimum of 50 give a largest
                            // magnitude of 1200. onFling then receives the up position and the
                            // negated velocities (1200, -300).
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        return true;
    }
}
