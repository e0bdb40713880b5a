package im.crisp.client.error;

/**
 * Server error for data in an invalid format.
 */
public final class InvalidFormatError extends SocketDisabledException {

    /**
     * A "field:reason" code passed as the message, distinct from numeric status messages.
     */
    public static final String INVALID_EMAIL_FORMAT = "email:invalid_format";

    /**
     * Creates an instance of {@link InvalidFormatError}
     * with a status code as message.
     *
     * @param status The status code
     */
    public InvalidFormatError(int status) {
        // The status becomes decimal text, so 400 yields message "400".
        super(String.valueOf(status));
    }

    /**
     * Creates an instance of {@link InvalidFormatError}
     * with a custom message.
     *
     * @param message The message describing the error.
     */
    public InvalidFormatError(String message) {
        super(message);
    }

    /**
     * Creates an instance of {@link InvalidFormatError}
     * with a custom message and cause.
     *
     * @param message The message describing the error.
     * @param cause   The cause of the error.
     */
    public InvalidFormatError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an instance of {@link InvalidFormatError}
     * with a cause.
     *
     * @param cause The cause of the error.
     */
    public InvalidFormatError(Throwable cause) {
        super(cause);
    }

    @Override
    public String getLocalizedMessage() {
        // Shares the "(Server Error)" prefix with NetworkException. Check the class, not the text,
        // to distinguish them.
        return "(Server Error) " + getMessage();
    }
}
