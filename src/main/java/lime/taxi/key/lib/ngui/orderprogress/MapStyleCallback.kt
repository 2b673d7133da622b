package lime.taxi.key.lib.ngui.orderprogress

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

import lime.taxi.key.lib.helpers.MapHelper

/**
 * Sets up the map only once its style has loaded, using the shared MapHelper UI settings.
 */
internal class MapStyleCallback(private val mapboxMap: MapboxMap) : Style.OnStyleLoaded {
    override fun onStyleLoaded(style: Style) {
        mapboxMap.setMaxZoomPreference(17.0)
        MapHelper.configureMap(mapboxMap.getUiSettings())
        mapboxMap.getUiSettings().setLogoGravity(51)
        mapboxMap.getUiSettings().setAttributionGravity(51)
    }
}
