package lime.taxi.key.lib.ngui.address.query;

/**
 * What the address screens were opened for: the back stack tag to return to, the screens' title,
 * and whether the address must be completed with a detail (entrance, comment) before returning.
 */
public class AddressBuilder {
    private final String returnTag;
    private final String frmTitle;
    private final boolean detailRequired;

    public AddressBuilder(String returnTag, String frmTitle, boolean detailRequired) {
        this.returnTag = returnTag;
        this.frmTitle = frmTitle;
        this.detailRequired = detailRequired;
    }

    public String getReturnTag() {
        return returnTag;
    }

    public String getFrmTitle() {
        return frmTitle;
    }

    public boolean isDetailRequired() {
        return detailRequired;
    }
}
