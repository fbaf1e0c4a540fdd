package com.google.android.gms.maps;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int none = 0x7f090211;
        public static final int satellite = 0x7f090283;
        public static final int normal = 0x7f090212;
        public static final int hybrid = 0x7f090178;
        public static final int terrain = 0x7f0902f5;
    }

    public static final class attr {
        private attr() {}

        public static final int ambientEnabled = 0x7f040029;
        public static final int cameraBearing = 0x7f04004a;
        public static final int cameraMaxZoomPreference = 0x7f04004b;
        public static final int cameraMinZoomPreference = 0x7f04004c;
        public static final int cameraTargetLat = 0x7f04004d;
        public static final int cameraTargetLng = 0x7f04004e;
        public static final int cameraTilt = 0x7f04004f;
        public static final int cameraZoom = 0x7f040050;
        public static final int latLngBoundsNorthEastLatitude = 0x7f0400c9;
        public static final int latLngBoundsNorthEastLongitude = 0x7f0400ca;
        public static final int latLngBoundsSouthWestLatitude = 0x7f0400cb;
        public static final int latLngBoundsSouthWestLongitude = 0x7f0400cc;
        public static final int mapType = 0x7f0400e8;
        public static final int liteMode = 0x7f0400e5;
        public static final int uiCompass = 0x7f040157;
        public static final int uiMapToolbar = 0x7f040158;
        public static final int uiRotateGestures = 0x7f040159;
        public static final int uiScrollGestures = 0x7f04015a;
        public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f04015b;
        public static final int uiTiltGestures = 0x7f04015c;
        public static final int uiZoomControls = 0x7f04015d;
        public static final int uiZoomGestures = 0x7f04015e;
        public static final int useViewLifecycle = 0x7f04015f;
        public static final int zOrderOnTop = 0x7f04016e;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] MapAttrs = { 0x7f040029, 0x7f04004a, 0x7f04004b,
                0x7f04004c, 0x7f04004d, 0x7f04004e, 0x7f04004f, 0x7f040050,
                0x7f0400c9, 0x7f0400ca, 0x7f0400cb, 0x7f0400cc, 0x7f0400e5, 0x7f0400e8,
                0x7f040157, 0x7f040158, 0x7f040159, 0x7f04015a, 0x7f04015b, 0x7f04015c,
                0x7f04015d, 0x7f04015e, 0x7f04015f, 0x7f04016e };

        public static final int MapAttrs_uiTiltGestures = 19;

        public static final int MapAttrs_uiScrollGestures = 17;

        public static final int MapAttrs_liteMode = 12;

        public static final int MapAttrs_cameraZoom = 7;

        public static final int MapAttrs_cameraMaxZoomPreference = 2;

        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;

        public static final int MapAttrs_zOrderOnTop = 23;

        public static final int MapAttrs_uiMapToolbar = 15;

        public static final int MapAttrs_useViewLifecycle = 22;

        public static final int MapAttrs_cameraTargetLat = 4;

        public static final int MapAttrs_uiZoomControls = 20;

        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;

        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;

        public static final int MapAttrs_cameraTargetLng = 5;

        public static final int MapAttrs_uiRotateGestures = 16;

        public static final int MapAttrs_ambientEnabled = 0;

        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;

        public static final int MapAttrs_mapType = 13;

        public static final int MapAttrs_cameraTilt = 6;

        public static final int MapAttrs_uiCompass = 14;

        public static final int MapAttrs_cameraBearing = 1;

        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;

        public static final int MapAttrs_cameraMinZoomPreference = 3;

        public static final int MapAttrs_uiZoomGestures = 21;

    }
}
