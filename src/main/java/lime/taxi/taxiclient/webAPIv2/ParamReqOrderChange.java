package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes to a running order, by name in mapParams: "paramTip" is the tip in the units of
 * PayByCardInfo.tipMode and "paramCardBindingId" the card to pay with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqOrderChange {

    ParamReqAuthRec authrec;
    String refid;
    Map<String, String> mapParams = new HashMap<String, String>();

    public ParamReqOrderChange() {
    }

    public ParamReqOrderChange(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public Map<String, String> getMapParams() {
        return mapParams;
    }

    public void setMapParams(Map<String, String> mapParams) {
        this.mapParams = mapParams;
    }
}
