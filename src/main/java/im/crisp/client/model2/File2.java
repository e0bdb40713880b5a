/*
 * File message content holding a name, MIME type and URL, filled by Gson or the constructor and
 * kept across Java serialization by hand-written stream hooks. isImage checks the lowercased type
 * against the MIME strings of the nested MimeType enum, gathered once into IMAGE_MIME_TYPES, and
 * openUrl hands the URL to an Android view intent.
 */
package im.crisp.client.model2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * File message content
 *
 * @see Content
 */
public final class File2 implements Content {

    /**
     * Built from the enum so the image check and the enum stay in step; contains does exact,
     * case-sensitive string matches.
     */
    private static final List<String> IMAGE_MIME_TYPES = Arrays.asList(
            MimeType.BMP.mimeType,
            MimeType.XBMP.mimeType,
            MimeType.GIF.mimeType,
            MimeType.XICON.mimeType,
            MimeType.JPG.mimeType,
            MimeType.JPEG.mimeType,
            MimeType.PNG.mimeType,
            MimeType.TIFF.mimeType
    );

    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private URL url;

    /**
     * Creates file message data
     *
     * @param name file name
     * @param type mime type
     * @param url  file url
     */
    public File2(String name, String type, URL url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }

    /**
     * Reads name, type and url in the same order writeObject writes them.
     */
    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.name = (String) in.readObject();
        this.type = (String) in.readObject();
        this.url = (URL) in.readObject();
    }

    @SuppressWarnings("unused")
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.name);
        out.writeObject(this.type);
        out.writeObject(this.url);
    }

    /**
     * Get file name
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Open file url in a matching activity, if any
     *
     * @param context context used to start the activity
     */
    public final void openUrl(Context context) {
        if (this.url == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(this.url.toString()));
        // resolveActivity returns null when no installed app handles the intent; checking first
        // keeps startActivity from throwing, so the call quietly does nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Get file url
     *
     * @return url
     */
    public URL getUrl() {
        return url;
    }

    /**
     * Enumeration of image mime types
     */
    public enum MimeType {

        BMP("image/bmp"),
        XBMP("image/x-bitmap"),
        GIF("image/gif"),
        XICON("image/x-icon"),
        JPG("image/jpg"),
        JPEG("image/jpeg"),
        PNG("image/png"),
        TIFF("image/tiff");

        private final String mimeType;

        MimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public final boolean isImage() {
        // Locale.ROOT keeps lowercasing independent of the device language: "IMAGE/PNG" becomes
        // "image/png" and matches, while "image/svg+xml" does not. Type must be non-null here.
        return File2.IMAGE_MIME_TYPES.contains(this.type.toLowerCase(java.util.Locale.ROOT));
    }
}
