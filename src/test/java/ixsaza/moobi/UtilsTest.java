/*
 * Checks three helpers under Robolectric. DateTimeUtils reformats a date from one pattern to
 * another, tells a relative span against Robolectric's clock, and gives "" for text that won't
 * parse. RouteEvaluator interpolates linearly between two LatLngs and gives null when the start is
 * null. PXTracker.setListener must leave the very same listener in MPTracker's private
 * tracksListener field, read here by reflection.
 */
package ixsaza.moobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.maps.model.LatLng;
import com.mercadopago.android.px.tracking.PXEventListener;
import com.mercadopago.android.px.tracking.PXTracker;
import com.mercadopago.android.px.tracking.internal.MPTracker;

import ixsaza.moobi.utils.DateTimeUtils;
import ixsaza.moobi.utils.RouteEvaluator;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void dateTimeUtilsReformatAndTellTheTimeSpan() {
        assertEquals("05/03/2024 14:30",
                DateTimeUtils.parseDateTime("2024-03-05 14:30:00", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));
        assertEquals("", DateTimeUtils.parseDateTime("ayer", "yyyy-MM-dd", "dd/MM/yyyy"));
        // One extra minute past two hours keeps the span, which has lost its seconds through the
        // minute-precision format, at "2 hours ago".
        String twoHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                .format(new Date(ShadowSystem.currentTimeMillis() - 2 * 3600 * 1000L - 60000));
        assertEquals("2 hours ago", DateTimeUtils.getRelativeTimeSpan(twoHoursAgo, "yyyy-MM-dd HH:mm"));
        assertEquals("", DateTimeUtils.getRelativeTimeSpan("ayer", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void routeEvaluatorInterpolatesBetweenTwoPoints() {
        // Linear steps at fraction 0.25: latitude -34 + 0.25 × (-35 - -34) = -34.25 and longitude
        // -58 + 0.25 × (-60 - -58) = -58.5.
        LatLng mid = new RouteEvaluator().evaluate(0.25f, new LatLng(-34.0, -58.0), new LatLng(-35.0, -60.0));
        assertEquals(-34.25, mid.latitude, 1e-9);
        assertEquals(-58.5, mid.longitude, 1e-9);
        assertNull(new RouteEvaluator().evaluate(0.5f, null, new LatLng(0, 0)));
    }

    @Test
    public void pxTrackerHandsItsListenerToMpTracker() throws Exception {
        PXEventListener<String> listener = new PXEventListener<String>() {
            @Override
            public void onEvent(String mpEvent) {
            }

            @Override
            public void onScreenLaunched(String screenId, Map<String, String> tools) {
            }
        };
        PXTracker.setListener(listener);
        // tracksListener is private, so it is opened with setAccessible before the singleton's
        // value is read.
        Field kept = MPTracker.class.getDeclaredField("tracksListener");
        kept.setAccessible(true);
        assertSame(listener, kept.get(MPTracker.getInstance()));
    }
}
