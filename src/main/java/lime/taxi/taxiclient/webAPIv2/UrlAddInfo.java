/*
 * Named link read from the server as a name and a url string. Both are null when the JSON omits
 * them, and unknown properties are skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UrlAddInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    String name;
    String url;

    public UrlAddInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
