/*
 * Address entry as the server sends it, carried as flat fields that Jackson reads through the
 * setters, with unknown properties skipped. The type names "city", "place" and "building" match
 * the names SerializedAddress registers for the SerializedLime*Address classes, which send back
 * only an idx and a comment.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An address the server knows. type is "city", "place", "building" or "street", or "detailplace" /
 * "detailbuilding" for detail entries; buildingId 0 means a place without a building.
 * secondLineOrgs names the organisations at the address, shown as its detail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RespAddressInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The value a SerializedLimeAddress carries as its own idx; it reads as 0 when the JSON omits
     * it, since int fields default to zero.
     */
    int idx;
    String type;
    /**
     * coords is null when the JSON has no coordinates, so code calling getCoords().getLat() needs
     * the property present.
     */
    Point coords;
    String firstLine;
    String secondLine;
    String secondLineOrgs;
    String placeName;
    String cityName;
    /**
     * cityId, ulicaId and buildingId read as 0 when absent, so an absent id and a zero id can't be
     * told apart.
     */
    int cityId;
    String ulicaName;
    int ulicaId;
    String houseNumber;
    int buildingId;
    String iconFileName;
    /**
     * The getter is named getHasDetail rather than isHasDetail; Jackson still derives the property
     * hasDetail from it and from setHasDetail, so renaming either accessor changes the JSON name.
     */
    boolean hasDetail;

    public RespAddressInfo() {
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Point getCoords() {
        return coords;
    }

    public void setCoords(Point coords) {
        this.coords = coords;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
    }

    public String getSecondLineOrgs() {
        return secondLineOrgs;
    }

    public void setSecondLineOrgs(String secondLineOrgs) {
        this.secondLineOrgs = secondLineOrgs;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getUlicaName() {
        return ulicaName;
    }

    public void setUlicaName(String ulicaName) {
        this.ulicaName = ulicaName;
    }

    public int getUlicaId() {
        return ulicaId;
    }

    public void setUlicaId(int ulicaId) {
        this.ulicaId = ulicaId;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public boolean getHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }
}
