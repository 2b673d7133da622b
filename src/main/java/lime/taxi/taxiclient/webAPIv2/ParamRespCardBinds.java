/*
 * The answer of getCardBinds: the card bindings as CardBindInfo entries in cardBindList.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespCardBinds implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Has no initial value, so it reads as null, not empty, when the answer leaves it out.
     */
    List<CardBindInfo> cardBindList;

    public ParamRespCardBinds() {
    }

    public List<CardBindInfo> getCardBindList() {
        return cardBindList;
    }

    public void setCardBindList(List<CardBindInfo> cardBindList) {
        this.cardBindList = cardBindList;
    }
}
