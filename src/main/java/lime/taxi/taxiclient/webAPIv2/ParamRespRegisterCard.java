package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Answer to a card registration. url is the bank page that binds the card. ext holds the
 * parameters for entering the card in the app instead ("path" and "morder"); it is empty or null
 * when the bank page has to be used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespRegisterCard {
    public ParamRespSucces result;
    public String url;
    public Map<String, String> ext;
}
