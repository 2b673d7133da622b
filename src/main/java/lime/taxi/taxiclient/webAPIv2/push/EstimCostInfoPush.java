package lime.taxi.taxiclient.webAPIv2.push;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The cost estimate as a push message carries it: only the option and tariff names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EstimCostInfoPush implements Serializable {

    private static final long serialVersionUID = 1L;
    String optionname;
    String tariffname;

    public EstimCostInfoPush() {
    }

    public String getOptionname() {
        return optionname;
    }

    public void setOptionname(String optionname) {
        this.optionname = optionname;
    }

    public String getTariffname() {
        return tariffname;
    }

    public void setTariffname(String tariffname) {
        this.tariffname = tariffname;
    }
}
