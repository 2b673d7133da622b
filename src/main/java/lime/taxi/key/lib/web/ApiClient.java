/*
 * Turns each API method into one HTTP exchange: call serializes the parameter in body, send posts
 * it to the current server and maps the status code, and read parses the JSON answer into the
 * requested class. body also records any phone and pincode it finds, and imageQuery reuses them,
 * so getOrderImage and getAccessToken carry real credentials only after an earlier call has sent a
 * non-empty pincode. Until then both fields keep their initial values. The mapper, url and
 * credentials are shared by every call, and the fields are volatile so calls from different
 * threads see the latest values.
 */
package lime.taxi.key.lib.web;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import lime.taxi.key.lib.dao.WrongAPIProtocolVersionException;
import lime.taxi.key.lib.helpers.DateDeserializer;
import lime.taxi.key.lib.helpers.DateSerializer;
import lime.taxi.taxiclient.webAPIv2.ITaxiClientAPI;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqAutoImage;
import lime.taxi.taxiclient.webAPIv2.ParamReqCardBindDelete;
import lime.taxi.taxiclient.webAPIv2.ParamReqCardBindPay;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestMapAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderChange;
import lime.taxi.taxiclient.webAPIv2.ParamReqRateAuto;
import lime.taxi.taxiclient.webAPIv2.ParamReqRegisterAsFriend;
import lime.taxi.taxiclient.webAPIv2.ParamReqRequestPin;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdrDetail;
import lime.taxi.taxiclient.webAPIv2.ParamReqTrackData;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateClientInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateUserPrefs;
import lime.taxi.taxiclient.webAPIv2.ParamRespAddressList;
import lime.taxi.taxiclient.webAPIv2.ParamRespCardBinds;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespDistricts;
import lime.taxi.taxiclient.webAPIv2.ParamRespNearestMapAdr;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespPayCardBind;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData;
import lime.taxi.taxiclient.webAPIv2.ParamRespTripHistory;
import lime.taxi.taxiclient.webAPIv2.ParamRespUserPrefs;
import lime.taxi.taxiclient.webAPIv2.err.NeedReloginError;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The taxi server's API over HTTP. Each call is a POST of its parameter as JSON to
 * {server URL}/{call name} and answers JSON (getDistricts is a GET; the two pictures answer image
 * bytes, getOrderImage as a GET with the credentials in the query). Every request carries the
 * protocol version in the X-Protocol-Version header. Answers: 401 throws NeedReloginError, 426
 * WrongAPIProtocolVersionException, 404 gives null, any other failure IllegalStateException; a
 * server that can't be reached throws ServerConnectionException.
 */
public class ApiClient implements ITaxiClientAPI {

    private static final String PROTOCOL_HEADER = "X-Protocol-Version";
    private static final String PROTOCOL_VERSION = "2";

    /**
     * Content type of every POST body that body() builds.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Dates that carry no annotation of their own travel as text in DateSerializer's pattern.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ObjectMapper createMapper() {
        SimpleModule dates = new SimpleModule();
        dates.addSerializer(Date.class, new DateSerializer());
        // The cast and the suppressed warnings let DateDeserializer be registered as the
        // deserializer for Date.
        dates.addDeserializer(Date.class, (JsonDeserializer) new DateDeserializer());
        // With FAIL_ON_UNKNOWN_PROPERTIES off, an answer that has fields the response class lacks
        // still parses, and the extra fields are dropped.
        return new ObjectMapper().registerModule(dates)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * One mapper serves both directions, so Date fields in requests and answers use the same
     * pattern; a configured Jackson ObjectMapper may be shared between threads.
     */
    private final ObjectMapper mapper = createMapper();

    /**
     * The server the calls go to.
     */
    protected volatile String url;

    /**
     * The last credentials sent, for the picture addresses.
     */
    private volatile String phone = "";
    private volatile String pincode = "";

    /**
     * url must parse as an http or https address, otherwise every call and getAccessToken throw
     * ServerConnectionException from address().
     */
    public ApiClient(String url) {
        this.url = url;
    }

    public ParamRespSucces requestPin(ParamReqRequestPin param) {
        return call("requestPin", param, ParamRespSucces.class);
    }

    public ParamRespSucces registerPin(ParamReqAuthRec param) {
        return call("registerPin", param, ParamRespSucces.class);
    }

    public ParamRespDistricts getDistricts() {
        // Passing neither query nor body makes send issue a GET; a 404 gives null bytes, which
        // read turns into a null result.
        return read("getDistricts", send("getDistricts", null, null), ParamRespDistricts.class);
    }

