package lime.taxi.key.lib.ngui.address;

/**
 * What a list row or the address bar shows: an optional header, two lines, an icon and an extra
 * text (the first line without the user's comment).
 */
public interface AddressBar {

    default String getHeader() {
        return null;
    }

    String getFirstLine();

    String getSecondLine();

    Integer getIconRes();

    String getExtra();
}
