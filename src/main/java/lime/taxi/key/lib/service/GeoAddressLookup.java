/*
 * Turns Google Maps web service responses into the app's address models: autocomplete text becomes
 * AddressDetail suggestions, a place id becomes one GoogleAddress through place details, and a
 * coordinate becomes a list of Address through reverse geocoding. Each public lookup adds to a URL
 * prefix that is fixed at construction and runs one synchronous OkHttp call. It maps the JSON into
 * the comm.google classes with Jackson, then filters results by Google type strings through
 * pickMainType or classifyType. Address components are read with findComponentName. Every
 * exception is caught, so callers get an empty or partial list, or null, instead of an exception.
 */
package lime.taxi.key.lib.service;

import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.GoogleAddress;
import lime.taxi.key.lib.ngui.address.model.AddressDetail;
import lime.taxi.taxiclient.comm.google.AddressComponent;
import lime.taxi.taxiclient.comm.google.GeoResult;
import lime.taxi.taxiclient.comm.google.GoogleGeoObject;
import lime.taxi.taxiclient.comm.google.placebyid.GooglePlaceByIdObj;
import lime.taxi.taxiclient.comm.google.placebyid.Result;
import lime.taxi.taxiclient.comm.google.placesuggest.GooglePlaceSuggestObj;
import lime.taxi.taxiclient.comm.google.placesuggest.Prediction;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class GeoAddressLookup {
    private static final String typeAirport = "airport";
    private static final String typeTransitStation = "transit_station";
    private static final String typeRoute = "route";
    private static final String typeLocality = "locality";
    private static final String typeCountry = "country";
    private static final String typeAdminArea1 = "administrative_area_level_1";
    private static final String typeStreetNumber = "street_number";
    private static final String typeStreetAddress = "street_address";
    private static final String locationTypeInterpolated = "RANGE_INTERPOLATED";

    /**
     * Both names refer to the same Companion object, so callers can use either spelling.
     */
    public static final Companion COMPANION = new Companion(), Companion = COMPANION;
    private static GeoAddressLookup instance = null;

    public static final class Companion {
        private Companion() {
        }

        public final String getStreetAddressType() {
            return GeoAddressLookup.getStreetAddressType();
        }

        public final String getTransitStationType() {
            return GeoAddressLookup.getTransitStationType();
        }

        public final String getRouteType() {
            return GeoAddressLookup.getRouteType();
        }

        /**
         * Returns the static instance when one has been set. Otherwise it creates a new
         * GeoAddressLookup on every call without storing it, so each such call reads the settings
         * and resource keys again to build the URL prefixes.
         */
        public final GeoAddressLookup getInstance() {
            GeoAddressLookup lookup = GeoAddressLookup.getInstance();
            if (lookup == null) {
                lookup = new GeoAddressLookup();
            }

            return lookup;
        }
    }

    public static final String getStreetAddressType() {
        return typeStreetAddress;
    }

    public static final String getRouteType() {
        return typeRoute;
    }

    public static final String getTransitStationType() {
        return typeTransitStation;
    }

    public static final GeoAddressLookup getInstance() {
        return instance;
    }

    /**
     * The URL prefixes are built once, during construction, from the maps base URL in the
     * OrderController settings and the API keys in string resources. Those must therefore be
     * available before an instance is created, and later settings changes do not reach an existing
     * instance. Each prefix ends with an open parameter that the call sites append their value to.
     */
    private final String geocodeUrl = OrderController.getInstance().getSettings().getGoogleMapsURL() + "/maps/api/geocode/json?key="
            + getGeoApiKey() + "&result_type=street_address|country|political|airport" + "&language=ru"
            + "&latlng=";

    private final String autocompleteUrl = OrderController.getInstance().getSettings().getGoogleMapsURL() + "/maps/api/place/autocomplete/json?key="
            + getPlaceApiKey() + "&language=ru" + "&input=";

    /**
     * Appended after the autocomplete input so suggestions are limited to a 1000 metre radius
     * around the district centre.
     */
    private final String nearbyParams = "&radius=1000&location=";

    private final String placeDetailsUrl = OrderController.getInstance().getSettings().getGoogleMapsURL() + "/maps/api/place/details/json?key="
            + getPlaceApiKey() + "&language=ru" + "&placeid=";

    private final String getGeoApiKey() {
        return ClientApplication.getInstance().getString(R.string.google_geo_api_key);
    }

    private final String getPlaceApiKey() {
        return ClientApplication.getInstance().getString(R.string.google_place_api_key);
    }

    /**
     * Returns the midpoint of the configured district bounding box as "lat,lon". For example,
     * latitudes 56 and 54 with longitudes 38 and 36 give "55.0,37.0", because both halves are
     * doubles.
     */
    private final String getDistrictCenter() {
        OrderController session = OrderController.getInstance();
        Settings settings = session.getSettings();
        ParamRespConfig config = settings.getCurrentConfig();
        DistrictInfo d = config.getDistrictInfo();
        double centerLat = d.getBound_latne() + d.getBound_latsw();
        double centerLon = d.getBound_lonne() + d.getBound_lonsw();
        return String.valueOf(centerLat / 2) + "," + centerLon / 2;
    }

    /**
     * Blocks on the network, so it must run off the Android main thread. Predictions whose types
     * include none of the five recognised ones are dropped. For each kept prediction the place id
     * goes into name, the main text into district and the secondary text into street, so that
     * buildPlaceAddressById can later resolve the chosen item. If the request or parsing fails
     * part way, the items gathered so far are returned.
     */
    public final List<AddressDetail> searchPlaces(String text) {

        OkHttpClient okClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(autocompleteUrl + Uri.encode(text) + nearbyParams + getDistrictCenter())
                .build();

        ArrayList<AddressDetail> result = new ArrayList<>();
        try {
            Response response = okClient.newCall(request).execute();
            ObjectMapper objectMapper = new ObjectMapper();
            GooglePlaceSuggestObj obj = objectMapper.readValue(new JSONObject(response.body().string()).toString(), GooglePlaceSuggestObj.class);
            for (Prediction prediction : obj.getPredictions()) {
                AddressDetail item = new AddressDetail();
                String type = pickMainType(prediction.getTypes());
                // Stores the raw Google type, such as "route", not the house/street category that
                // classifyType produces.
                item.setType(type == null ? "" : type);

                if (item.getType().isEmpty()) continue;

                item.setName(prediction.getPlaceId());
                item.setDistrict(prediction.getStructuredFormatting().getMainText());
                item.setStreet(prediction.getStructuredFormatting().getSecondaryText());
                result.add(item);
            }
        } catch (Exception ignored) { }

        return result;
    }

    /**
     * Returns null when the request, the parsing or the mapping fails, including when
     * buildPlaceAddress rejects the result.
     */
    public final GoogleAddress buildPlaceAddressById(String placeId) {
        OkHttpClient okClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(placeDetailsUrl + placeId)
                .build();
        try {
            Response response = okClient.newCall(request).execute();
            ObjectMapper objectMapper = new ObjectMapper();
            GooglePlaceByIdObj obj = objectMapper.readValue(new JSONObject(response.body().string()).toString(), GooglePlaceByIdObj.class);
            return buildPlaceAddress(obj.getResult());
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Blocks like searchPlaces and returns an empty or partial list on failure.
     */
    public final List<Address> reverseGeocode(double latitude, double longitude) {
        OkHttpClient okClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(geocodeUrl + latitude + "," + longitude)
                .build();

        ArrayList<Address> result = new ArrayList<>();
        try {
            Response response = okClient.newCall(request).execute();
            ObjectMapper objectMapper = new ObjectMapper();
            GoogleGeoObject obj = objectMapper.readValue(new JSONObject(response.body().string()).toString(), GoogleGeoObject.class);

            List<GeoResult> possibleAddresses = obj.getResults();
            for (int i = 0; i < possibleAddresses.size(); i++) {
                GeoResult item = possibleAddresses.get(i);

                // Skips a result if its first recognised type is locality or if Google
                // interpolated its coordinates over a range. For example, types
                // ["locality","political"] are skipped, while ["street_address"] with any other
                // location type is kept.
                if ((TextUtils.equals(pickMainType(item.getTypes()), typeLocality)
                        || TextUtils.equals(item.getGeometry().getLocationType(), locationTypeInterpolated))) continue;

                GoogleAddress geoAddress = buildGeoAddress(item);
                if (geoAddress != null) result.add(geoAddress);
            }
        } catch (Exception ignored) { }
        return result;
    }

    /**
     * Maps one geocode result to a GoogleAddress. The route goes into name and the house number
     * into street, and building is always null. Missing components come back as empty strings, not
     * null. Any exception, such as a missing geometry, yields null, so reverseGeocode skips that
     * result.
     */
    private GoogleAddress buildGeoAddress(GeoResult geo) {
        try {
            String type = classifyType(geo.getTypes());
            if (type == null) type = "";

            if (type.isEmpty()) return null;

            String city = null;
            String street = null;
            String building = null;

            String name;
            String country;
            String region;

            // classifyType also reports transit stations as "airport", so stations take this
            // branch too and read their name from an "airport" component.
            if (type.equals(typeAirport)) {
                name = findComponentName(geo.getAddressComponents(), typeAirport);
                country = findComponentName(geo.getAddressComponents(), typeCountry);
                region = findComponentName(geo.getAddressComponents(), typeAdminArea1);
            } else {
                name = findComponentName(geo.getAddressComponents(), typeRoute);
                street = findComponentName(geo.getAddressComponents(), typeStreetNumber);
                country = findComponentName(geo.getAddressComponents(), typeCountry);
                region = findComponentName(geo.getAddressComponents(), typeAdminArea1);
                city = findComponentName(geo.getAddressComponents(), typeLocality);
            }

            return new GoogleAddress(geo.getGeometry().getLocation().getLat(),
                    geo.getGeometry().getLocation().getLng(),
                    type,
                    country,
                    region,
                    city,
                    name,
                    street,
                    building,
                    null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does the same mapping as buildGeoAddress for a place-details result. The differences are
     * that airports use the place's own name and that a "street" result keeps no house number.
     */
    private GoogleAddress buildPlaceAddress(Result place) {
        try {
            String type = classifyType(place.getTypes());
            if (type == null) type = "";

            if (type.isEmpty()) return null;

            String city = null;
            String street = null;
            String building = null;

            String name;
            String country;
            String region;

            if (type.equals(typeAirport)) {
                name = place.getName();
                country = findComponentName(place.getAddressComponents(), typeCountry);
                region = findComponentName(place.getAddressComponents(), typeAdminArea1);
            } else if (type.equals("street")) {
                name = findComponentName(place.getAddressComponents(), typeRoute);

                // findComponentName returns an empty string, not null, for a missing route. That
                // empty name throws into the catch below, so a street without a route makes the
                // method return null.
                if (TextUtils.isEmpty(name)) throw new Exception();

                country = findComponentName(place.getAddressComponents(), typeCountry);
                region = findComponentName(place.getAddressComponents(), typeAdminArea1);
                city = findComponentName(place.getAddressComponents(), typeLocality);
            } else {
                name = findComponentName(place.getAddressComponents(), typeRoute);
                street = findComponentName(place.getAddressComponents(), typeStreetNumber);
                country = findComponentName(place.getAddressComponents(), typeCountry);
                region = findComponentName(place.getAddressComponents(), typeAdminArea1);
                city = findComponentName(place.getAddressComponents(), typeLocality);
            }
            return new GoogleAddress(place.getGeometry().getLocation().getLat(),
                    place.getGeometry().getLocation().getLng(),
                    type,
                    country,
                    region,
                    city,
                    name,
                    street,
                    building,
                    null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first entry, in list order, that is one of the five recognised types, or null if
     * none is; a null list throws.
     */
    private String pickMainType(List<String> types) {
        for (String type : types) {
            if (TextUtils.equals(type, typeStreetAddress)
                    || TextUtils.equals(type, typeRoute)
                    || TextUtils.equals(type, typeAirport)
                    || TextUtils.equals(type, typeLocality)
                    || TextUtils.equals(type, typeTransitStation)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The first recognised entry in list order decides the category: street_address gives "house",
     * airport or transit_station gives "airport", locality gives "locality", and route gives
     * "street". For example, ["route","street_address"] yields "street" because route comes first.
     */
    private String classifyType(List<String> types) {
        for (String type : types) {
            if (TextUtils.equals(type, typeStreetAddress)) return "house";
            if (TextUtils.equals(type, typeAirport) || TextUtils.equals(type, typeTransitStation)) return "airport";
            if (TextUtils.equals(type, typeLocality)) return "locality";
            if (TextUtils.equals(type, typeRoute)) return "street";
        }
        return null;
    }

    /**
     * Returns the long name of the first component that lists componentType, or an empty string
     * when none does; callers store that value as it is.
     */
    private String findComponentName(List<AddressComponent> components, String componentType) {
        for (AddressComponent comp : components) {
            for (String type : comp.getTypes()) {
                if (TextUtils.equals(type, componentType)) return comp.getLongName();
            }
        }
        return "";
    }
}
