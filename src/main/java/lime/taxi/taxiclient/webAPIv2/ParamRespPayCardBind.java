package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to a card payment. success is the bank's code: 0 means paid, any other value rejected,
 * with errorMessage telling why when the bank gave a reason.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespPayCardBind {
    public int success;
    public String errorMessage;
}
