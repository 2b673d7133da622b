package lime.taxi.taxiclient.webAPIv2;

/**
 * A server address: only its idx and the user's comment are sent, the type tells the table.
 */
public abstract class SerializedLimeAddress extends SerializedAddress {

    private static final long serialVersionUID = 1L;
    int idx;
    String comment;

    public SerializedLimeAddress() {
    }

    public SerializedLimeAddress(int idx, String comment) {
        this.idx = idx;
        this.comment = comment;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        return getType() + "{idx=" + idx + ", comment='" + comment + "'}";
    }
}