    public ParamRespConfig getConfig(ParamReqAuthRec param) {
        return call("getConfig", param, ParamRespConfig.class);
    }

    public ParamRespCheckOrder getCheckOrder(ParamReqOrder param) {
        return call("getCheckOrder", param, ParamRespCheckOrder.class);
    }

    public ParamRespCreateOrder createOrder(ParamReqOrder param) {
        return call("createOrder", param, ParamRespCreateOrder.class);
    }

    public ParamRespOrderInfo getCurrentOrderInfo(ParamReqOrderAction param) {
        return call("getCurrentOrderInfo", param, ParamRespOrderInfo.class);
    }

    public ParamRespTrackData getTrackData(ParamReqTrackData param) {
        return call("getTrackData", param, ParamRespTrackData.class);
    }

    public ParamRespSucces doReject(ParamReqOrderAction param) {
        return call("doReject", param, ParamRespSucces.class);
    }

    public ParamRespSucces doConfirm(ParamReqOrderAction param) {
        return call("doConfirm", param, ParamRespSucces.class);
    }

    public ParamRespSucces doConfirmAutoArrived(ParamReqOrderAction param) {
        return call("doConfirmAutoArrived", param, ParamRespSucces.class);
    }

    public ParamRespSucces doChangeOrderOptionToAlternate(ParamReqOrderAction param) {
        return call("doChangeOrderOptionToAlternate", param, ParamRespSucces.class);
    }

    public ParamRespSucces changeOrder(ParamReqOrderChange param) {
        return call("changeOrder", param, ParamRespSucces.class);
    }

    public ParamRespSucces rateAuto(ParamReqRateAuto param) {
        return call("rateAuto", param, ParamRespSucces.class);
    }

    public ParamRespSucces registerAsFriend(ParamReqRegisterAsFriend param) {
        return call("registerAsFriend", param, ParamRespSucces.class);
    }

    public ParamRespCardBinds getCardBinds(ParamReqAuthRec param) {
        return call("getCardBinds", param, ParamRespCardBinds.class);
    }

    public ParamRespRegisterCard registerCard(ParamReqAuthRec param) {
        return call("registerCard", param, ParamRespRegisterCard.class);
    }

    public ParamRespSucces deleteBindCard(ParamReqCardBindDelete param) {
        return call("deleteBindCard", param, ParamRespSucces.class);
    }

    public ParamRespPayCardBind payBindCard(ParamReqCardBindPay param) {
        return call("payBindCard", param, ParamRespPayCardBind.class);
    }

    public ParamRespSucces payByCash(ParamReqCardBindPay param) {
        return call("payByCash", param, ParamRespSucces.class);
    }

    public ParamRespSucces updateClientInfo(ParamReqUpdateClientInfo param) {
        return call("updateClientInfo", param, ParamRespSucces.class);
    }

    public ParamRespTripHistory getTripHistory(ParamReqAuthRec param) {
        return call("getTripHistory", param, ParamRespTripHistory.class);
    }

    public ParamRespSucces deleteHistoryTrip(ParamReqOrderAction param) {
        return call("deleteHistoryTrip", param, ParamRespSucces.class);
    }

    public ParamRespAddressList getNearestAdr(ParamReqNearestAdr param) {
        return call("getNearestAdr", param, ParamRespAddressList.class);
    }

    public ParamRespNearestMapAdr getNearestMapAdr(ParamReqNearestMapAdr param) {
        return call("getNearestMapAdr", param, ParamRespNearestMapAdr.class);
    }

    public ParamRespAddressList getSuggestAdr(ParamReqSuggestAdr param) {
        return call("getSuggestAdr", param, ParamRespAddressList.class);
    }

    public ParamRespAddressList getSuggestAdrDetail(ParamReqSuggestAdrDetail param) {
        return call("getSuggestAdrDetail", param, ParamRespAddressList.class);
    }

    public ParamRespUserPrefs getUserPrefences(ParamReqAuthRec param) {
        return call("getUserPrefences", param, ParamRespUserPrefs.class);
    }

    public ParamRespSucces updateUserPreferences(ParamReqUpdateUserPrefs param) {
        return call("updateUserPreferences", param, ParamRespSucces.class);
    }

    public byte[] getAutoImage(ParamReqAutoImage param) {
        // Still a POST of JSON, but the answer bytes are returned as they are, without read; a 404
        // gives null.
        return send("getAutoImage", null, body(param));
    }

    public byte[] getOrderImage(String refid) {
        // A GET with no body, so body() never runs here and the credentials come from the last
        // call that sent a pincode.
        return send("getOrderImage", imageQuery(refid), null);
    }

