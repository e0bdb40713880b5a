package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * The message state.
 */
public final class MessageState {

    /**
     * The message state intent object.
     */
    public static final class Intent {

        /**
         * The message state identity intent.
         */
        public enum IdentityStatus {
            UNDECIDED,
            EMAIL,
            PHONE,
            PROVIDED_OR_NOT_REQUIRED,
        }

        /**
         * The game message state intent.
         */
        public enum GameStatus {
            POSSIBLE,
            ALREADY_PLAYED_OR_DECLINED,
        }

        @SerializedName("game")
        private GameStatus game;

        @SerializedName("identity")
        private IdentityStatus identity;
    }

    /**
     * Alert flags from the JSON; a null field means the alert was never set and reads as not
     * shown.
     */
    public static final class Alert {

        public enum AlertVisibility {
            @SerializedName("show")
            SHOW,
            @SerializedName("hide")
            HIDE
        }

        @SerializedName("new_messages")
        private AlertVisibility newMessages;

        @SerializedName("wait_reply")
        private AlertVisibility waitReply;

        @SerializedName("warn_reply")
        private AlertVisibility warnReply;

        @SerializedName("email_invalid")
        private AlertVisibility emailInvalid;

        public final boolean isWarnReply() {
            return this.warnReply != null && this.warnReply == AlertVisibility.SHOW;
        }

        public final boolean isEmailInvalid() {
            return this.emailInvalid != null && this.emailInvalid == AlertVisibility.SHOW;
        }

        /**
         * The parameter is inverted: true stores HIDE, false stores SHOW, after which
         * isEmailInvalid() returns false or true respectively.
         */
        public final void setEmailInvalid(boolean hide) {
            this.emailInvalid = hide ? AlertVisibility.HIDE : AlertVisibility.SHOW;
        }

        public final void setWarnReply(boolean hide) {
            this.warnReply = hide ? AlertVisibility.HIDE : AlertVisibility.SHOW;
        }

        /**
         * Null and HIDE both read as false; they differ only in the stored state.
         */
        public final void clearEmailInvalid() {
            this.emailInvalid = null;
        }

    }

    /**
     * Null when the JSON has no "alert" object.
     */
    @SerializedName("alert")
    private Alert alert;

    /**
     * The scroll value.
     */
    @SerializedName("scroll")
    private long scroll;

    /**
     * Whether the scroll position is at the bottom.
     */
    @SerializedName("isBottomScrollPosition")
    private transient boolean isBottomScrollPosition;

    /**
     * Whether the game should be shown.
     */
    @SerializedName("showGame")
    private transient boolean showGame;

    /**
     * The maximized status of the chatbox.
     */
    @SerializedName("maximized")
    private boolean maximized;

    /**
     * The intent status of the message state.
     */
    @SerializedName("intent")
    private Intent intent;

    /**
     * The content of the message state textarea field.
     */
    @SerializedName("textarea")
    private String textarea;

    /**
     * The operator.
     */
    @SerializedName("operator")
    private Sender operator;

    public final Alert getAlert() {
        return this.alert;
    }

    public final void setAlert(Alert alert) {
        this.alert = alert;
    }

}
