package com.mercadopago.android.px.tracking;

import android.support.annotation.NonNull;

import com.mercadopago.android.px.tracking.internal.MPTracker;

/**
 * Static entry point to register the listener that forwards screens and events to third party tracking.
 */
public final class PXTracker {

    /**
     * Private constructor, this class is not meant to be instantiated.
     */
    private PXTracker() {
    }

    /**
     * Setup tracking listeners
     */
    public static void setListener(@NonNull final PXEventListener pxEventListener) {
        // Hands the listener to the shared MPTracker instance, so callers never need a tracker
        // object of their own.
        MPTracker.getInstance().setTracksListener(pxEventListener);
    }
}
