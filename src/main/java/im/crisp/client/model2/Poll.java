package im.crisp.client.model2;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import im.crisp.client.cache.ConfigStore;
import im.crisp.client.model.Settings;
import im.crisp.client.serialization.GsonProvider;
import im.crisp.client.socket.event.ChatEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Poll message content
 *
 * @see Content
 */
public final class Poll implements Content {
    /**
     * No id or text is set here. In the code shown, only createFromSession builds a Poll directly.
     */
    private Poll(List<Choice> choices) {
        this.choices = choices;
    }

    @SerializedName("choices")
    private List<Choice> choices;
    @SerializedName("id")
    private String id;
    @SerializedName("text")
    private String text;

    /**
     * Transient, so Gson skips it. The Java serialization hooks below still carry it.
     */
    private transient String reply;


    /**
     * Creates a poll from the identity types of the loaded settings
     *
     * @return {@link Poll}, or null when there are no settings or no contact channel
     */
    public static Poll createFromSession() {
        // Returns null when no settings are stored or the config has no contact channel.
        ChatEvent chatEvent = ConfigStore.getInstance().loadSettings();
        if (chatEvent == null || !chatEvent.config.hasContactChannel()) {
            return null;
        }

        EnumSet<Settings.IdentityType> identityTypes = chatEvent.config.getIdentityTypes();
        // One choice per identity type, in EnumSet order, which is the enum's declaration order.
        // Each value is the lowercased label.
        List<Choice> choiceList = new ArrayList<>(identityTypes.size());
        for (Settings.IdentityType identityType : identityTypes) {
            choiceList.add(new Choice(identityType.getLabel()));
        }

        return new Poll(choiceList);
    }

    /**
     * De-serialization process custom hook.
     *
     * @param in serialized stream
     * @throws IOException            unable to access stream
     * @throws ClassNotFoundException could not be loaded
     */
    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.id = (String) in.readObject();
        this.text = (String) in.readObject();

        // Choice is not Serializable, so the list travels as a JSON string. The TypeToken keeps
        // the element type, so Gson builds Choice objects rather than maps.
        Type listType = new TypeToken<List<Choice>>() {
        }.getType();
        // Must stay between text and reply, matching the writeUTF position in writeObject.
        this.choices = GsonProvider.getGson().fromJson(in.readUTF(), listType);

        this.reply = (String) in.readObject();
    }

    /**
     * Serialization process custom hook
     *
     * @param out stream to serialize
     * @throws IOException unable to access stream
     */
    @SuppressWarnings("unused")
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.id);
        out.writeObject(this.text);
        // writeUTF accepts at most 65535 encoded bytes. A larger choices JSON throws
        // UTFDataFormatException.
        out.writeUTF(GsonProvider.getGson().toJson(this.choices));
        out.writeObject(this.reply);
    }

    /**
     * Get message choices
     *
     * @return {@link Choice} list
     */
    public List<Choice> getChoices() {
        return choices;
    }

    /**
     * Select choice in the received poll message
     *
     * @param choice to mark selected
     */
    public final void selectChoice(Choice choice) {
        // Selects every choice equal to the argument, matching by label, and clears all others. A
        // null or unmatched argument leaves nothing selected.
        for (Choice c : this.choices) {
            Choice.applySelected(c, c.equals(choice));
        }
    }

    /**
     * Set poll reply
     *
     * @param value reply
     */
    public final void setReply(String value) {
        this.reply = value;
    }

    /**
     * Get poll reply
     *
     * @return reply
     */
    public final String getReply() {
        return this.reply;
    }

    /**
     * Get poll message
     *
     * @return message text
     */
    public String getText() {
        return text;
    }

    /**
     * Polls contains some {@link Choice} items
     */
    public static final class Choice {
        public Choice(String label) {
            // label must be non-null. value is its lowercase form, so "Email" gives "email".
            this(label, false, label.toLowerCase());
        }

        private Choice(String label, boolean selected, String value) {
            this.label = label;
            this.selected = selected;
            this.value = value;
        }

        @SerializedName("label")
        private String label;

        @SerializedName("selected")
        private boolean selected;

        @SerializedName("value")
        private String value;

        /**
         * The setter is private, so other classes change selection only through this static
         * helper.
         */
        public static void applySelected(Choice choice, boolean selected) {
            choice.setSelected(selected);
        }

        private void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Get choices label
         *
         * @return label
         */
        public final String getLabel() {
            return this.label;
        }

        /**
         * Whether the choice is selected
         *
         * @return isSelected
         */
        public final boolean isSelected() {
            return this.selected;
        }

        @Override
        public boolean equals(Object object) {
            // Equality uses the label only. selected and value are ignored, so the same option
            // matches whatever its state.
            return super.equals(object) || (object instanceof Choice && this.label.equals(((Choice) object).getLabel()));
        }
    }
}
