/*
 * Holds the contact channel values that Gson reads from JSON and turns each non-null one into a
 * Channel that can give an icon, give a URI or launch an Android intent. getChannels lists them in
 * a fixed order: helpdesk, email, phone, messenger, telegram, twitter. The status channel is
 * reached only through getStatusChannel. Email channels never put their own value into the
 * address: open and getUri build it from the session and settings that ConfigStore has loaded, so
 * without those an email channel does nothing.
 */
package im.crisp.client.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.socket.event.ConnectionEvent;

import java.util.ArrayList;

public final class Channels {

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("twitter")
    private String twitter;

    @SerializedName("messenger")
    private String messenger;

    @SerializedName("telegram")
    private String telegram;

    @SerializedName("helpdesk")
    private String helpdesk;

    @SerializedName("status")
    private String status;

    public boolean hasHelpdesk() {
        return this.helpdesk != null;
    }

    public Channel getHelpdeskChannel() {
        return this.getHelpdeskChannel(false);
    }

    /**
     * Returns null when no helpdesk value was deserialized, so callers must check hasHelpdesk or
     * null-check the result.
     */
    public Channel getHelpdeskChannel(boolean opensChat) {
        if (this.hasHelpdesk()) {
            return new Channel(ChannelType.HELPDESK, this.helpdesk, opensChat);
        } else {
            return null;
        }
    }

    /**
     * Built even when status is null; such a channel then opens nothing and getUri returns null
     * for it.
     */
    public Channel getStatusChannel() {
        return new Channel(ChannelType.STATUS, this.status);
    }

    /**
     * Capacity 6 matches the six optional channels; status is never included, and absent (null)
     * values are skipped.
     */
    public ArrayList<Channel> getChannels() {
        ArrayList<Channel> channels = new ArrayList<>(6);

        if (this.helpdesk != null) {
            // Built with opensChat false, so opening the listed helpdesk refreshes dispatcher
            // listeners instead of launching a browser.
            channels.add(new Channel(ChannelType.HELPDESK, this.helpdesk, false));
        }
        if (this.email != null) {
            channels.add(new Channel(ChannelType.EMAIL, this.email));
        }
        if (this.phone != null) {
            channels.add(new Channel(ChannelType.PHONE, this.phone));
        }
        if (this.messenger != null) {
            channels.add(new Channel(ChannelType.MESSENGER, this.messenger));
        }
        if (this.telegram != null) {
            channels.add(new Channel(ChannelType.TELEGRAM, this.telegram));
        }
        if (this.twitter != null) {
            channels.add(new Channel(ChannelType.TWITTER, this.twitter));
        }

        return channels;
    }

    /**
     * The channel types.
     */
    public enum ChannelType {
        HELPDESK("helpdesk"),
        EMAIL("email"),
        PHONE("phone"),
        TWITTER("twitter"),
        MESSENGER("messenger"),
        TELEGRAM("telegram"),
        STATUS("status");

        /**
         * The associated value.
         */
        public String value;

        /**
         * Constructs a new ChannelType with the given associated value.
         *
         * @param value The value.
         */
        ChannelType(String value) {
            this.value = value;
        }
    }

    /**
     * Immutable pairing of a channel type with its raw value; only HELPDESK reads opensChat.
     */
    public static final class Channel {

        /**
         * The channel type.
         */
        private final ChannelType type;

        /**
         * The associated channel value.
         */
        private final String value;

        /**
         * Whether opening a helpdesk channel launches its URL.
         */
        private final boolean opensChat;

        /**
         * Constructs a channel object.
         *
         * @param type The channel type.
         * @param value   The channel value.
         */
        private Channel(ChannelType type, String value) {
            this.type = type;
            this.value = value;
            // Every non-helpdesk channel takes this constructor; true means a helpdesk opened this
            // way launches its URL.
            this.opensChat = true;
        }

