/*
 * Immutable list entry that pairs a non-null Address with an optional comment and editable and
 * selectable flags, and converts itself to an AddressDisplay for rendering.
 */
package lime.taxi.key.lib.ngui.address;

public class AddressEntry {
    private final Address address;
    private final String comment;
    private final boolean editable;
    private final boolean selectable;

    /**
     * @param address Lime address object, not null
     * @param comment user defined comment for address, may be null
     * @param editable editable flag
     */
    public AddressEntry(Address address, String comment, boolean editable, boolean selectable) {
        // checkAddress throws IllegalArgumentException on null. The shorter constructors also
        // check before delegating, default selectable to true, and the one-argument form also uses
        // a null comment with editable false.
        this.address = checkAddress(address);
        this.comment = comment;
        this.editable = editable;
        this.selectable = selectable;
    }

    public AddressEntry(Address address) {
        this(checkAddress(address), null, false, true);
    }

    public AddressEntry(Address address, String comment, boolean editable) {
        this(checkAddress(address), comment, editable, true);
    }

    private static Address checkAddress(Address address) {
        if (address == null) {
            throw new IllegalArgumentException("Address can't be null");
        }
        return address;
    }

    public Address getAddress() {
        return address;
    }

    public String getComment() {
        return comment;
    }

    public boolean isEditable() {
        return editable;
    }

    public AddressDisplay toDisplay() {
        // The entry's own comment is passed beside the address's display data, separately from any
        // comment the address itself holds.
        return new AddressDisplay(address.toAddressDisplay(), editable, selectable, comment);
    }
}
