// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker a stand-in
// GoogleMap keeps. Nothing is drawn, so neither its icon nor its anchor is kept.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private String title;

    /**
     * Made by GoogleMap.addMarker from its options.
     */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setAnchor(float anchorU, float anchorV) {
    }
}
