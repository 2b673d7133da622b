/*
 * Jackson fills it from the keys idx, name, bound_latsw, bound_lonsw, bound_latne and bound_lonne,
 * which follow the getter names; unknown keys are skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A district the service works in; the bounds are the south-west and north-east corners of its box.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistrictInfo implements Serializable {

    /**
     * Changing this value makes instances serialized before it unreadable.
     */
    private static final long serialVersionUID = 1L;
    int idx;
    String name;
    /**
     * All four bounds are primitive, so a district sent without bounds gets a box of 0 by 0 at
     * latitude and longitude 0 rather than null.
     */
    double bound_latsw;
    double bound_lonsw;
    double bound_latne;
    double bound_lonne;

    /**
     * Jackson needs this constructor: it builds the object empty and then calls the setters.
     */
    public DistrictInfo() {
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getBound_latsw() {
        return bound_latsw;
    }

    public void setBound_latsw(double bound_latsw) {
        this.bound_latsw = bound_latsw;
    }

    public double getBound_lonsw() {
        return bound_lonsw;
    }

    public void setBound_lonsw(double bound_lonsw) {
        this.bound_lonsw = bound_lonsw;
    }

    public double getBound_latne() {
        return bound_latne;
    }

    public void setBound_latne(double bound_latne) {
        this.bound_latne = bound_latne;
    }

    public double getBound_lonne() {
        return bound_lonne;
    }

    public void setBound_lonne(double bound_lonne) {
        this.bound_lonne = bound_lonne;
    }
}
