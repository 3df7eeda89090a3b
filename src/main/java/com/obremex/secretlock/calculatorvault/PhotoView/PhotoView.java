package com.obremex.secretlock.calculatorvault.PhotoView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obremex.secretlock.calculatorvault.gesture.GestureDetector;
import com.obremex.secretlock.calculatorvault.gesture.GestureDetectorFactory;
import com.obremex.secretlock.calculatorvault.gesture.OnGestureListener;

/**
 * An ImageView that zooms with two fingers (up to MAX_SCALE) and, while zoomed, drags the image.
 * Unzoomed it shows the image with its own scale type and leaves drags to the parent (a pager).
 */
public class PhotoView extends ImageView implements OnGestureListener {
	/**
	 * Upper bound on the zoom; the lower bound is 1, the image as its scale type fits it.
	 */
	private static final float MAX_SCALE = 3f;
	private GestureDetector detector;
	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	// The scale type to go back to when the zoom returns to 1; null while not zoomed.
	private ScaleType fitType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = GestureDetectorFactory.create(context, this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// A new image starts unzoomed.
		if (fitType != null) {
			super.setScaleType(fitType);
			fitType = null;
			scale = 1f;
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		// Once zoomed, or while a pinch runs, the parent must not intercept, or a drag of the
		// zoomed image would reach the pager instead.
		if (getParent() != null && (fitType != null || detector.isInProgress())) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Always claims the event so the rest of the gesture keeps arriving here.
		return true;
	}

	public void onDrag(float dx, float dy) {
		if (fitType != null) {
			matrix.postTranslate(dx, dy);
			setImageMatrix(matrix);
		}
	}

	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// A fling does not move the image.
	}

	public void onScale(float scaleFactor, float focusX, float focusY) {
		if (fitType == null) {
			// Start from the matrix the current scale type gives.
			matrix.set(getImageMatrix());
			fitType = getScaleType();
			super.setScaleType(ScaleType.MATRIX);
		}
		// Clamped to 1..3. Example: at scale 2.5 a factor of 1.5 gives 3.75, cut to 3, so the
		// matrix scales by 3 / 2.5 = 1.2.
		float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
		// Scales by the ratio because matrix already holds the previous scale.
		matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
		scale = newScale;
		// At 1 the saved scale type takes over again; any drag offset in matrix is dropped, and
		// the next pinch starts from the fitted matrix.
		if (scale <= 1f) {
			super.setScaleType(fitType);
			fitType = null;
		} else {
			setImageMatrix(matrix);
		}
	}
}
