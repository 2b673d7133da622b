/*
 * Produces detail suggestions for an address when run. A ServerAddress that has detail, or any
 * ServerAddress when buildingOnly is set, is sent to OrderController's getSuggestAddressesDetail,
 * and the reply becomes items. Every other address, and an empty reply, gets seven fixed plain
 * entries instead. results is only appended to and never cleared, so a second run() adds to the
 * same list.
 */
package lime.taxi.key.lib.service.task;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.PlaceAddress;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.model.AddressInfoItem;
import lime.taxi.key.lib.ngui.address.model.AddressItem;
import lime.taxi.key.lib.ngui.address.model.SimpleAddress;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdrDetail;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

public class AddressSuggestTask implements Runnable {

    public List<AddressItem> results = new ArrayList<AddressItem>();

    private final Address address;
    private boolean buildingOnly;

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public AddressSuggestTask(Address address, Boolean buildingOnly) {
        this.address = address;
        this.buildingOnly = buildingOnly;
    }

    public void run() {
        if (address instanceof ServerAddress) {
            ServerAddress sAddress = (ServerAddress) address;
            // A server address without detail, when buildingOnly is off, gets only the defaults
            // and no server request.
            if (!sAddress.getAddressInfo().getHasDetail() && !buildingOnly) {
                addDefaultEntries();
                return;
            } else {
                ParamReqSuggestAdrDetail req = new ParamReqSuggestAdrDetail();
                req.setAuthrec(OrderController.getInstance().getSettings().getAuthRec());
                // The building id is queried only for a PlaceAddress with a nonzero building id
                // and buildingOnly set. For example, buildingOnly with building id 0 sends the
                // address's own type and idx instead.
                if (sAddress instanceof PlaceAddress && sAddress.getAddressInfo().getBuildingId() != 0 && buildingOnly) {
                    req.setType("building");
                    req.setIdx(sAddress.getAddressInfo().getBuildingId());
                } else {
                    req.setType(sAddress.getAddressInfo().getType());
                    req.setIdx(sAddress.getAddressInfo().getIdx());
                }

                List<RespAddressInfo> addresses = OrderController.getInstance().getSuggestAddressesDetail(req);
                results.addAll(toItems(addresses));

                // An empty server reply falls back to the default entries.
                if (results.isEmpty()) {
                    addDefaultEntries();
                }
            }
        } else {
            addDefaultEntries();
        }
    }


    /**
     * Types detailbuilding and detailplace keep only their first line, as a SimpleAddress. Every
     * other type keeps the whole RespAddressInfo in an AddressInfoItem.
     */
    private List<AddressItem> toItems(List<RespAddressInfo> addresses) {
        List<AddressItem> result = new ArrayList<AddressItem>();
        for (RespAddressInfo addressInfo : addresses) {
            if (addressInfo.getType().equals("detailbuilding") || addressInfo.getType().equals("detailplace")) {
                result.add(new SimpleAddress(addressInfo.getFirstLine()));
            } else {
                result.add(new AddressInfoItem(addressInfo, null));
            }
        }
        return result;
    }

    /**
     * Appends seven fixed entries after whatever results already holds.
     */
    private void addDefaultEntries() {
		results.add(new SimpleAddress("подъезд 1"));
        results.add(new SimpleAddress("подъезд 2"));
        results.add(new SimpleAddress("подъезд 3"));
        results.add(new SimpleAddress("подъезд 4"));
        results.add(new SimpleAddress("подъезд 5"));
        results.add(new SimpleAddress("к шлагбауму"));
        results.add(new SimpleAddress("частный дом"));
	}

}
