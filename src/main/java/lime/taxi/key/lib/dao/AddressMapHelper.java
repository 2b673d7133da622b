/*
 * Keeps the route addresses of a form as numbered slots, keyed by single-character labels taken in
 * order from a string resource, so slot i uses the i-th character. Slot 1 is the departure point
 * and the later slots are destinations. Each slot holds a committed address and an edit copy. When
 * slots are added, removed or packed, the keys are rebuilt so the labels stay contiguous from the
 * first character, and then recalcAllFlags refreshes each slot's first, last and no-delete flags.
 */
package lime.taxi.key.lib.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;

public class AddressMapHelper {
    public static final String IDENT = "ident";

    /**
     * A HashMap has no order, so every walk over the slots goes by label index rather than by map
     * iteration.
     */
    private Map<String, AddressForMainForm> addressMap = new HashMap<>();

    /**
     * The length of this resource string is the maximum number of slots.
     */
    private String idents = ClientApplication.getInstance().getResources().getString(R.string.adr_title_idents);

    /**
     * A null list gives two empty slots, a departure and one destination. Otherwise each address
     * gets its own slot up to the label count, so extra addresses are dropped and an empty list
     * leaves the map empty.
     */
    public AddressMapHelper(List<Address> addr) {
        addressMap.clear();
        if (addr == null) {
            addressMap.put(getNthIdent(1), new AddressForMainForm(Address.EMPTY,Address.EMPTY));
            addressMap.put(getNthIdent(2), new AddressForMainForm(Address.EMPTY,Address.EMPTY));
        } else {
            for (int i=1; i<=idents.length() && i<=addr.size(); i++) {
                Address adr = addr.get(i - 1);
                addAddress().setAddress(adr);
            }
        }
        recalcAllFlags();
    }

    public AddressMapHelper() {
        this(null);
    }

    // Each character of the idents string labels one address slot (1-based).
    public String getNthIdent(int i) {
        // i must lie in 1..idents.length(), otherwise substring throws
        // StringIndexOutOfBoundsException.
        return idents.substring(i - 1, i);
    }

    public void recalcAllFlags() {
        for (int i=1; i<=idents.length(); i++) {
            String ident = getNthIdent(i);
            AddressForMainForm slot = addressMap.get(ident);
            if (slot != null) {
                // The current map size is treated as the last slot number. For example, with three
                // slots, slot 3 is marked last and slot 1 cannot be deleted.
                slot.recalcFlags(i, addressMap.size());
            }
        }
    }

    public AddressForMainForm getAddressByIdent(String ident) {
        return addressMap.get(ident);
    }

    public void setAddressFromCheckFailed(boolean checkFailed) {
        AddressForMainForm slot = addressMap.get(getNthIdent(1));
        if (slot != null) {
            slot.checkFailed = checkFailed;
        }
    }

    /**
     * Only destination slots are checked. Each one still holding Address.EMPTY is flagged, and the
     * method returns true if any destination is empty. Every slot's flag is updated even after the
     * first failure is found.
     */
    public boolean checkAddressToAndSetCheckFailed() {
        boolean retval = false;
        for (int i=2; i<=idents.length(); i++) {
            String ident = getNthIdent(i);
            AddressForMainForm addresses = addressMap.get(ident);
            if (addresses != null) {
                // This compares identity with the shared Address.EMPTY instance, not equals.
                if (addresses.address==Address.EMPTY) {
                    addresses.checkFailed = true;
                } else {
                    addresses.checkFailed=false;
                }
                if (!retval) {
                    retval = addresses.checkFailed;
                }
            }
        }
        return retval;
    }

    public void setAddressByIdent(Address address, String ident) {
        AddressForMainForm slot = addressMap.get(ident);
        if (slot != null) {
            slot.checkFailed = false;
            slot.address = address;
            // The edit copy is reseeded from the new address, so earlier pending edits are
            // discarded.
            slot.addressEdit = slot.address.copy();
        }
    }

    public void setAddressEditByIdent(Address addressEdit, String ident) {
        AddressForMainForm slot = addressMap.get(ident);
        if (slot != null) {
            slot.addressEdit = addressEdit;
        }
    }

    public Address getAddressEditByIdent(String ident) {
        AddressForMainForm slot = addressMap.get(ident);
        if (slot != null) {
            return slot.addressEdit;
        }
        // An unknown label gives Address.EMPTY instead of null.
        return Address.EMPTY;
    }

    public AddressForMainForm addAddress() {
        // The next label is found from the map size, which is correct only while the keys are
        // contiguous from the first label. The method returns null once every label is in use.
        int i=addressMap.size()+1;
        if (i<=idents.length()) {
            AddressForMainForm slot = new AddressForMainForm(Address.EMPTY, Address.EMPTY);
            addressMap.put(getNthIdent(i), slot);
            recalcAllFlags();
            return slot;
        }
        return null;
    }

    public void deleteAddress(String ident) {
        addressMap.remove(ident);
        reorderAddressMap();
    }

