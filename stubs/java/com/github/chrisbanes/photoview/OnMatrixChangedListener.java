/*
 * Stand-in for the PhotoView zoomable-image library (com.github.chrisbanes.photoview), which no
 * package registry serves. Written from its one caller, Home_Anunciante_Voucher_Layout, which
 * records the displayed image rectangle each time the image matrix changes.
 */
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    /** rect: the image's bounds as now displayed, in view coordinates. */
    void onMatrixChanged(RectF rect);
}
