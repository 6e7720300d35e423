package com.analytics;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its picture in the view and lets the user zoom it with two fingers or a double
 * tap (up to the maximum zoom) and move the zoomed picture with one finger.
 */
public class ZoomImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	/**
	 * Limit of zoom, relative to the fitted size.
	 */
	private float maxZoom = 3.0F;
	/**
	 * 1 means fitted to the view; zoomBy never lets it go below 1.
	 */
	private float zoom = 1.0F;

	public ZoomImageView(Context context) {
		super(context);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, the factor 1/zoom returns to the fitted size; otherwise it zooms to
				// 2, or to maxZoom if that is smaller.
				zoomBy(zoom > 1.0F ? 1.0F / zoom : Math.min(2.0F, maxZoom), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the previous position minus the current one, so they are
				// negated to follow the finger.
				matrix.postTranslate(-dx, -dy);
				keepInView();
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Every new picture is refitted and the zoom reset.
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Moves and double taps are ignored during a pinch, so two fingers do not also pan the
		// picture.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		if (getParent() != null) {
			// While zoomed in, the picture takes the moves instead of the pager around it.
			getParent().requestDisallowInterceptTouchEvent(zoom > 1.0F);
		}
		// Takes every event so both detectors see each gesture from its start.
		return true;
	}

	/** Scales the picture to fit the view, centred, and forgets the zoom. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// Without a laid-out view or an intrinsic size there is nothing to fit; onSizeChanged
		// tries again after layout.
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF target = new RectF(0, 0, getWidth(), getHeight());
		matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		zoom = 1.0F;
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float x, float y) {
		// Clamps to 1..maxZoom, e.g. zoom 2.5, factor 1.5, maxZoom 3 gives 3, a step of 1.2.
		float next = Math.max(1.0F, Math.min(maxZoom, zoom * factor));
		matrix.postScale(next / zoom, next / zoom, x, y);
		zoom = next;
		keepInView();
	}

	/** Moves the picture back so that it covers the view, or is centred where it is smaller. */
	private void keepInView() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The picture's current bounds on screen.
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(bounds);
		matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float shift(float start, float end, int size) {
		// Smaller than the view: centre it, e.g. a picture at 10..110 in 200 moves by 40 to
		// 50..150.
		if (end - start <= size) {
			return (size - start - end) / 2;
		}
		// Larger than the view: close a gap at the start, else one at the end, else leave it.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
