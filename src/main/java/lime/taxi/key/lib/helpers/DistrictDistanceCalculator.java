/*
 * Approximates the distance in meters from a point to a district's latitude/longitude box, which
 * is given by its south-west and north-east bounds. It picks the closest point of the box: zero
 * when inside, the perpendicular foot on a side when the point lies within one coordinate range,
 * otherwise the nearest corner. It then measures to that point with OrderController's distanceKm.
 * All callers use the single INSTANCE.
 */
package lime.taxi.key.lib.helpers;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.Point;

public final class DistrictDistanceCalculator {

    public static final DistrictDistanceCalculator INSTANCE = new DistrictDistanceCalculator();

    private DistrictDistanceCalculator() { }

    /**
     * Вычисляет расстояние (приближенно) от point до области, определяемой districtInfo
     */
    public final double distanceToDistrict(Point point, DistrictInfo districtInfo) {
        // Example with a box at lat 55–56 and lon 37–38: point (55.5, 39) is within latitude only,
        // so it is measured to (55.5, 38) on the east side. Point (57, 39) falls through to the
        // corner (56, 38).
        return isInside(point, districtInfo)
                                ? 0.  // находимся внутри, расстоние равно нулю
                                : isWithinLatitude(point, districtInfo)
                                ? distanceToLonEdge(point, districtInfo) // ближайшая точка лежит на левом или правом ребре зоны
                                : isWithinLongitude(point, districtInfo)
                                ? distanceToLatEdge(point, districtInfo)  // ближайшая точка лежит на верхнем или нижнем ребре зоны
                                : distanceToCorner(point, districtInfo); // ближайшая точка совпадает с одним из углов зоны
    }

    private final boolean isInside(Point point, DistrictInfo districtInfo) {
        return this.isWithinLatitude(point, districtInfo) && this.isWithinLongitude(point, districtInfo);
    }

    private final boolean isWithinLatitude(Point point, DistrictInfo districtInfo) {
        // Both bounds are inclusive, so a point exactly on an edge counts as inside and gets 0.
        return point.getLat() >= districtInfo.getBound_latsw() && point.getLat() <= districtInfo.getBound_latne();
    }

    private final boolean isWithinLongitude(Point point, DistrictInfo districtInfo) {
        return point.getLon() >= districtInfo.getBound_lonsw() && point.getLon() <= districtInfo.getBound_lonne();
    }

    private final double distanceToLonEdge(Point point, DistrictInfo districtInfo) {
        // The comparison is strict, so a point exactly midway goes to the south-west side.
        Point edgePoint = Math.abs(districtInfo.getBound_lonne() - point.getLon()) < Math.abs(districtInfo.getBound_lonsw() - point.getLon())
                                            ? new Point(point.getLat(), districtInfo.getBound_lonne())
                                            : new Point(point.getLat(), districtInfo.getBound_lonsw());
        return this.distanceMeters(point, edgePoint);
    }

    private final double distanceToLatEdge(Point point, DistrictInfo districtInfo) {
        Point edgePoint = Math.abs(districtInfo.getBound_latne() - point.getLat()) < Math.abs(districtInfo.getBound_latsw() - point.getLat())
                                            ? new Point(districtInfo.getBound_latne(), point.getLon())
                                            : new Point(districtInfo.getBound_latsw(), point.getLon());
        return this.distanceMeters(point, edgePoint);
    }

    private final double distanceToCorner(Point point, DistrictInfo districtInfo) {
        // Latitude and longitude are chosen independently. Taking the nearer bound of each gives
        // the nearest corner when the point is outside both ranges.
        double lat = Math.abs(districtInfo.getBound_latne() - point.getLat()) < Math.abs(districtInfo.getBound_latsw() - point.getLat())
                                            ? districtInfo.getBound_latne()
                                            : districtInfo.getBound_latsw();
        double lon = Math.abs(districtInfo.getBound_lonne() - point.getLon()) < Math.abs(districtInfo.getBound_lonsw() - point.getLon())
                                            ? districtInfo.getBound_lonne()
                                            : districtInfo.getBound_lonsw();
        return this.distanceMeters(point, new Point(lat, lon));
    }

    /**
     * Math.abs keeps the result non-negative whatever sign distanceKm returns.
     */
    public final double distanceMeters(Point one, Point two) {
        // Scaled by 1000 for meters, so distanceKm is taken to return kilometers: 1.25
        // gives 1250.0.
        return Math.abs(OrderController.getInstance().distanceKm(one.getLat(), one.getLon(), two.getLat(), two.getLon())) * 1000;
    }

}
