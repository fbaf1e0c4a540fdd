// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker a stand-in
// GoogleMap keeps. A null icon means the map's default marker.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private String title;
    private BitmapDescriptor icon;

    /**
     * Made by GoogleMap.addMarker from its options.
     */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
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

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * Nothing is drawn, so the anchor is not kept.
     */
    public void setAnchor(float anchorU, float anchorV) {
    }
}
