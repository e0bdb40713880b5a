/*
 * Exception for SDK configuration problems, carrying one of two preset messages or a caller
 * message, with its localized text tagged as an SDK error.
 */
package im.crisp.client.error;

/**
 * Configuration settings type exceptions
 */
public final class SettingsException extends SocketDisabledException {

    public static final String NOT_CONFIGURED = "Crisp ChatBox SDK has not been configured yet. Please make sure to call Crisp.configure(String websiteID) first!";
    public static final String INVALID_WEBSITE_ID = "Invalid WebsiteID";

    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }

    public SettingsException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getLocalizedMessage() {
        // With NOT_CONFIGURED this returns "(SDK Error) " followed by the full configure reminder.
        return "(SDK Error) " + getMessage();
    }
}
