/*
 * Linearly interpolates between two LatLng points so an animator can move a map position along a
 * straight segment.
 */
package ixsaza.moobi.utils;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

public class RouteEvaluator implements TypeEvaluator<LatLng>{

    @Override
    public LatLng evaluate(float f, LatLng startValue, LatLng endValue) {
        LatLng evaluatedLatLng = null;
        if (startValue != null && endValue != null){
            // For example, with f = 0.5, a start latitude of 10 and an end latitude of 20 give 15.
            double latitude = startValue.latitude + ((endValue.latitude - startValue.latitude) * f);
            double longitude = startValue.longitude + ((endValue.longitude - startValue.longitude) * f);
            evaluatedLatLng = new LatLng(latitude, longitude);
        }
        return evaluatedLatLng;
    }
}
