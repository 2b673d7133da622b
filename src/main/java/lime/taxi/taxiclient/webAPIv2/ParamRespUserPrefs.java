/*
 * Reply to a preferences read that wraps one ReadUserProfile, where the user's name, email and
 * confirmation flag live. userProfile stays null if the JSON lacks it.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespUserPrefs implements Serializable {

    private static final long serialVersionUID = 1L;
    ReadUserProfile userProfile;

    public ParamRespUserPrefs() {
    }

    public ReadUserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(ReadUserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
