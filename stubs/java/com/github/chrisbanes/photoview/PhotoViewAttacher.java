/*
 * Stand-in for the PhotoView zoomable-image library (com.github.chrisbanes.photoview), which no
 * package registry serves. Written from its callers: ImageWeb attaches it to a plain ImageView and
 * sets a maximum scale; PhotoView uses it for its own zoom. Pinching zooms (within 1x and the
 * maximum scale of the image as first shown) and dragging pans, while the view is enabled; the
 * view then shows the image through its matrix, and the listener hears of each change.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private float maximumScale = 3f;
    private OnMatrixChangedListener matrixListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float target = Math.max(1f, Math.min(maximumScale, scale * detector.getScaleFactor()));
                        float factor = target / scale;
                        if (factor != 1f) {
                            scale = target;
                            toMatrixMode();
                            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            apply();
                        }
                        return true;
                    }
                });
        // Panning here is not held to the image edges, and there is no fling or double-tap zoom,
        // unlike PhotoView.
        dragDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        toMatrixMode();
                        matrix.postTranslate(-dx, -dy);
                        apply();
                        return true;
                    }
                });
    }

    public void setMaximumScale(float maximumScale) {
        // Any value is taken here; PhotoView throws unless it exceeds the medium scale.
        this.maximumScale = maximumScale;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.matrixListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!v.isEnabled() || imageView.getDrawable() == null) return false;
        if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) dragDetector.onTouchEvent(event);
        return true;
    }

    /** Tells the listener where the image now shows. */
    void notifyMatrixChanged() {
        RectF rect = getDisplayRect();
        if (matrixListener != null && rect != null) matrixListener.onMatrixChanged(rect);
    }

    /** The drawable's bounds as displayed, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        if (imageView.getScaleType() == ImageView.ScaleType.FIT_XY) {
            return new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(rect);
        return rect;
    }

    /** Starts each gesture step from the image as shown now, in matrix mode. */
    private void toMatrixMode() {
        Matrix current = new Matrix(imageView.getImageMatrix());
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            scale = 1f;
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        matrix.set(current);
    }

    private void apply() {
        imageView.setImageMatrix(new Matrix(matrix));
        if (!(imageView instanceof PhotoView)) notifyMatrixChanged();
    }
}
