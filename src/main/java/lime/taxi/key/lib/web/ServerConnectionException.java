package lime.taxi.key.lib.web;

/**
 * The server could not be reached or the connection broke before its answer was read.
 */
public class ServerConnectionException extends RuntimeException {

    public ServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
