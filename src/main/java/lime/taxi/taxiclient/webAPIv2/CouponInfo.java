package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.Date;

import lime.taxi.key.lib.helpers.DateDeserializer;
import lime.taxi.key.lib.helpers.DateSerializer;

/**
 * A coupon of the client. idx null stands for "no coupon"; dateEnd null for no end date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponInfo implements Serializable, Comparable<CouponInfo> {

    private static final long serialVersionUID = 1L;
    Long idx;
    String name;
    double nominal;
    @JsonSerialize(using = DateSerializer.class)
    @JsonDeserialize(using = DateDeserializer.class)
    Date dateEnd;

    public CouponInfo() {
    }

    public Long getIdx() {
        return idx;
    }

    public void setIdx(Long idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getNominal() {
        return nominal;
    }

    public void setNominal(double nominal) {
        this.nominal = nominal;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    /**
     * The coupon ending first comes first, coupons without an end date last; equal ends put the
     * larger nominal first.
     */
    @Override
    public int compareTo(CouponInfo other) {
        if (dateEnd != null && other.dateEnd != null && !dateEnd.equals(other.dateEnd))
            return dateEnd.compareTo(other.dateEnd);
        if (dateEnd != null && other.dateEnd == null)
            return -1;
        if (dateEnd == null && other.dateEnd != null)
            return 1;
        return Double.compare(other.nominal, nominal);
    }
}
