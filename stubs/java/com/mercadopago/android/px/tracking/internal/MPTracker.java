// Stand-in for Mercado Pago PX's internal MPTracker: keeps the listener that
// PXTracker registers.
package com.mercadopago.android.px.tracking.internal;

import com.mercadopago.android.px.tracking.PXEventListener;

public class MPTracker {

    private static final MPTracker INSTANCE = new MPTracker();

    private PXEventListener<?> tracksListener;

    private MPTracker() {
    }

    public static MPTracker getInstance() {
        return INSTANCE;
    }

    public void setTracksListener(PXEventListener<?> listener) {
        this.tracksListener = listener;
    }
}