        /**
         * Constructs a channel object.
         *
         * @param type The channel type.
         * @param value   The channel value.
         * @param opensChat Whether opening a helpdesk channel launches its URL.
         */
        private Channel(ChannelType type, String value, boolean opensChat) {
            this.type = type;
            this.value = value;
            this.opensChat = opensChat;
        }

        /**
         * Returns the drawable resource corresponding to this channel.
         *
         * @return The matching resource ID.
         */
        public int getIconResId() {
            Context context = Crisp.getContext();
            // Status has no icon, and without a context no lookup is possible; 0 is the "no
            // resource" value, which getIdentifier also returns when the name is missing.
            if (context == null || this.type == ChannelType.STATUS) {
                return 0;
            } else {
                // The resource name comes from the enum value, e.g. TELEGRAM looks up drawable
                // "crisp_channel_telegram" in the app's own package.
                return context.getResources().getIdentifier(
                        "crisp_channel_" + this.type.value,
                        "drawable",
                        context.getPackageName()
                );
            }
        }

        public void open(Context context) {
            // A channel with no value launches nothing, including helpdesk and status.
            if (this.value == null) {
                return;
            }
            String uri = null;
            switch (this.type) {
                case HELPDESK:
                    if (!this.opensChat) {
                        ActionDispatcher.getInstance().refreshListeners();
                        return;
                    }
                case STATUS:
                    uri = "https://" + this.value;
                    break;
                case EMAIL:
                    ConfigStore configStore = ConfigStore.getInstance();
                    ConnectionEvent connectionEvent = configStore.loadSession();
                    ChatEvent settings = configStore.loadSettings();
                    if (connectionEvent != null && settings != null) {
                        String email = "s." + connectionEvent.getSessionHash() + ".i@" + settings.mailer;
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                        mailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        // Starting an intent that no app resolves would throw, so the launch is
                        // skipped silently when nothing can handle it.
                        if (mailIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(mailIntent);
                        }
                    }
                    return;
                case PHONE:
                    uri = "tel:" + this.value;
                    // ACTION_DIAL only fills in the dialer; the user still has to place the call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse(uri));
                    if (phoneIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(phoneIntent);
                    }
                    return;
                case MESSENGER:
                    uri = "https://m.me/" + this.value;
                    break;
                case TELEGRAM:
                    uri = "https://telegram.me/" + this.value;
                    break;
                case TWITTER:
                    uri = "https://twitter.com/" + this.value;
                    break;
            }

            // Reached only by helpdesk, status, messenger, telegram and twitter, which all set
            // uri; email and phone return earlier.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(browserIntent);
            }
        }

        public ChannelType getType() {
            return this.type;
        }

        /**
         * Uses the same scheme mapping as open, but helpdesk always yields its https URI whatever
         * opensChat is, and email yields a mailto URI instead of an intent.
         */
        public Uri getUri() {
            if (this.value == null) {
                return null;
            }
            String uri = null;
            switch (this.type) {
                case HELPDESK:
                case STATUS:
                    uri = "https://" + this.value;
                    break;
                case EMAIL:
                    ConfigStore configStore = ConfigStore.getInstance();
                    ConnectionEvent connectionEvent = configStore.loadSession();
                    ChatEvent settings = configStore.loadSettings();
                    if (connectionEvent != null && settings != null) {
                        String address = "s." + connectionEvent.getSessionHash() + ".i@" + settings.mailer;
                        uri = "mailto:" + address;
                    }
                    break;
                case PHONE:
                    uri = "tel:" + this.value;
                    break;
                case MESSENGER:
                    uri = "https://m.me/" + this.value;
                    break;
                case TELEGRAM:
                    uri = "https://telegram.me/" + this.value;
                    break;
                case TWITTER:
                    uri = "https://twitter.com/" + this.value;
                    break;
            }
            // An email channel without a stored session or settings has no URI.
            return uri != null ? Uri.parse(uri) : null;
        }
    }
}
