// Stand-in for the taxi service's server (not to be had here): TaxiService over HTTP on loopback,
// with the bank's card pages and the tariff page. main(port) runs it; the dispatcher's commands
// then come on standard input, e.g. "offerAuto <refid> 1".
package lime.taxi.stub;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lime.taxi.taxiclient.webAPIv2.ITaxiClientAPI;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.err.NeedReloginError;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each API call is a request to /{call name}: its parameter as JSON in the body (getOrderImage:
 * refid, phone and pincode in the query), its answer as JSON (pictures as PNG, 404 for none).
 * The X-Protocol-Version header must be the version the server speaks, 2 (but for getOrderImage),
 * else 426; bad credentials give 401, a bad request 400.
 */
public class TaxiServer extends TaxiService {

    private HttpServer http;
    /** The API's calls by name. */
    private static final Map<String, Method> CALLS = new HashMap<>();

    static {
        for (Method call : ITaxiClientAPI.class.getMethods())
            CALLS.put(call.getName(), call);
    }
    private volatile int protocolVersion = 2;

    public TaxiServer() throws IOException {
    }

    /** Starts on the loopback port, any free one for 0. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes the server speak another protocol version, so that it refuses the app's (426). */
    public void speakProtocol(int version) {
        protocolVersion = version;
    }

    /** Counts each request as it comes and as it is answered, so a run can tell the server has been busy. */
    public final AtomicInteger traffic = new AtomicInteger();

    private void handle(HttpExchange exchange) throws IOException {
        traffic.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/bank/") || path.equals("/tariffs")) {
                query.putAll(form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
                page(exchange, path, query);
            } else {
                api(exchange, path.substring(1), query);
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            int code = cause instanceof NeedReloginError ? 401
                    : cause instanceof IllegalArgumentException || cause instanceof JsonProcessingException ? 400 : 500;
            respond(exchange, code, "text/plain", String.valueOf(cause.getMessage()).getBytes(UTF_8));
        } finally {
            exchange.close();
            traffic.incrementAndGet();
        }
    }

    private void api(HttpExchange exchange, String name, Map<String, String> query) throws Exception {
        // the picture address is fetched by image loaders, without the header
        if (!name.equals("getOrderImage") && !String.valueOf(protocolVersion).equals(exchange.getRequestHeaders().getFirst("X-Protocol-Version"))) {
            respond(exchange, 426, "text/plain", ("The server speaks protocol version " + protocolVersion).getBytes(UTF_8));
            return;
        }
        Method method = CALLS.get(name);
        if (method == null) {
            respond(exchange, 404, "text/plain", ("No call " + name).getBytes(UTF_8));
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object param = types.length == 0 || types[0] == String.class ? null : mapper.readValue(exchange.getRequestBody(), types[0]);
        byte[] answer;
        String type = "application/json";
        synchronized (this) {
            Object result;
            if (types.length == 0) {
                result = method.invoke(this);
            } else if (types[0] == String.class) {
                user(new ParamReqAuthRec(query.get("phone"), query.get("pincode"), 0, "", "", "", ""));
                result = method.invoke(this, query.get("refid"));
            } else {
                result = method.invoke(this, param);
            }
            if (result instanceof byte[])
                type = "image/png";
            answer = result == null ? null : result instanceof byte[] ? (byte[]) result : mapper.writeValueAsBytes(result);
        }
        if (answer == null)
            respond(exchange, 404, "text/plain", "None".getBytes(UTF_8));
        else
            respond(exchange, 200, type, answer);
    }

    private void page(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        String html;
        synchronized (this) {
            switch (path) {
                case "/tariffs":
                    StringBuilder tariffs = new StringBuilder("<html><body><h3>Tariffs</h3><table>");
                    for (ServerData.Option option : data.options)
                        tariffs.append("<tr><td>").append(option.name).append("</td><td>").append(option.description)
                                .append("</td><td>").append(option.base).append(" + ").append(option.perKm).append(" per km</td></tr>");
                    html = tariffs.append("</table></body></html>").toString();
                    break;
                case "/bank/processform":
                    respond(exchange, 200, "application/json", mapper.writeValueAsBytes(processCardForm(form)));
                    return;
                case "/bank/acs":
                    html = acs(form);
                    break;
                case "/bank/finish3ds":
                    exchange.getResponseHeaders().set("Location", url + "/bank/finish" + (finish3ds(form) ? "_blank" : "_blank_error")
                            + "?orderId=" + URLEncoder.encode(String.valueOf(form.get("MD")), UTF_8));
                    exchange.sendResponseHeaders(302, -1);
                    return;
                case "/bank/finish_blank":
                    html = "<html><body><p>The card is bound.</p></body></html>";
                    break;
                case "/bank/finish_blank_error":
                    html = "<html><body><p>The card was not bound.</p></body></html>";
                    break;
                default:
                    html = null;
            }
        }
        if (html == null)
            respond(exchange, 404, "text/plain", "No such page".getBytes(UTF_8));
        else
            respond(exchange, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    /**
     * The bank's 3-D Secure page: it confirms the card the app entered (PaReq matches), or asks for
     * the card when opened from the registration's url.
     */
    private String acs(Map<String, String> form) {
        BankOrder bank = bankOrders.get(form.get("MD"));
        if (bank == null)
            return null;
        StringBuilder page = new StringBuilder("<html><body><h3>3-D Secure</h3><form method='post' action='")
                .append(url).append("/bank/finish3ds'><input type='hidden' name='MD' value='").append(form.get("MD")).append("'/>");
        if (bank.card != null && bank.paReq.equals(form.get("PaReq")))
            page.append("<p>Bind the card ").append(bank.card.formattedPan()).append("?</p>");
        else
            page.append("<p>Card number <input name='$PAN'/> Month <input name='MM'/> Year <input name='YYYY'/>")
                    .append(" Code <input name='$CVC'/></p>");
        return page.append("<button name='PaRes' value='Y'>Confirm</button> <button name='PaRes' value='N'>Cancel</button>")
                .append("</form></body></html>").toString();
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        return form;
    }

    private static void respond(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    public static void main(String[] args) throws Exception {
        TaxiServer server = new TaxiServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Taxi server stand-in at " + server.getUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                System.out.println(server.command(line.trim().split("\\s+")));
            } catch (InvocationTargetException e) {
                System.out.println(e.getCause());
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /** Runs the dispatcher method (the synchronized ones) named by the first word with the others as its arguments. */
    private Object command(String[] words) throws Exception {
        for (Method method : TaxiService.class.getDeclaredMethods())
            if (Modifier.isSynchronized(method.getModifiers()) && method.getName().equals(words[0])
                    && method.getParameterCount() == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    args[i] = type == int.class ? Integer.valueOf(words[i + 1]) : type == double.class ? Double.valueOf(words[i + 1]) : words[i + 1];
                }
                Object result = method.invoke(this, args);
                return method.getReturnType() == void.class ? "done" : result;
            }
        return "No such command: " + String.join(" ", words);
    }
}