    /**
     * Keeps slot 1 and packs the destinations that are not empty into consecutive labels. For
     * example, with slots 1, 2 (EMPTY) and 3 (set), the loop skips slot 2 and stores slot 3 under
     * label 2, leaving two slots.
     */
    public void shrinkAddressMap() {
        String newIdent;
        HashMap newMap = new HashMap<>();
        newMap.put(getNthIdent(1), addressMap.get(getNthIdent(1)));
        for (int i=2, j=2; i<=addressMap.size(); i++) {
            String oldIdent = getNthIdent(i);
            newIdent = getNthIdent(j);
            AddressForMainForm slot = addressMap.get(oldIdent);
            if (slot != null && slot.address != Address.EMPTY) {
                newMap.put(newIdent, slot);
                j++;
            }
        }
        // If every destination was empty, one empty destination is added so that a
        // departure/destination pair always remains.
        if (newMap.size()==1) {
            newMap.put(getNthIdent(2), new AddressForMainForm(Address.EMPTY, Address.EMPTY));
        }
        addressMap = newMap;
        recalcAllFlags();
    }

    /**
     * Renumbers the surviving slots in label order to close gaps. For example, after label 2 is
     * deleted from three slots, slot 3 moves to label 2.
     */
    protected void reorderAddressMap() {
        String newIdent;
        HashMap newMap = new HashMap<>();
        for (int i=1, j=1; i<=idents.length(); i++) {
            String oldIdent = getNthIdent(i);
            newIdent = getNthIdent(j);
            AddressForMainForm slot = addressMap.get(oldIdent);
            if (slot != null) {
                newMap.put(newIdent, slot);
                j++;
            }
        }
        addressMap = newMap;
        recalcAllFlags();
    }

    public Address getAddressFrom() {
        String ident = getNthIdent(1);
        // Requires slot 1 to exist.
        return addressMap.get(ident).address;
    }

    public void setAddressFrom(Address addressEdit) {
        setAddressByIdent(addressEdit, getNthIdent(1));
    }

    /**
     * Returns the first destination slot with an address set. If there is none, it returns a new
     * empty holder that is not stored in the map.
     */
    private AddressForMainForm getAddressFirstToWithEdit() {
        for (int i=2; i<=idents.length(); i++) {
            String ident = getNthIdent(i);
            AddressForMainForm addresses = addressMap.get(ident);
            if (addresses != null)
                if (addresses.address!=Address.EMPTY)
                    return addresses;
        }
        return new AddressForMainForm(Address.EMPTY, Address.EMPTY);
    }

    public Address getAddressFirstTo() {
        return getAddressFirstToWithEdit().address;
    }

    /**
     * Slots are listed in label order, and empty addresses are included.
     */
    public List<SerializedAddress> getAddressListSerializable() {
        List<SerializedAddress> returnList = new ArrayList<SerializedAddress>();
        for (int i=1; i<=idents.length(); i++) {
            String ident = getNthIdent(i);
            AddressForMainForm addresses = addressMap.get(ident);
            if (addresses!=null)
                returnList.add(addresses.address.toSerializedAddress());
        }
        return returnList;
    }

    public List<Address> getAddressList() {
        List<Address> returnList = new ArrayList<Address>();
        for (int i=1; i<=idents.length(); i++) {
            String ident = getNthIdent(i);
            AddressForMainForm addresses = addressMap.get(ident);
            if (addresses!=null)
                returnList.add(addresses.address);
        }
        return returnList;
    }

    public Map<String,AddressForMainForm> getAddressMap() {
        // The live map is returned, but reorder and shrink replace it, so a reference kept by a
        // caller no longer reflects the helper after those calls.
        return addressMap;
    }

    /**
     * Per-slot state. Its fields are package-private, so the helper reads and writes them
     * directly.
     */
    public static class AddressForMainForm {
        Address address;
        Address addressEdit;
        boolean checkFailed = false;
        boolean noDelete = true;
        boolean isFirst=false;
        boolean isLast=false;

        public AddressForMainForm(Address address, Address addressEdit) {
            this.address = address;
            this.addressEdit = addressEdit;
        }

        /**
         * For example, (1,1) sets first, last and no-delete. (2,3) clears all three. (2,2) sets
         * last and leaves the slot deletable.
         */
        public void recalcFlags(int slotNumber, int size) {
            isFirst = (slotNumber==1);
            isLast = slotNumber==size;
            noDelete = isFirst || size<2;
        }

        public String getFirstLine(Context context) {
            if (address==Address.EMPTY) {
                // An unset address shows the placeholder text from the resources.
                return context.getString(R.string.address_not_specified);
            }
            return address.toAddressDisplay().getFirstLine();
        }

        public String getSecondLine(Context context, boolean withApartment) {
            return address.toAddressDisplay().getSecondLine();
        }

        public Address getAddress() {
            return address;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        public Address getAddressEdit() {
            return addressEdit;
        }

        public void setAddressEdit(Address addressEdit) {
            this.addressEdit = addressEdit;
        }

        public boolean isCheckFailed() {
            return checkFailed;
        }

        public void setCheckFailed(boolean checkFailed) {
            this.checkFailed = checkFailed;
        }

        public boolean isNoDelete() {
            return noDelete;
        }

        public void setNoDelete(boolean noDelete) {
            this.noDelete = noDelete;
        }

        public boolean isFirst() {
            return isFirst;
        }

        public void setFirst(boolean first) {
            isFirst = first;
        }

        public boolean isLast() {
            return isLast;
        }

        public void setLast(boolean last) {
            isLast = last;
        }
    }
}
