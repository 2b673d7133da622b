/*
 * Request for getAutoImage, naming the auto by autoid and the picture kind by pictureType, beside
 * the caller's authrec.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqAutoImage {

    ParamReqAuthRec authrec;
    /**
     * Integer rather than int, so both ids stay null when not set instead of reading as 0.
     */
    Integer autoid;
    Integer pictureType;

    public ParamReqAutoImage() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public Integer getAutoid() {
        return autoid;
    }

    public void setAutoid(Integer autoid) {
        this.autoid = autoid;
    }

    public Integer getPictureType() {
        return pictureType;
    }

    public void setPictureType(Integer pictureType) {
        this.pictureType = pictureType;
    }
}
