// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap), a renderer that needs Google
// Play services. Nothing is drawn: the map keeps its markers, the camera updates it was given and
// its marker click listener. Tests read them (getMarkers, getCameraUpdates) and tap a marker as the
// user would (clickMarker). The location layer gives no positions.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /**
     * The app passes none.
     */
    public interface CancelableCallback {
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();
    private int nextMarkerId;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /**
     * Applied at once.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraUpdates.add(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    /**
     * The markers on the map, oldest first.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * The camera updates moved or animated to, oldest first.
     */
    public List<CameraUpdate> getCameraUpdates() {
        return new ArrayList<CameraUpdate>(cameraUpdates);
    }

    /**
     * A tap on the marker: the click listener's answer.
     */
    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener.onMarkerClick(marker);
    }
}
