package com.mercadopago.android.px.tracking;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Receives an event and sends it to third party tracking
 */
public interface PXEventListener<T> {

    /**
     * Sends a generic event
     *
     * @param mpEvent the event
     */
    void onEvent(@NonNull T mpEvent);

    /**
     * Sends a screen that has been launched
     * @param screenId the id that provides details on what screen was launched
     * @param tools info regarding third party info
     */
    void onScreenLaunched(@NonNull String screenId, @NonNull Map<String, String> tools);
}
