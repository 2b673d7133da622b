/*
 * Error description with a code, a title and a message text. Jackson reads it from a server reply,
 * or the three-argument constructor builds one directly. Each field is null when the JSON omits
 * it, and unknown properties are ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseErrorInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    String code;
    String title;
    String message;

    public ResponseErrorInfo() {
    }

    public ResponseErrorInfo(String code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
