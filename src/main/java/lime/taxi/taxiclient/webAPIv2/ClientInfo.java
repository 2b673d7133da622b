/*
 * The client's bonus balance and inviter code, which Jackson reads from the keys bonusSum and
 * refInviterCode. Unknown keys are skipped; a missing bonusSum gives 0 and a missing code gives
 * null.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    double bonusSum;
    String refInviterCode;

    public ClientInfo() {
    }

    public double getBonusSum() {
        return bonusSum;
    }

    public void setBonusSum(double bonusSum) {
        this.bonusSum = bonusSum;
    }

    public String getRefInviterCode() {
        return refInviterCode;
    }

    public void setRefInviterCode(String refInviterCode) {
        this.refInviterCode = refInviterCode;
    }
}
