package im.crisp.client.error;

/**
 * Custom error class to handle server errors.
 */
public final class NetworkException extends SocketDisabledException {

    /**
     * Plain string codes passed as messages, kept separate from numeric status messages.
     */
    public static final String INVALID_SESSION = "invalid_session";
    public static final String DECODING_IMAGE = "decoding_image";

    /**
     * Constructor to create a {@link NetworkException} with
     * a status code as message.
     *
     * @param status The status code of the error
     */
    public NetworkException(int status) {
        // The status is stored as decimal text, so 404 becomes message "404". Callers recover it
        // only by parsing getMessage.
        super(String.valueOf(status));
    }

    /**
     * Constructor to create a {@link NetworkException}
     * with a message
     *
     * @param message The message of the error.
     */
    public NetworkException(String message) {
        super(message);
    }

    /**
     * Constructor to create a {@link NetworkException}
     * with a message and cause
     *
     * @param message The message of the error.
     * @param cause   The cause of the error.
     */
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor to create a {@link NetworkException}
     * with a cause
     *
     * @param cause The cause of the error.
     */
    public NetworkException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getLocalizedMessage() {
        // Uses the same "(Server Error)" prefix as InvalidFormatError, so the localized text alone
        // does not tell the two apart.
        return "(Server Error) " + getMessage();
    }
}
