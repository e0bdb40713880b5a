/*
 * Models the session-joined payload and keeps local visitor state: Gson fills the session,
 * availability, operator and message-storage fields, and setters add contact details that carry no
 * @SerializedName. updateData merges typed key/value maps into the session data object and returns
 * only the entries it merged. Opt-in handling works on the alert held in storage's state: setEmail
 * and setPhone turn both alert flags on, and updateOptIn later recomputes them from authentication
 * and from the settings cached by ConfigStore. Several methods dereference storage or sync without
 * a null check, so they need a payload that contained those objects.
 */
package im.crisp.client.socket.event;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.data.Company;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.model.Author;
import im.crisp.client.model.AverageStats;
import im.crisp.client.model.Country;
import im.crisp.client.model.Health;
import im.crisp.client.model.Message;
import im.crisp.client.model.MessageBatch;
import im.crisp.client.model.MessageState;
import im.crisp.client.model.Presence;
import im.crisp.client.model.Settings.IdentityType;
import im.crisp.client.socket.model.SocketEvent;
import im.crisp.client.serialization.GsonProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConnectionEvent extends SocketEvent {

    public static final String EVENT_NAME = "session:joined";

    // Properties

    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("session_hash")
    private String sessionHash;

    @SerializedName("last_active")
    private Date lastActive;

    @SerializedName("buster")
    private long buster;

    @SerializedName("initiated")
    private boolean initiated;

    @SerializedName("socket")
    private boolean socket;

    private String email;

    private String phone;

    private String name;

    private URL avatarUrl;

    private Company company;

    @SerializedName("segments")
    private List<String> segments;

    @SerializedName("data")
    private JsonObject data;

    @SerializedName("users_available")
    private boolean usersAvailable;

    @SerializedName("last_available")
    private Date lastAvailable;

    @SerializedName("response_metrics")
    private AverageStats responseMetrics;

    @SerializedName("count_operators")
    private int countOperators;

    @SerializedName("active_operators")
    private List<Author> activeOperators;

    @SerializedName("status")
    private Health status;

    @SerializedName("storage")
    private Presence storage;

    @SerializedName("sync")
    private MessageBatch sync;

    @SerializedName("context")
    private Country context;

    // Model

    public ConnectionEvent() {
        this.eventName = EVENT_NAME;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * Any call, even with null, sets both alert flags to true through enableOptIns, so storage and
     * its state must already be non-null.
     */
    public void setEmail(String email) {
        this.email = email;
        enableOptIns(); // Pre-enable opt-in if provided
    }

    public void setAvatarUrl(URL avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setLastAvailable(Date lastAvailable) {
        this.lastAvailable = lastAvailable;
    }

    public final void setSegments(List<String> segments) {
        this.segments = segments;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Like setEmail, any call sets both alert flags to true and needs storage to be present.
     */
    public void setPhone(String phone) {
        this.phone = phone;
        enableOptIns(); // Pre-enable opt-in if provided
    }

    public final void setUsersAvailable(boolean usersAvailable) {
        this.usersAvailable = usersAvailable;
    }

    /**
     * Creates data on first use, then writes booleans, integers and strings in that order into
     * both data and a fresh changes object; addProperty replaces an existing key, so a key
     * repeated across maps ends with the string value. Example: booleans {vip: true}, integers
     * null and strings {plan: "pro"} add both keys to data and return {"vip": true, "plan":
     * "pro"}; null maps are skipped, so an empty result means nothing was applied.
     */
    public final JsonObject updateData(HashMap<String, Boolean> booleans, HashMap<String, Integer> integers,
                                       HashMap<String, String> strings) {
        if (data == null) {
            data = new JsonObject();
        }

        // Applies the entries to the session data and returns only the applied entries
        JsonObject changes = new JsonObject();

        if (booleans != null) {
            for (Map.Entry<String, Boolean> entry : booleans.entrySet()) {
                String key = entry.getKey();
                // Unboxing means a null Boolean value throws NullPointerException; the same holds
                // for the Integer values below.
                boolean value = entry.getValue().booleanValue();
                data.addProperty(key, value);
                changes.addProperty(key, value);
            }
        }

        if (integers != null) {
            for (Map.Entry<String, Integer> entry : integers.entrySet()) {
                String key = entry.getKey();
                int value = entry.getValue().intValue();
                data.addProperty(key, value);
                changes.addProperty(key, value);
            }
        }

        if (strings != null) {
            for (Map.Entry<String, String> entry : strings.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                data.addProperty(key, value);
                changes.addProperty(key, value);
            }
        }

        return changes;
    }

    public final List<Author> getActiveOperators() {
        return activeOperators;
    }

    public final long getBuster() {
        return buster;
    }

    public Date getLastAvailable() {
        return lastAvailable;
    }

    /**
     * Requires sync from the payload; a null sync throws NullPointerException.
     */
    public final List<Message> getSyncItems() {
        return this.sync.getMessages();
    }

    public final String getName() {
        return name;
    }

    public final AverageStats getResponseMetrics() {
        return responseMetrics;
    }

    public final String getSessionHash() {
        return sessionHash;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final Health getStatus() {
        return status;
    }

    /**
     * Like getSyncItems, requires storage from the payload to be non-null.
     */
    public final List<Message> getStorageItems() {
        return this.storage.getMessages();
    }

    public final boolean isUsersAvailable() {
        return usersAvailable;
    }

    /**
     * Reads the alert's email-invalid flag, which setPhoneOptIn writes; returns false when no
     * alert exists.
     */
    public final boolean isEmailOptIn() {
        MessageState.Alert alert = this.storage.getState().getAlert();

        return alert != null && alert.isEmailInvalid();
    }

    /**
     * Reads the alert's warn-reply flag, which setEmailOptIn writes; returns false when no alert
     * exists.
     */
    public final boolean isPhoneOptIn() {
        MessageState.Alert alert = this.storage.getState().getAlert();

        return alert != null && alert.isWarnReply();
    }

    /**
     * Rebuilds from the JSON string written by writeObject: Gson parses it into a temporary
     * instance and each field is copied; eventName is transient, so it is reset to EVENT_NAME.
     */
    private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
        ConnectionEvent input = GsonProvider.getGson().fromJson(aInputStream.readUTF(), ConnectionEvent.class);

        eventName = EVENT_NAME;
        sessionId = input.sessionId;
        sessionHash = input.sessionHash;
        lastActive = input.lastActive;
        buster = input.buster;
        initiated = input.initiated;
        socket = input.socket;
        email = input.email;
        phone = input.phone;
        name = input.name;
        avatarUrl = input.avatarUrl;
        company = input.company;
        segments = input.segments;
        data = input.data;
        usersAvailable = input.usersAvailable;
        lastAvailable = input.lastAvailable;
        responseMetrics = input.responseMetrics;
        countOperators = input.countOperators;
        activeOperators = input.activeOperators;
        status = input.status;
        storage = input.storage;
        sync = input.sync;
        context = input.context;
        error = input.error;
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        // writeUTF caps the encoded JSON at 65535 bytes and throws UTFDataFormatException beyond
        // that.
        aOutputStream.writeUTF(GsonProvider.getGson().toJson(this));
    }

    /**
     * Passes true to both setters, so the warn-reply and email-invalid flags of the storage alert
     * both end up true.
     */
    private void enableOptIns() {
        this.setEmailOptIn(true);
        this.setPhoneOptIn(true);
    }

    /**
     * Authenticated users have the email-invalid flag set to false through setPhoneOptIn, and
     * others have it cleared through resetOptIn; the warn-reply flag is then set to the negation
     * of isContactComplete, which loads settings on each call. Example: authenticated, with
     * settings that lack a contact channel, gives email-invalid false and warn-reply true.
     */
    public final void updateOptIn(boolean isAuthenticated) {
        if (isAuthenticated) {
            setPhoneOptIn(false);
        } else {
            resetOptIn();
        }

        // Either enable or disable opt-in depending on contact completeness
        setEmailOptIn(!isContactComplete());
    }

    /**
     * Finds the storage alert, creating and attaching one if absent, then writes its warn-reply
     * flag; storage and its state must be non-null.
     */
    private void setEmailOptIn(boolean state) {
        MessageState.Alert alert = this.storage.getState().getAlert();

        if (alert == null) {
            alert = new MessageState.Alert();
            this.storage.getState().setAlert(alert);
        }

        alert.setWarnReply(state);
    }

    /**
     * Same find-or-create lookup as setEmailOptIn, but it writes the email-invalid flag.
     */
    private void setPhoneOptIn(boolean state) {
        MessageState.Alert alert = this.storage.getState().getAlert();

        if (alert == null) {
            alert = new MessageState.Alert();
            this.storage.getState().setAlert(alert);
        }

        alert.setEmailInvalid(state);
    }

    /**
     * Uses the alert's own clear method on the email-invalid flag rather than writing a value.
     */
    private void resetOptIn() {
        MessageState.Alert alert = this.storage.getState().getAlert();

        if (alert == null) {
            alert = new MessageState.Alert();
            this.storage.getState().setAlert(alert);
        }

        alert.clearEmailInvalid();
    }

    /**
     * Returns false when no settings are cached or the settings have no contact channel. Otherwise
     * it walks the identity types and returns false as soon as PHONE meets a non-null phone, or
     * EMAIL meets a non-null email while isEmailOptIn is false. Other types fall through, and an
     * empty list returns true.
     */
    private boolean isContactComplete() {
        // Get settings
        ChatEvent event = ConfigStore.getInstance().loadSettings();

        // Any available channel is required for contact
        if (event == null || !event.config.hasContactChannel()) {
            return false;
        }

        // Traverse identity requirements and check if we can contact
        for (IdentityType neededIdentity : event.config.getIdentityTypes()) {
            switch (neededIdentity) {

                case PHONE: // Check within phone
                    if (this.phone != null) {
                        return false;
                    }

                    break;

                case EMAIL: // Check within email
                    if (this.email != null && !this.isEmailOptIn()) {
                        return false;
                    }

                    break;

            }
        }

        // We have completed our validation
        return true;
    }

    /**
     * isIdentityForced is consulted only after isContactComplete returns true, which means
     * loadSettings returned non-null on that call; the settings are then loaded a second time
     * here.
     */
    public final boolean requiresVerification() {
        // Only evaluate if contact is valid

        if (!this.isContactComplete()) {
            return false;
        }

        // Get settings
        ChatEvent event = ConfigStore.getInstance().loadSettings();

        // Return setting
        return event.config.isIdentityForced();
    }

}
