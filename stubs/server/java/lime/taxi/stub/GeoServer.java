// Stand-in for the Yandex geocoder and suggest services and Google's Geocoding and Places
// services (not to be had here): one HTTP server on loopback answering the paths the app calls,
// in their JSON shapes, from the addresses of geo-addresses.json. A text finds the addresses
// holding each of its words (typed words as beginnings, a geocoded text whole), nearest to the
// given point first; a point finds the addresses within a kilometre, nearest first.
package lime.taxi.stub;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lime.taxi.taxiclient.webAPIv2.Point;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GeoServer {

    private static final double NEAR_KM = 1;

    /** An address of the file; kind is Yandex's (house, street, railway, airport, locality). */
    public static class Entry {
        public String kind, country, region, city, street, house;
        public double lat, lon;
    }

    private final ObjectMapper mapper = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
    private final List<Entry> entries;
    private ServerSocket socket;

    public GeoServer() throws IOException {
        try (InputStream in = GeoServer.class.getResourceAsStream("geo-addresses.json")) {
            entries = mapper.readValue(in, new TypeReference<List<Entry>>() { });
        }
    }

    /** Starts on the loopback port, any free one for 0. */
    public void start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed())
                try (Socket connection = socket.accept()) {
                    handle(connection);
                } catch (Exception e) {
                    // a closed server or a dropped connection
                }
        }, "geo-server");
        accept.setDaemon(true);
        accept.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /**
     * One GET request per connection. A plain socket rather than the JDK's HTTP server, which
     * refuses the "|" that the app's Google requests carry unencoded, as OkHttp sends them.
     */
    private void handle(Socket connection) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), UTF_8));
        String target = in.readLine().split(" ")[1];
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        }
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        Map<String, String> q = TaxiServer.form(mark < 0 ? null : target.substring(mark + 1));
        String status = "200 OK";
        Object answer = null;
        // A request without a key gets HTTP 403 here on the Google paths too, while Google's web
        // services answer such a request with HTTP 200 and the status REQUEST_DENIED in the JSON.
        if (path.equals("/suggest-geo"))
            answer = "suggest.apply(" + mapper.writeValueAsString(yandexSuggest(q)) + ")";
        else if (q.getOrDefault(path.startsWith("/maps/") ? "key" : "apikey", "").isEmpty())
            status = "403 Forbidden";
        else if (path.equals("/1.x/"))
            answer = yandexGeocode(q);
        else if (path.equals("/maps/api/geocode/json"))
            answer = googleGeocode(q);
        else if (path.equals("/maps/api/place/autocomplete/json"))
            answer = googleAutocomplete(q);
        else if (path.equals("/maps/api/place/details/json"))
            answer = googleDetails(q.get("placeid"));
        else
            status = "404 Not Found";
        byte[] body = answer == null ? status.getBytes(UTF_8)
                : answer instanceof String ? ((String) answer).getBytes(UTF_8) : mapper.writeValueAsBytes(answer);
        OutputStream out = connection.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (answer == null ? "text/plain"
                : answer instanceof String ? "text/javascript" : "application/json") + "; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        out.write(body);
        out.flush();
    }

    // ---- Yandex

    private Object yandexGeocode(Map<String, String> q) {
        String geocode = q.getOrDefault("geocode", "");
        List<Entry> found;
        if (geocode.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")) {
            String[] lonLat = geocode.split(",");
            found = near(point(lonLat[1], lonLat[0]), q.get("kind"));
        } else {
            found = matching(geocode, false, lonLat(q.get("ll")));
        }
        List<Object> members = new ArrayList<>();
        for (Entry e : found)
            members.add(map("GeoObject", map("metaDataProperty", map("GeocoderMetaData", map("kind", e.kind,
                            "text", join(e.country, e.region, e.city, e.street, e.house), "precision", e.house != null ? "exact" : "other")),
                    "description", description(e), "name", name(e), "Point", map("pos", e.lon + " " + e.lat))));
        return map("response", map("GeoObjectCollection", map("featureMember", members)));
    }

    private Object yandexSuggest(Map<String, String> q) {
        Point ll = lonLat(q.get("ll"));
        List<Object> results = new ArrayList<>();
        for (Entry e : limit(matching(q.getOrDefault("part", ""), true, ll), q.get("n"))) {
            Map<String, Object> item = map("type", "geo", "title", map("text", name(e)), "subtitle", map("text", description(e)),
                    "tags", List.of(e.kind.equals("railway") ? "railway station" : e.kind),
                    "uri", "ymapsbm1://geo?ll=" + e.lon + "%2C" + e.lat + "&text=" + URLEncoder.encode(join(description(e), name(e)), UTF_8));
            if (ll != null)
                item.put("distance", map("text", String.format(Locale.ROOT, "%.1f km", TaxiService.km(ll, point(e)))));
            results.add(item);
        }
        return map("part", q.get("part"), "results", results);
    }

    /** "Street, house", or the city for a locality. */
    private static String name(Entry e) {
        return e.street == null ? e.city : join(e.street, e.house);
    }

    private static String description(Entry e) {
        return e.street == null ? join(e.country, e.region) : join(e.country, e.region, e.city);
    }

    // ---- Google

    private Object googleGeocode(Map<String, String> q) {
        // A missing latlng is searched as the point 0,0, whereas Google answers a geocoding
        // request with neither latlng nor address with the status INVALID_REQUEST.
        String[] latLng = q.getOrDefault("latlng", "0,0").split(",");
        List<String> types = Arrays.asList(q.getOrDefault("result_type", "").split("\\|"));
        List<Object> results = new ArrayList<>();
        for (Entry e : near(point(latLng[0], latLng[1]), null))
            if (types.get(0).isEmpty() || types.stream().anyMatch(googleTypes(e)::contains))
                results.add(map("address_components", components(e), "formatted_address", formatted(e),
                        "geometry", map("location", location(e), "location_type", e.house != null ? "ROOFTOP" : "GEOMETRIC_CENTER"),
                        "place_id", placeId(e), "types", googleTypes(e)));
        return map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private Object googleAutocomplete(Map<String, String> q) {
        String[] location = q.getOrDefault("location", "").split(",");
        List<Object> predictions = new ArrayList<>();
        // Only input and location are read, and at most five entries come back; Google also
        // narrows predictions by parameters such as types, components and radius, which this stub
        // ignores.
        for (Entry e : limit(matching(q.getOrDefault("input", ""), true, location.length == 2 ? point(location[0], location[1]) : null), "5"))
            predictions.add(map("description", formatted(e), "id", placeId(e), "place_id", placeId(e), "reference", placeId(e),
                    "structured_formatting", map("main_text", name(e), "secondary_text", e.street == null
                            ? join(e.region, e.country) : join(e.city, e.region, e.country)),
                    "types", googleTypes(e)));
        return map("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private Object googleDetails(String placeId) {
        for (Entry e : entries)
            if (placeId(e).equals(placeId))
                return map("html_attributions", List.of(), "result", map("address_components", components(e),
                        "formatted_address", formatted(e), "geometry", map("location", location(e)), "name", name(e),
                        "place_id", placeId, "types", googleTypes(e), "vicinity", e.city), "status", "OK");
        return map("html_attributions", List.of(), "status", "NOT_FOUND");
    }

    private String placeId(Entry e) {
        return "place" + entries.indexOf(e);
    }

    private static List<String> googleTypes(Entry e) {
        switch (e.kind) {
            case "house": return List.of("street_address");
            case "street": return List.of("route");
            case "railway": return List.of("transit_station", "point_of_interest", "establishment");
            case "airport": return List.of("airport", "point_of_interest", "establishment");
            default: return List.of("locality", "political");
        }
    }

    private static List<Object> components(Entry e) {
        List<Object> list = new ArrayList<>();
        if (e.house != null)
            list.add(component(e.house, "street_number"));
        if (e.street != null)
            list.add(e.kind.equals("house") || e.kind.equals("street") ? component(e.street, "route")
                    : component(e.street, googleTypes(e).get(0), "establishment"));
        list.add(component(e.city, "locality", "political"));
        list.add(component(e.region, "administrative_area_level_1", "political"));
        list.add(component(e.country, "country", "political"));
        return list;
    }

    private static Object component(String name, String... types) {
        return map("long_name", name, "short_name", name, "types", List.of(types));
    }

    private static String formatted(Entry e) {
        return join(e.street, e.house, e.city, e.region, e.country);
    }

    private static Object location(Entry e) {
        return map("lat", e.lat, "lng", e.lon);
    }

    // ---- matching

    /** Entries holding every word of the text (as a beginning of one of theirs when typed), nearest to the point first. */
    private List<Entry> matching(String text, boolean typed, Point nearTo) {
        List<String> words = words(text);
        List<Entry> found = new ArrayList<>();
        for (Entry e : entries) {
            List<String> own = words(join(e.country, e.region, e.city, e.street, e.house));
            if (!words.isEmpty() && words.stream().allMatch(w -> own.stream().anyMatch(o -> typed ? o.startsWith(w) : o.equals(w))))
                found.add(e);
        }
        if (nearTo != null)
            found.sort(Comparator.comparingDouble(e -> TaxiService.km(nearTo, point(e))));
        return found;
    }

    /** Entries of the kind (any for null) within NEAR_KM of the point, nearest first. */
    private List<Entry> near(Point point, String kind) {
        List<Entry> found = new ArrayList<>();
        for (Entry e : entries)
            if ((kind == null || kind.equals(e.kind)) && TaxiService.km(point, point(e)) <= NEAR_KM)
                found.add(e);
        found.sort(Comparator.comparingDouble(e -> TaxiService.km(point, point(e))));
        return found;
    }

    private static List<Entry> limit(List<Entry> list, String n) {
        return list.subList(0, Math.min(list.size(), n == null ? 10 : Integer.parseInt(n)));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
            if (!w.isEmpty())
                words.add(w);
        return words;
    }

    private static Point point(Entry e) {
        return new Point(e.lat, e.lon);
    }

    private static Point point(String lat, String lon) {
        return new Point(Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()));
    }

    /** Yandex's "lon,lat", or null. */
    private static Point lonLat(String ll) {
        return ll == null ? null : point(ll.split(",")[1], ll.split(",")[0]);
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts)
            if (part != null && !part.isEmpty())
                text.append(text.length() > 0 ? ", " : "").append(part);
        return text.toString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
