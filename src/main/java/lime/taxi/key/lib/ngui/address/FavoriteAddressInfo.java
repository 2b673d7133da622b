package lime.taxi.key.lib.ngui.address;

/**
 * A row that can be marked as a favorite or as taken from the history.
 */
public interface FavoriteAddressInfo extends AddressBar {

    boolean isFavorite();

    boolean isHistory();
}
