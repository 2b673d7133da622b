/*
 * One finished trip in the history reply: its refid, end time, cost and bonus sums, the tracked
 * route as Points, and the ShortAddressInfo stops. Jackson reads it through the setters, handles
 * endtime through the project's own date serializer pair, and leaves out the derived
 * getCostWithoutBonus.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lime.taxi.key.lib.helpers.DateDeserializer;
import lime.taxi.key.lib.helpers.DateSerializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TripInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    String refid;
    /**
     * Writing and reading both go through DateSerializer and DateDeserializer, so changing one of
     * them alone can stop written trips from reading back.
     */
    @JsonSerialize(using = DateSerializer.class)
    @JsonDeserialize(using = DateDeserializer.class)
    Date endtime;
    double cost;
    double bonusPaySum;
    double bonusAccSum;
    List<Point> coords;
    /**
     * Starts as an empty list, so a TripInfo built in code has no null addresses. A JSON null or
     * setAddressList(null) still replaces it with null.
     */
    List<ShortAddressInfo> addressList = new ArrayList<ShortAddressInfo>();

    public TripInfo() {
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    /**
     * The part of the cost not paid with bonuses, the amount left to pay by card or cash.
     */
    @JsonIgnore
    public double getCostWithoutBonus() {
        // For example, cost 300 and bonusPaySum 120 give 180. Nothing clamps the result, so a
        // bonusPaySum above cost gives a negative amount, and bonusAccSum plays no part.
        return cost - bonusPaySum;
    }

    public double getBonusPaySum() {
        return bonusPaySum;
    }

    public void setBonusPaySum(double bonusPaySum) {
        this.bonusPaySum = bonusPaySum;
    }

    public double getBonusAccSum() {
        return bonusAccSum;
    }

    public void setBonusAccSum(double bonusAccSum) {
        this.bonusAccSum = bonusAccSum;
    }

    public List<Point> getCoords() {
        return coords;
    }

    public void setCoords(List<Point> coords) {
        this.coords = coords;
    }

    public List<ShortAddressInfo> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<ShortAddressInfo> addressList) {
        this.addressList = addressList;
    }
}
