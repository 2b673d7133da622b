package lime.taxi.key.lib.ngui.orderprogress

import android.view.Gravity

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
        mapboxMap.getUiSettings().setLogoGravity(Gravity.TOP or Gravity.LEFT)
        mapboxMap.getUiSettings().setAttributionGravity(Gravity.TOP or Gravity.LEFT)
    }
}
