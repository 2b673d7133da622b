/*
 * The answer of createOrder. It only wraps a ParamRespCheckOrder, so a placed order reports
 * errors, cost estimates and the offered contract in the same shape as a check does.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespCreateOrder implements Serializable {

    private static final long serialVersionUID = 1L;
    ParamRespCheckOrder respCheckOrder;

    public ParamRespCreateOrder() {
    }

    public ParamRespCheckOrder getRespCheckOrder() {
        return respCheckOrder;
    }

    public void setRespCheckOrder(ParamRespCheckOrder respCheckOrder) {
        this.respCheckOrder = respCheckOrder;
    }
}
