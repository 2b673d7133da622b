package lime.taxi.key.lib.web;

import java.util.Map;

/**
 * The bank's 3-D Secure page: the form params are posted to url.
 */
public class RegisterCard3dsInfo {
    public final String url;
    public final Map<String, String> params;

    public RegisterCard3dsInfo(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }
}