    /**
     * The address of the picture of an order (or of an auto, by its id as text) with the
     * credentials that let an image loader fetch it.
     */
    public String getAccessToken(String refid) {
        // Builds the address only and makes no request, so it works offline; it fails only when
        // url can't be parsed.
        return address(url, "getOrderImage", imageQuery(refid)).toString();
    }

    private Map<String, String> imageQuery(String refid) {
        // LinkedHashMap keeps the parameters in insertion order, so for refid 42 the query reads
        // refid=42&phone=…&pincode=….
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("refid", refid);
        // phone and pincode are read at call time, so an address built after a new login carries
        // the new credentials.
        query.put("phone", phone);
        query.put("pincode", pincode);
        return query;
    }

    private <T> T call(String name, Object param, Class<T> type) {
        // A 404 yields null bytes and therefore a null result; every other non-200 status throws
        // inside send before read runs.
        return read(name, send(name, null, body(param)), type);
    }

    /**
     * The parameter as JSON; the credentials in it (its own or its authrec's) are kept for the
     * picture addresses.
     */
    private RequestBody body(Object param) {
        // valueToTree goes through the same mapper, so the JSON that is sent matches what the
        // request class serializes to, dates included.
        JsonNode tree = mapper.valueToTree(param);
        // Requests that wrap their credentials in an authrec object are read there; otherwise the
        // pincode is looked for at the top level.
        JsonNode auth = tree.has("authrec") ? tree.get("authrec") : tree;
        // path() on an absent field gives a missing node whose text is empty, so a parameter
        // without a pincode field leaves the stored credentials unchanged.
        if (!auth.path("pincode").asText().isEmpty()) {
            phone = auth.path("phone").asText();
            pincode = auth.path("pincode").asText();
        }
        // The body is the tree already built, so the parameter is serialized only once per call.
        return RequestBody.create(JSON, tree.toString());
    }

    private <T> T read(String name, byte[] answer, Class<T> type) {
        try {
            // A null answer, from a 404, is passed through instead of being parsed.
            return answer == null ? null : mapper.readValue(answer, type);
        } catch (IOException e) {
            // A 200 answer that doesn't fit the class surfaces as IllegalStateException, the same
            // type as an unexpected status.
            throw new IllegalStateException("unreadable answer to " + name, e);
        }
    }

    /**
     * One call to the current server: a GET without a body, a POST of the body otherwise.
     */
    protected byte[] send(String name, Map<String, String> query, RequestBody body) {
        // Reads the volatile url once per call, so a change of server applies to the next request.
        return send(url, name, query, body);
    }

    /**
     * The server is an explicit argument here, so a caller can target a server other than url.
     */
    protected final byte[] send(String server, String name, Map<String, String> query, RequestBody body) {
        // The protocol header goes on every request, GETs included, so any call can receive the
        // 426 answer.
        Request.Builder request = new Request.Builder().url(address(server, name, query))
                .header(PROTOCOL_HEADER, PROTOCOL_VERSION);
        // Without a body the OkHttp builder keeps its default method, GET.
        if (body != null)
            request.post(body);
        // try-with-resources closes the response after the body has been read inside the switch,
        // so no connection is left open on any branch.
        try (Response response = HttpClientProvider.getClient().newCall(request.build()).execute()) {
            switch (response.code()) {
                case 200:
                    // The whole answer is read into memory as one array.
                    return response.body().bytes();
                case 404:
                    return null;
                case 401:
                    // The answer's body text becomes the error message.
                    throw new NeedReloginError(response.body().string());
                case 426:
                    throw new WrongAPIProtocolVersionException(response.body().string());
                default:
                    // For example a 500 on getConfig gives the message "getConfig: HTTP 500"
                    // followed by the body text.
                    throw new IllegalStateException(name + ": HTTP " + response.code() + " " + response.body().string());
            }
        } catch (IOException e) {
            throw new ServerConnectionException("no answer from " + server, e);
        }
    }

    private static HttpUrl address(String server, String name, Map<String, String> query) {
        // HttpUrl.parse returns null for text that isn't a well-formed http or https address.
        HttpUrl base = HttpUrl.parse(server);
        if (base == null)
            throw new ServerConnectionException("no server at '" + server + "'", null);
        // addPathSegment encodes the call name as one path segment after the base path.
        HttpUrl.Builder address = base.newBuilder().addPathSegment(name);
        if (query != null)
            for (Map.Entry<String, String> param : query.entrySet())
                address.addQueryParameter(param.getKey(), param.getValue());
        return address.build();
    }
}
