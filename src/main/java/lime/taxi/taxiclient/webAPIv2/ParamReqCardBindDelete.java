/*
 * Request for deleteBindCard: the caller's authrec plus the binding text that names the card to
 * remove.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored when the object is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqCardBindDelete {

    ParamReqAuthRec authrec;
    String binding;

    public ParamReqCardBindDelete() {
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
}
