/*
 * Request shared by payBindCard and payByCash: authrec, the card binding, the order reference
 * refid and a tip.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqCardBindPay {

    ParamReqAuthRec authrec;
    String binding;
    String refid;
    /**
     * A primitive int, so an unset tip is sent as 0, while an unset binding or refid is sent as
     * null.
     */
    int tip;

    public ParamReqCardBindPay() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }
}
