/*
 * Immutable display data for a list row or the address bar, read through the AddressBar and
 * FavoriteAddressInfo getters. The first constructor builds the plain form with both flags false.
 * The second copies the icon and lines from an existing form and replaces the header, favorite and
 * history flags, leaving the original untouched.
 */
package lime.taxi.key.lib.ngui.address;

/**
 * The shown form of an address. An entry's form takes the address's lines and puts the entry's
 * comment in the header.
 */
public class AddressDisplay implements FavoriteAddressInfo {
    private final Integer iconRes;
    private final String header;
    private final String firstLine;
    private final String secondLine;
    private final String extra;
    private final boolean favorite;
    private final boolean history;

    /**
     * Both flags start false; only the copying constructor below can set them.
     */
    public AddressDisplay(Integer iconRes, String header, String firstLine, String secondLine, String extra) {
        this.iconRes = iconRes;
        this.header = header;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.extra = extra;
        this.favorite = false;
        this.history = false;
    }

    /**
     * The extra text, which is the first line without the user's comment, is copied unchanged even
     * though the header is replaced.
     */
    public AddressDisplay(AddressDisplay display, boolean favorite, boolean history, String header) {
        this.iconRes = display.iconRes;
        this.header = header;
        this.firstLine = display.firstLine;
        this.secondLine = display.secondLine;
        this.extra = display.extra;
        this.favorite = favorite;
        this.history = history;
    }

    @Override
    public Integer getIconRes() {
        return iconRes;
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public String getFirstLine() {
        return firstLine;
    }

    @Override
    public String getSecondLine() {
        return secondLine;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isHistory() {
        return history;
    }
}
