package lime.taxi.key.lib.web;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client of the app, shared by the API client, the bank calls and the image loader.
 */
public class HttpClientProvider {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null)
            client = new OkHttpClient();
        return client;
    }
}
