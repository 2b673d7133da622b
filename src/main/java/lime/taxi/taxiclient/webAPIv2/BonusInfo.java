/*
 * Bonus payment details of an order option, bound by Jackson to the keys bonusPayEnabled,
 * bonusPayInfo, bonusPayErrorMsg and bonusAccInfo. Unknown keys are skipped, and missing strings
 * stay null.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Primitive, so a missing key reads as false.
     */
    boolean bonusPayEnabled;
    String bonusPayInfo;
    String bonusPayErrorMsg;
    String bonusAccInfo;

    public BonusInfo() {
    }

    /**
     * Named get rather than is, yet Jackson still maps it to the key "bonusPayEnabled".
     */
    public boolean getBonusPayEnabled() {
        return bonusPayEnabled;
    }

    public void setBonusPayEnabled(boolean bonusPayEnabled) {
        this.bonusPayEnabled = bonusPayEnabled;
    }

    public String getBonusPayInfo() {
        return bonusPayInfo;
    }

    public void setBonusPayInfo(String bonusPayInfo) {
        this.bonusPayInfo = bonusPayInfo;
    }

    public String getBonusPayErrorMsg() {
        return bonusPayErrorMsg;
    }

    public void setBonusPayErrorMsg(String bonusPayErrorMsg) {
        this.bonusPayErrorMsg = bonusPayErrorMsg;
    }

    public String getBonusAccInfo() {
        return bonusAccInfo;
    }

    public void setBonusAccInfo(String bonusAccInfo) {
        this.bonusAccInfo = bonusAccInfo;
    }
}
