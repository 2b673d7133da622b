package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * An order feature the client can switch on, such as a child seat. cost is its extra price;
 * value is the client's choice, null when not chosen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    int idx;
    String name;
    String comment;
    BigDecimal cost;
    Boolean value;

    public FeatureInfo() {
    }

    /**
     * Copies of the items, so changing a copy's value leaves the originals as they are. A null
     * list gives an empty one.
     */
    public static List<FeatureInfo> createCopy(List<FeatureInfo> features) {
        List<FeatureInfo> copy = new ArrayList<FeatureInfo>();
        if (features != null) {
            for (FeatureInfo f : features) {
                FeatureInfo c = new FeatureInfo();
                c.idx = f.idx;
                c.name = f.name;
                c.comment = f.comment;
                c.cost = f.cost;
                c.value = f.value;
                copy.add(c);
            }
        }
        return copy;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public Boolean getValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }
}
