package lime.taxi.key.lib.dao;

/**
 * Thrown by the API client when the server does not accept the client's protocol version.
 */
public class WrongAPIProtocolVersionException extends RuntimeException {

    public WrongAPIProtocolVersionException(String message) {
        super(message);
    }
}
