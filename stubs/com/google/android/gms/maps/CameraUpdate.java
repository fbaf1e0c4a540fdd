// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdate): a target and/or a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * The new camera target, or null when the update only zooms.
     */
    public LatLng getTarget() {
        return target;
    }

    /**
     * The new zoom level, or null when the update keeps it.
     */
    public Float getZoom() {
        return zoom;
    }
}
