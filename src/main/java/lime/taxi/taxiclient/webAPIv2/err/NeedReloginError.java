package lime.taxi.taxiclient.webAPIv2.err;

/**
 * The server no longer accepts the client's credentials; the client has to sign in again.
 */
public class NeedReloginError extends RuntimeException {

    public NeedReloginError(String message) {
        super(message);
    }
}
