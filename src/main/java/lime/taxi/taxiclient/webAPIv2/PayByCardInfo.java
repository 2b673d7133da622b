package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * tipMode 0 offers no tips, 1 tips in money (hundredths, "250" is 2.50) and any other value tips in
 * percent. tipVariants is a comma list of the offered values in those units.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayByCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    int tipMode;
    String tipVariants;
    String messageBeforeAddCard;

    public PayByCardInfo() {
    }

    public int getTipMode() {
        return tipMode;
    }

    public void setTipMode(int tipMode) {
        this.tipMode = tipMode;
    }

    public String getTipVariants() {
        return tipVariants;
    }

    public void setTipVariants(String tipVariants) {
        this.tipVariants = tipVariants;
    }

    public String getMessageBeforeAddCard() {
        return messageBeforeAddCard;
    }

    public void setMessageBeforeAddCard(String messageBeforeAddCard) {
        this.messageBeforeAddCard = messageBeforeAddCard;
    }
}
