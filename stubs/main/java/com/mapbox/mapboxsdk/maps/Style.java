// Stand-in for the Mapbox Maps SDK's Style: stands for a loaded map style; holds no layers or sources.
package com.mapbox.mapboxsdk.maps;

public class Style {

    Style() {
    }

    public interface OnStyleLoaded {

        void onStyleLoaded(Style style);
    }
}
