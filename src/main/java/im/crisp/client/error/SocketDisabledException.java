/*
 * Base of the SDK error types; it extends Throwable directly, so it is a checked exception, and
 * each subclass overrides the localized message with its own tag.
 */
package im.crisp.client.error;

/**
 * Base error of the SDK
 */
public class SocketDisabledException extends Throwable {

    public static final String SOCKET_DISABLED = "Socket disabled";
    public static final String NO_SESSION = "no_session";
    
    public SocketDisabledException(String message) {
        super(message);
    }

    public SocketDisabledException(String message, Throwable cause) {
        super(message, cause);
    }

    public SocketDisabledException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getLocalizedMessage() {
        // For SOCKET_DISABLED this gives "(Generic Error) Socket disabled".
        return "(Generic Error) " + getMessage();
    }
}
