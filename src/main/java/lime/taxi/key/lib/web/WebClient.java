package lime.taxi.key.lib.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls to the bank's payment gateway, outside the taxi server's API.
 */
public class WebClient {

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Sends a card entered in the app to the bank's form for the order morder (path and morder come
     * with the server's card registration). When the bank answers with a 3-D Secure page, its
     * address and form (PaReq, MD, TermUrl) are in regCardInfo.
     */
    public RegisterCardSBRFResp registerCardSbrf(String path, String morder, String pan, String month, String year, String cvc) {
        FormBody form = new FormBody.Builder().add("MDORDER", morder).add("$PAN", pan)
                .add("MM", month).add("YYYY", year).add("$CVC", cvc).build();
        byte[] answer;
        try (Response response = HttpClientProvider.getClient().newCall(new Request.Builder().url(path).post(form).build()).execute()) {
            answer = response.body().bytes();
        } catch (IOException e) {
            throw new ServerConnectionException("bank form " + path, e);
        }
        JsonNode json;
        try {
            json = mapper.readTree(answer);
        } catch (IOException e) {
            throw new IllegalStateException("bank answer is not JSON", e);
        }
        RegisterCardSBRFResp resp = new RegisterCardSBRFResp();
        resp.errorCode = json.path("errorCode").asInt();
        resp.error = json.path("error").textValue();
        resp.info = json.path("info").textValue();
        if (json.hasNonNull("acsUrl")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("PaReq", json.path("paReq").asText());
            params.put("MD", morder);
            params.put("TermUrl", json.path("termUrl").asText());
            resp.regCardInfo = new RegisterCard3dsInfo(json.get("acsUrl").asText(), params);
        }
        return resp;
    }
}
