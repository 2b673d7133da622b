// Stand-in for the Mapbox Maps SDK's LatLngBounds: the box spanned by the points included in its
// Builder (no wrap across the antimeridian).
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    /** The north-east and south-west corners. */
    public LatLng[] toLatLngs() {
        return new LatLng[]{new LatLng(latNorth, lonEast), new LatLng(latSouth, lonWest)};
    }

    public static final class Builder {
        private double latNorth = -Double.MAX_VALUE;
        private double lonEast = -Double.MAX_VALUE;
        private double latSouth = Double.MAX_VALUE;
        private double lonWest = Double.MAX_VALUE;

        public Builder include(LatLng latLng) {
            latNorth = Math.max(latNorth, latLng.getLatitude());
            latSouth = Math.min(latSouth, latLng.getLatitude());
            lonEast = Math.max(lonEast, latLng.getLongitude());
            lonWest = Math.min(lonWest, latLng.getLongitude());
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
        }
    }
}
