/*
 * Exception for an empty server response, built on SocketDisabledException; its constructors only
 * forward to the base class.
 */
package im.crisp.client.error;

/**
 * Parser error
 */
public final class EmptyResponseException extends SocketDisabledException {

    public static final String EMPTY_RESPONSE = "Empty response";

    public EmptyResponseException(String message) {
        super(message);
    }

    public EmptyResponseException(String message, Throwable cause) {
        super(message, cause);
    }

    public EmptyResponseException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getLocalizedMessage() {
        // Prefixes getMessage, so EMPTY_RESPONSE reads as "(Parser Error) Empty response".
        return "(Parser Error) " + getMessage();
    }
}
