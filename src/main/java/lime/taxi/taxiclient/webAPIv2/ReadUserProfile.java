/*
 * User profile as the server returns it, read by Jackson through its bean accessors. The boolean
 * accessor isNeedEmailConfirm still maps to the property needEmailConfirm, which reads false when
 * absent; userName and email stay null when absent.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReadUserProfile implements Serializable {

    private static final long serialVersionUID = 1L;
    String userName;
    String email;
    boolean needEmailConfirm;

    public ReadUserProfile() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isNeedEmailConfirm() {
        return needEmailConfirm;
    }

    public void setNeedEmailConfirm(boolean needEmailConfirm) {
        this.needEmailConfirm = needEmailConfirm;
    }
}
