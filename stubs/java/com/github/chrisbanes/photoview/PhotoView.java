/*
 * Stand-in for the PhotoView zoomable-image library (com.github.chrisbanes.photoview), which no
 * package registry serves. Written from its caller, Home_Anunciante_Voucher_Layout: an ImageView
 * (declared in a layout) that zooms and pans by touch while enabled (see PhotoViewAttacher), and
 * reports the displayed image rectangle to its OnMatrixChangedListener whenever the image, its
 * matrix, its scale type or the view's size change.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        changed();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Once zoomed, a new image keeps the current matrix here; PhotoView resets the zoom.
        changed();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        changed();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) changed();
    }

    private void changed() {
        // The ImageView constructor sets the drawable and scale type before attacher exists.
        if (attacher != null) attacher.notifyMatrixChanged();
    }
}
