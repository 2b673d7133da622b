/*
 * Holds the address the user is currently picking, an optional comment and the AddressBuilder
 * query that describes the screen asking for it, while each subclass supplies nearby search and
 * the fragments for each step. Subclass screen methods usually call clearSelection and then set
 * query before returning a fragment, so later decisions read the query of the latest screen.
 * createAddress turns an address from the web API into its in-app type. withComment swaps the
 * current address for a new object of the same type that carries the given comment.
 */
package lime.taxi.key.lib.ngui.address.provider;

import android.support.v4.app.Fragment;

import java.util.List;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.CoordinateAddress;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.GoogleAddress;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.YandexAddress;
import lime.taxi.key.lib.ngui.address.query.AddressBuilder;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedCustomAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedGoogleAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedMapAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedYandexAddress;

public abstract class AddressProvider {
    /**
     * Package-private so subclasses in this package read it directly; it is null after
     * clearSelection until setAddress is called.
     */
    Address address;

    private String comment;

    protected AddressBuilder query;

    abstract public List<Address> searchNearby(double latitude, double longitude, double radius, int limit);

    abstract public Fragment createSearchScreen(String title, String returnTag, boolean detailRequired);

    abstract public Fragment createCommentScreen(String title, String returnTag);

    abstract public Fragment createDefaultScreen();

    abstract public Fragment createResolvedScreen(String title, String returnTag, boolean detailRequired);

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public AddressBuilder getQuery() {
        return query;
    }

    /**
     * Subclasses call this before assigning a new query, so on the very first screen (query still
     * null) the comment is kept and only the address is dropped.
     */
    public void clearSelection() {
        address = null;
        if (query != null) {
            setComment(null);
        }
    }

    /**
     * The class names cross over: SerializedCustomAddress becomes CoordinateAddress and
     * SerializedMapAddress becomes CustomAddress, the same mapping HistoryManager.loadHistory
     * uses. A null or unlisted type fails every instanceof check and throws.
     */
    public Address createAddress(SerializedAddress a) {
        if (a instanceof SerializedYandexAddress) {
            return new YandexAddress((SerializedYandexAddress) a);
        } else if (a instanceof SerializedGoogleAddress) {
            return new GoogleAddress((SerializedGoogleAddress) a);
        } else if (a instanceof SerializedCustomAddress) {
            return new CoordinateAddress((SerializedCustomAddress) a);
        } else if (a instanceof SerializedMapAddress) {
            return new CustomAddress((SerializedMapAddress) a);
        } else {
            throw new IllegalStateException("unknown type address");
        }
    }

    /**
     * Server addresses are rebuilt through the factory from their address info. Yandex and Google
     * addresses copy every field. A CustomAddress keeps its coordinates, accuracy and default-name
     * flag. Anything else, including a null address, throws.
     */
    public void withComment(String comment) {
        if (address instanceof ServerAddress) {
            setAddress(ServerAddress.factory.create(((ServerAddress) address).getAddressInfo(), comment));
        } else {
            if (address instanceof YandexAddress) {
                YandexAddress yaddr = (YandexAddress) address;
                setAddress(new YandexAddress(yaddr.getLatitude(), yaddr.getLongitude(),
                        yaddr.getKind(), yaddr.getCountry(), yaddr.getRegion(), yaddr.getCity(),
                        yaddr.getStreet(), yaddr.getBuilding(), yaddr.getPlace(), comment));
            } else if (address instanceof GoogleAddress) {
                GoogleAddress gaddr = (GoogleAddress) address;
                setAddress(new GoogleAddress(gaddr.getLatitude(), gaddr.getLongitude(),
                        gaddr.getKind(), gaddr.getCountry(), gaddr.getRegion(), gaddr.getCity(),
                        gaddr.getStreet(), gaddr.getBuilding(), gaddr.getPlace(), comment));
            } else if (address instanceof CustomAddress) {
                CustomAddress caddr = (CustomAddress) address;
                setAddress(new CustomAddress(caddr.getLatitude(), caddr.getLongitude(), comment, caddr.getAccuracy(), caddr.getUseDefaultName()));
            }
            else {
                throw new IllegalStateException("unknown type address");
            }
        }
    }
}
