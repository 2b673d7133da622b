/*
 * Request for getSuggestAdr, which answers with a ParamRespAddressList: a template text, the
 * filters filterulicaid and filtercityid, and a limit, with authrec.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqSuggestAdr {

    ParamReqAuthRec authrec;
    String template;
    /**
     * Both filters and the limit are primitive ints, so any of them left unset is sent as 0, not
     * null.
     */
    int filterulicaid;
    int filtercityid;
    int limit;

    /**
     * Callers fill the object only through setters.
     */
    public ParamReqSuggestAdr() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getFilterulicaid() {
        return filterulicaid;
    }

    public void setFilterulicaid(int filterulicaid) {
        this.filterulicaid = filterulicaid;
    }

    public int getFiltercityid() {
        return filtercityid;
    }

    public void setFiltercityid(int filtercityid) {
        this.filtercityid = filtercityid;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
