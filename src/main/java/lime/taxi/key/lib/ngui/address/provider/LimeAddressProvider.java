/*
 * Address provider backed by the taxi server's own address base. Nearby search asks
 * OrderController for the nearest addresses and wraps each one once as a ServerAddress. The screen
 * methods set query, and resolveScreen picks the suggestion fragment, the comment fragment or no
 * screen, depending on the address type, its completeness and whether detail is required.
 * findAddress rebuilds a server-style address from the older local place, building and city
 * tables.
 */
package lime.taxi.key.lib.ngui.address.provider;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.dao.addressbase.old.Building;
import lime.taxi.key.lib.dao.addressbase.old.City;
import lime.taxi.key.lib.dao.addressbase.old.Place;
import lime.taxi.key.lib.dao.dbhelpers.old.AddressBuildingDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.old.AddressCityDBHelper;
import lime.taxi.key.lib.dao.dbhelpers.old.AddressPlaceDBHelper;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.AddressSuggestFragment2;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.BuildingAddress;
import lime.taxi.key.lib.ngui.address.CityAddress;
import lime.taxi.key.lib.ngui.address.PlaceAddress;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.local.LocalBuildingAddress;
import lime.taxi.key.lib.ngui.address.local.LocalCityAddress;
import lime.taxi.key.lib.ngui.address.local.LocalPlaceAddress;
import lime.taxi.key.lib.ngui.address.query.AddressBuilder;
import lime.taxi.key.lib.ngui.frmAddressCommentLime;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestAdr;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeCityAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimePlaceAddress;

public class LimeAddressProvider extends AddressProvider {

    private ErrorLogger logger = ErrorLogger.getInstance();

