/*
 * Models a link shown in chat: title, URL, optional preview, website name and a local icon
 * resource. Java serialization writes the plain fields as objects, the preview as a Gson JSON
 * string and the transient icon id as an int, and reads them back in the same order. open decides
 * between refreshing the current chat and launching an external viewer, using isCurrentSite. That
 * check compares against the helpdesk channel in the cached settings. Preview lookups go through
 * the static Preview.getImage, so callers check hasPreview first.
 */
package im.crisp.client.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.serialization.GsonProvider;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.cache.ConfigStore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * A link
 */
public final class Link implements Serializable {
    /**
     * Matched exactly against the lowercased host, so other subdomains or short-link hosts of
     * these services do not count as video.
     */
    private static final List<String> VIDEO_HOSTS = Arrays.asList(
        "youtube.com", "www.youtube.com",
        "dailymotion.com", "www.dailymotion.com"
    );

    /**
     * Link title
     */
    @SerializedName("title")
    private String title;

    /**
     * Link url
     */
    @SerializedName("url")
    private URL url;

    /**
     * Link preview
     */
    @SerializedName("preview")
    private Preview preview;

    /**
     * Link internal website
     */
    @SerializedName("website")
    private String website;

    /**
     * Link icon
     */
    private transient int iconRes = 0;

    private Link(URL url, String title) {
        this.url = url;
        this.title = title;
    }

    /**
     * Used for links that carry a local icon; hasIcon is true only when iconRes is non-zero.
     */
    private Link(URL url, String title, int iconRes) {
        this(url, title);

        this.iconRes = iconRes;
    }

    /**
     * Titles the link with the helpdesk welcome string and gives it the helpdesk icon. Returns
     * null when the URI's scheme has no Java URL handler, so callers must handle a null result.
     */
    public static Link fromUri(Uri uri) {
        try {
            URL computedUrl = new URL(uri.toString());

            return new Link(
                computedUrl,
                Crisp.getContext().getResources().getString(R.string.crisp_chat_chat_welcome_helpdesk),
                R.drawable.crisp_channel_helpdesk
            );
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads title, website and URL, then the preview JSON and the icon id, in exactly the order
     * writeObject emits them. Reordering either method breaks previously stored links. A null
     * preview round-trips because Gson writes it as "null" and parses that back to null.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        title = (String) in.readObject();
        website = (String) in.readObject();
        url = (URL) in.readObject();

        Gson gson = GsonProvider.getGson();
        preview = gson.fromJson(in.readUTF(), Preview.class);

        iconRes = in.readInt();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(title);
        out.writeObject(website);
        out.writeObject(url);

        Gson gson = GsonProvider.getGson();
        out.writeUTF(gson.toJson(preview));

        // iconRes is transient, so default serialization would drop it; it is written explicitly
        // here.
        out.writeInt(iconRes);
    }

    public final int getIconRes() {
        return iconRes;
    }

    /**
     * Open link
     * @param callingActivity Activity that attempts to open link
     */
    public final void open(Context callingActivity) {
        if (url == null) return;

        // A link pointing at the current helpdesk site refreshes listeners instead of leaving the
        // app.
        if (isCurrentSite()) {
            ActionDispatcher.getInstance().refreshListeners();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            // When no installed activity can handle the intent, the call returns without doing
            // anything instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(callingActivity.getPackageManager()) != null) {
                callingActivity.startActivity(intent);
            }
        }
    }

    /**
     * Get link image
     * @return Image url
     */
    public final URL getImage() {
        return hasPreview() ? Preview.getImage(preview) : null;
    }

    /**
     * Get link title
     * @return Link title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Get link url
     * @return Link url
     */
    public final URL getUrl() {
        return url;
    }

    public final boolean hasIcon() {
        return iconRes != 0;
    }

    public final boolean hasPreview() {
        // A preview without an image counts as no preview, so getImage returns null in that case
        // too.
        return preview != null && Preview.getImage(preview) != null;
    }

    /**
     * Check whether link is current site
     * @return If the link is current site
     */
    public final boolean isCurrentSite() {
        // Returns false when settings, the helpdesk channel or its URI are missing. It returns
        // true only when the hosts match and the link path is empty. A link with just a host
        // matches, while a trailing slash gives path "/" and does not match.
        ChatEvent chatEvent = ConfigStore.getInstance().loadSettings();
        if (chatEvent == null) return false;

        Channels.Channel channel = chatEvent.channels.getHelpdeskChannel(false);
        if (channel == null) return false;

        Uri channelWebsiteUri = channel.getUri();
        if (channelWebsiteUri == null) return false;

        boolean isCurrentSite = false;

        try {
            URL channelUrl = new URL(channelWebsiteUri.toString());

            if (url.getHost().equals(channelUrl.getHost())
                && url.getPath().isEmpty()) {
                isCurrentSite = true;
            }
        } catch (MalformedURLException ignored) { }

        return isCurrentSite;
    }

    /**
     * Check whether link is a video
     * @return If the link is a video
     */
    public final boolean isVideo() {
        return VIDEO_HOSTS.contains(url.getHost().toLowerCase());
    }

    /**
     * A link preview
     */
    public static final class Preview {
        /**
         * Preview image
         */
        @SerializedName("image")
        private URL image;

        /**
         * Preview excerpt
         */
        @SerializedName("excerpt")
        private String excerpt;

        /**
         * Preview embed
         */
        @SerializedName("embed")
        private URL embed;

        private Preview() {}

        /**
         * Static accessor taking the preview as an argument; it dereferences it, so pass a
         * non-null preview.
         */
        public static URL getImage(Preview preview) {
            return preview.image;
        }
    }
}
