/*
 * The answer of getDistricts, which can throw WrongAPIProtocolVersionException: the districts as
 * DistrictInfo entries in districtList.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespDistricts implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Has no initial value, so it is null, not empty, when the answer has no districtList.
     */
    List<DistrictInfo> districtList;

    public ParamRespDistricts() {
    }

    public List<DistrictInfo> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictInfo> districtList) {
        this.districtList = districtList;
    }
}