    @Override
    public List<Address> searchNearby(double latitude, double longitude, double range, int limit) {
        ParamReqNearestAdr param = new ParamReqNearestAdr();
        // The range argument is multiplied by 1000 before sending, so 0.5 becomes 500.
        param.setRange(range * 1000);
        Point point = new Point();
        point.setLat(latitude);
        point.setLon(longitude);
        param.setCoord(point);
        param.setLimit(limit);
        param.setAuthrec(OrderController.getInstance().getSettings().getAuthRec());

        List<Address> suggests = new ArrayList<>();
        List<RespAddressInfo> resp = null;
        try {
            resp = OrderController.getInstance().getNearestAddresses(param);
            // A result is skipped when an already collected suggestion has the same type and idx.
            // For example, two results of type "building" with idx 7 yield only the first.
            for (RespAddressInfo rai: resp) {
                boolean foundById = false;
                for (Address a: suggests) {
                    int idx = rai.getIdx();
                    if(a.toSerializedAddress().getType().equals(rai.getType()) && ((SerializedLimeAddress) a.toSerializedAddress()).getIdx() == idx) {
                        foundById = true;
                    }
                }
                if(!foundById) {
                    suggests.add(ServerAddress.factory.create(rai, null));
                }
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
        logger.info("result search size=" + suggests.size());
        return suggests;
    }

    @Override
    public Fragment createSearchScreen(String title, String returnTag, boolean detailRequired) {
        clearSelection();
        query = new AddressBuilder(returnTag, title, detailRequired);
        return AddressSuggestFragment2.Companion.newInstance();
    }

    @Override
    public Fragment createCommentScreen(String title, String returnTag) {
                clearSelection();
                query = new AddressBuilder(returnTag, title, true);
                return frmAddressCommentLime.newInstance();


    }

    @Override
    public Fragment createDefaultScreen() {
        // Reuses the existing query, so a search, comment or resolved screen must have been
        // created first.
        return resolveScreen();
    }

    @Override
    public Fragment createResolvedScreen(String title, String returnTag, boolean detailRequired) {
        query = new AddressBuilder(returnTag, title, detailRequired);
        return resolveScreen();
    }

    /**
     * With detail required and an incomplete server address: a building goes to suggestions, a
     * place goes to suggestions only if it has detail, and any other server type goes to the
     * comment screen. A complete server address gives null. Otherwise an incomplete address gets
     * the comment screen when detail is required or it is a CustomAddress. The address must be set
     * whenever detail is required, since isComplete is called on it.
     */
    private Fragment resolveScreen() {
        if (query.isDetailRequired() && address instanceof ServerAddress) {
            if (!address.isComplete()) {
                ServerAddress serverAddress = (ServerAddress) address;

                if (serverAddress instanceof BuildingAddress) {
                    return AddressSuggestFragment2.Companion.newInstance();
                } else {
                    if (serverAddress instanceof PlaceAddress) {
                        if (serverAddress.getAddressInfo().getHasDetail()) {
                            return AddressSuggestFragment2.Companion.newInstance();
                        } else {
                            return null;
                        }
                    } else {
                        return frmAddressCommentLime.newInstance();
                    }
                }
            }
        } else if ((query.isDetailRequired() || address instanceof CustomAddress) && !address.isComplete()) {
            return frmAddressCommentLime.newInstance();
        }
        return null;
    }

    // Builds an address from the locally stored place, building or city; an empty address if none is found
    public static Address findAddress(SerializedLimeAddress slma) {
        try {
            RespAddressInfo rai = new RespAddressInfo();

            // Each branch looks its record up by idx, and only the branch matching the serialized
            // subtype runs. The comment suffix is stripped from the first line so the comment is
            // held only in the address's comment field.
            if(slma instanceof SerializedLimePlaceAddress) {
                Place place = AddressPlaceDBHelper.getInstance().getPlaceById(slma.getIdx());
                if(place != null) {
                    LocalPlaceAddress placeAddress = new LocalPlaceAddress(place, slma.getComment());
                    rai.setCoords(placeAddress.getCoords());
                    String firstLine = placeAddress.getAddressLines().getFirstLine();
                    firstLine = stripComment(firstLine, slma.getComment());
                    rai.setFirstLine(firstLine);
                    rai.setPlaceName(placeAddress.getRecord().getName());
                    rai.setSecondLine(placeAddress.getAddressLines().getSecondLine());
                    rai.setIdx(placeAddress.getRecord().getIdx());
                    rai.setType("place");
                    return new PlaceAddress(rai, slma.getComment());
                }
            }

            if(slma instanceof SerializedLimeBuildingAddress) {
                Building building = AddressBuildingDBHelper.getInstance().getBuildingById(slma.getIdx());
                if(building != null) {
                    LocalBuildingAddress buildingAddress = new LocalBuildingAddress(building, slma.getComment());
                    rai.setCoords(buildingAddress.getCoords());
                    String firstLine = buildingAddress.getAddressLines().getFirstLine();
                    firstLine = stripComment(firstLine, slma.getComment());
                    rai.setFirstLine(firstLine);
                    rai.setUlicaName(building.getUlicaRef().getName());
                    rai.setHouseNumber(building.getName());
                    rai.setSecondLine(buildingAddress.getAddressLines().getSecondLine());
                    rai.setIdx(buildingAddress.getRecord().getIdx());
                    rai.setType("building");
                    return new BuildingAddress(rai, slma.getComment());
                }
            }

            if(slma instanceof SerializedLimeCityAddress) {
                City city = AddressCityDBHelper.getInstance().getCityById(slma.getIdx());
                if(city != null) {
                    LocalCityAddress cityAddress = new LocalCityAddress(city, slma.getComment());
                    rai.setCoords(cityAddress.getCoords());
                    rai.setCityName(city.getName());
                    String firstLine = cityAddress.getAddressLines().getFirstLine();
                    firstLine =  stripComment(firstLine, slma.getComment());
                    rai.setFirstLine(firstLine);
                    rai.setSecondLine(cityAddress.getAddressLines().getSecondLine());
                    rai.setIdx(cityAddress.getRecord().getIdx());
                    rai.setType("city");
                    return new CityAddress(rai, slma.getComment());
                }
            }
                // An idx not found in the tables gives Address.EMPTY, and so does any exception,
                // so callers cannot tell a missing record from a failure.
                return Address.EMPTY;
            } catch (Exception e) {
                return Address.EMPTY;
            }
        }

    /**
     * Removes the last ", " + comment from the line, e.g. "Lenina 5, gate 2" with comment "gate 2"
     * gives "Lenina 5". A null or empty comment leaves the line unchanged. If the suffix is
     * absent, lastIndexOf gives -1 and StringBuilder.replace throws, which findAddress turns into
     * Address.EMPTY.
     */
    private static String stripComment(String firstLine, String comment) {
        if(!TextUtils.isEmpty(comment)) {
            StringBuilder str = new StringBuilder(firstLine);
            String strComment = ", " + comment;
            str.replace(firstLine.lastIndexOf(strComment), firstLine.lastIndexOf(strComment) + strComment.length(), "");
            firstLine = str.toString();
        }
        return firstLine;
    }
}
