/*
 * getCheckOrder returns this directly, and createOrder returns it nested in ParamRespCreateOrder,
 * so one class carries both answers. Beside the error list it holds cost estimates, the nearest
 * autos, the offered contract's id, name, comment and block flag, and ispredvar. It is
 * Serializable, and Jackson fills it through its setters.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of checking an order. An empty error list means the order can be placed. predlagdogovorid
 * is the contract offered for payment, null when none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespCheckOrder implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty ArrayList, so an answer that leaves the list out reads as having no
     * errors. An explicit null in the JSON replaces the list with null.
     */
    List<ResponseErrorInfo> responseErrorInfoList = new ArrayList<ResponseErrorInfo>();
    /**
     * estimCostList and nearestAutos have no initial value and are null when absent.
     */
    List<EstimCostInfo> estimCostList;
    List<AutoInfo> nearestAutos;
    Integer predlagdogovorid;
    String predlagdogovorname;
    String predlagdogovorcomment;
    /**
     * Both flags are primitives and read as false when absent.
     */
    boolean predlagdogovorblock;
    boolean ispredvar;

    public ParamRespCheckOrder() {
    }

    public List<ResponseErrorInfo> getResponseErrorInfoList() {
        return responseErrorInfoList;
    }

    public void setResponseErrorInfoList(List<ResponseErrorInfo> responseErrorInfoList) {
        this.responseErrorInfoList = responseErrorInfoList;
    }

    public List<EstimCostInfo> getEstimCostList() {
        return estimCostList;
    }

    public void setEstimCostList(List<EstimCostInfo> estimCostList) {
        this.estimCostList = estimCostList;
    }

    public List<AutoInfo> getNearestAutos() {
        return nearestAutos;
    }

    public void setNearestAutos(List<AutoInfo> nearestAutos) {
        this.nearestAutos = nearestAutos;
    }

    public Integer getPredlagdogovorid() {
        return predlagdogovorid;
    }

    public void setPredlagdogovorid(Integer predlagdogovorid) {
        this.predlagdogovorid = predlagdogovorid;
    }

    public String getPredlagdogovorname() {
        return predlagdogovorname;
    }

    public void setPredlagdogovorname(String predlagdogovorname) {
        this.predlagdogovorname = predlagdogovorname;
    }

    public String getPredlagdogovorcomment() {
        return predlagdogovorcomment;
    }

    public void setPredlagdogovorcomment(String predlagdogovorcomment) {
        this.predlagdogovorcomment = predlagdogovorcomment;
    }

    public boolean getPredlagdogovorblock() {
        return predlagdogovorblock;
    }

    public void setPredlagdogovorblock(boolean predlagdogovorblock) {
        this.predlagdogovorblock = predlagdogovorblock;
    }

    /**
     * The boolean accessors here use get, not is; Jackson still maps them to ispredvar and
     * predlagdogovorblock.
     */
    public boolean getIspredvar() {
        return ispredvar;
    }

    public void setIspredvar(boolean ispredvar) {
        this.ispredvar = ispredvar;
    }
}
