package lime.taxi.key.lib.ngui.address.local;

import android.text.TextUtils;

import lime.taxi.key.lib.ngui.address.AddressDisplay;
import lime.taxi.taxiclient.webAPIv2.Point;

/**
 * An address built from a record of the old local address base, with the user's comment.
 */
public abstract class LocalAddress<T> {
    private final T record;
    private final String comment;

    protected LocalAddress(T record, String comment) {
        this.record = record;
        this.comment = comment;
    }

    public T getRecord() {
        return record;
    }

    public abstract Point getCoords();

    /**
     * The first line ends with ", comment" when there is a comment; the extra text is the first
     * line without it.
     */
    public abstract AddressDisplay getAddressLines();

    protected AddressDisplay lines(String firstLine, String secondLine) {
        String withComment = TextUtils.isEmpty(comment) ? firstLine : firstLine + ", " + comment;
        return new AddressDisplay(null, "", withComment, secondLine, firstLine);
    }
}
