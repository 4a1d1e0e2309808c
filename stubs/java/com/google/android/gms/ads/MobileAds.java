/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which no
 * package registry here serves; an ad service is not rebuilt. Written from its one caller, Home,
 * which initializes it and ignores the outcome: initialize connects to no ad network, it only
 * calls the listener back (with the text "stand-in: no ad network") when one is given.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(String status);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The SDK itself passes an InitializationStatus, not text.
        if (listener != null) listener.onInitializationComplete("stand-in: no ad network");
    }
}
