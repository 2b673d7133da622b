package lime.taxi.key.lib.web;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * The API on several servers: a call that can't reach the current server goes to the next one,
 * which then stays current.
 */
public class MultiServerApiClient extends ApiClient {

    private final String[] urls;
    private volatile int current = 0;

    public MultiServerApiClient(String[] urls) {
        super(urls[0]);
        this.urls = urls;
    }

    @Override
    protected byte[] send(String name, Map<String, String> query, RequestBody body) {
        ServerConnectionException failure = null;
        for (int i = 0; i < urls.length; i++) {
            int server = (current + i) % urls.length;
            try {
                byte[] answer = send(urls[server], name, query, body);
                current = server;
                url = urls[server];
                return answer;
            } catch (ServerConnectionException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
