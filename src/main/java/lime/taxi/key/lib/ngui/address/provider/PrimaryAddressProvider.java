/*
 * Address provider backed by YandexGeocoder. Nearby search is plain reverse geocoding of the
 * point, and it does not use range or limit. Screens lead to SuggestAddressFragment or the custom
 * comment fragment, and createResolvedScreen sets a new query and then takes the same route as
 * createDefaultScreen.
 */
package lime.taxi.key.lib.ngui.address.provider;

import android.support.v4.app.Fragment;

import java.util.List;

import lime.taxi.key.lib.ngui.SuggestAddressFragment;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.query.AddressBuilder;
import lime.taxi.key.lib.ngui.frmAddressCommentCustom;
import lime.taxi.key.lib.service.YandexGeocoder;

public class PrimaryAddressProvider extends AddressProvider {

    @Override
    public List<Address> searchNearby(double latitude, double longitude, double range, int limit) {
        return YandexGeocoder.Companion.getInstance().reverseGeocode(latitude, longitude);
    }

    @Override
    public Fragment createSearchScreen(String title, String returnTag, boolean detailRequired) {
        clearSelection();
        query = new AddressBuilder(returnTag, title, detailRequired);
        return SuggestAddressFragment.Companion.newInstance();

    }

    @Override
    public Fragment createCommentScreen(String title, String returnTag) {
        clearSelection();
        query = new AddressBuilder(returnTag, title, true);
        return frmAddressCommentCustom.newInstance();
    }

    @Override
    public Fragment createDefaultScreen() {
        // An incomplete CustomAddress goes to the comment screen first. Otherwise an incomplete
        // address with detail required goes to suggestions, and anything else gives null. query
        // must already be set, and the address must be non-null whenever these checks reach
        // isComplete.
        if (address instanceof CustomAddress && !address.isComplete()) {
            return frmAddressCommentCustom.newInstance();
        } else if (query.isDetailRequired() && !address.isComplete()) {
            return SuggestAddressFragment.Companion.newInstance();
        }
        return null;
    }

    @Override
    public Fragment createResolvedScreen(String title, String returnTag, boolean detailRequired) {
        query = new AddressBuilder(returnTag, title, detailRequired);
        return createDefaultScreen();
    }
}
