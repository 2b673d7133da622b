/*
 * The answer of getNearestAdr, getSuggestAdr and getSuggestAdrDetail: a list of RespAddressInfo in
 * adrlist.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespAddressList implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Has no initial value, so it is null, not empty, when the answer has no adrlist.
     */
    List<RespAddressInfo> adrlist;

    public ParamRespAddressList() {
    }

    public List<RespAddressInfo> getAdrlist() {
        return adrlist;
    }

    public void setAdrlist(List<RespAddressInfo> adrlist) {
        this.adrlist = adrlist;
    }
}
