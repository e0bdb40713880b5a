package im.crisp.client.error;

/**
 * Initialization error carrying a retry action.
 */
public final class TimeoutError extends SocketDisabledException {

    /**
     * Every instance shares this message. Causes are told apart through getCause.
     */
    private static final String ERROR_MESSAGE = "Error starting chat";
    private final Runnable retryAction;

    /**
     * Creates an instance of {@link TimeoutError} with a retry action.
     *
     * @param retryAction Action to retry when error occurs.
     */
    public TimeoutError(Runnable retryAction) {
        super(ERROR_MESSAGE);
        // Stored as given. A null retry action stays null.
        this.retryAction = retryAction;
    }

    /**
     * Creates an instance of {@link TimeoutError} with a cause and retry action.
     *
     * @param cause       The underlying cause of the error.
     * @param retryAction Action to retry when error occurs.
     */
    public TimeoutError(Throwable cause, Runnable retryAction) {
        super(ERROR_MESSAGE, cause);
        this.retryAction = retryAction;
    }

    /**
     * @return Returns the action to retry when a {@link TimeoutError} occurs.
     */
    public final Runnable getRetryAction() {
        // Returns the Runnable as passed. Callers must handle null if the constructor received
        // null.
        return retryAction;
    }

    @Override
    public String getLocalizedMessage() {
        // Replaces the parent's "(Generic Error)" prefix.
        return "(Initialization Error) " + getMessage();
    }
}
