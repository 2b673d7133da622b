/*
 * Contract for a trip-progress screen: reset it, move the map camera and refresh it from new order
 * info.
 */
package lime.taxi.key.lib.ngui.orderprogress;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public interface OrderProgressView {
    void clear();

    void moveCamera(MapboxMap mapboxMap);

    void updateOrderInfo(ParamRespOrderInfo paramRespOrderInfo);
}
