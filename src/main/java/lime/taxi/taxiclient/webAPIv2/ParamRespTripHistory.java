/*
 * Reply that holds a user's finished trips as TripInfo objects. Jackson fills tripList through the
 * setter and skips unknown properties; tripList stays null when the JSON omits it.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespTripHistory implements Serializable {

    private static final long serialVersionUID = 1L;
    List<TripInfo> tripList;

    public ParamRespTripHistory() {
    }

    public List<TripInfo> getTripList() {
        return tripList;
    }

    public void setTripList(List<TripInfo> tripList) {
        this.tripList = tripList;
    }
}
