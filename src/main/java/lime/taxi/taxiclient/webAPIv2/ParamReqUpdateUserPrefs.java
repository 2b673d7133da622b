/*
 * Request for updateUserPreferences: authrec and a map from preference names to text values.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqUpdateUserPrefs {

    ParamReqAuthRec authrec;
    /**
     * Starts as an empty HashMap, so callers can put entries into getUserPreferencesMap straight
     * away. setUserPreferencesMap replaces the map itself and can set it to null.
     */
    Map<String, String> userPreferencesMap = new HashMap<String, String>();

    public ParamReqUpdateUserPrefs() {
    }

    public ParamReqUpdateUserPrefs(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public Map<String, String> getUserPreferencesMap() {
        return userPreferencesMap;
    }

    public void setUserPreferencesMap(Map<String, String> userPreferencesMap) {
        this.userPreferencesMap = userPreferencesMap;
    }
}
