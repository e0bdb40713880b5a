/*
 * Builds the socket request that asks for an upload URL for a local file, taking the file's name,
 * MIME type and size from the content resolver. fromUri is the only way in: it reads one metadata
 * row and passes it to the private constructor, which stamps an upload id from the current clock.
 * The uri and size stay on the object, and setUrl later stores the URL returned for the upload.
 * Only file, from and id reach the JSON payload, while the custom serialization hooks carry every
 * field, transient ones included.
 */
package im.crisp.client.socket.request;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.serialization.GsonProvider;
import im.crisp.client.socket.model.SocketAction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Date;

public final class FileUpload extends SocketAction {
    public final static String TYPE = "bucket:url:upload:generate";

    /**
     * Transient keeps uri, size and url out of Gson's JSON; writeObject and readObject still
     * persist them.
     */
    private transient Uri uri;

    private transient int size;

    private transient URL url;

    @SerializedName("file")
    private FileInfo file;

    @SerializedName("from")
    private String from = "visitor";

    @SerializedName("id")
    private String uploadId;

    private FileUpload(Uri uri, String name, String type, int size) {
        super();

        this.action = FileUpload.TYPE;
        this.file = new FileInfo(name, type);
        // Current epoch milliseconds as a decimal string, so two uploads built in the same
        // millisecond share an id.
        this.uploadId = Long.toString(new Date().getTime());

        this.uri = uri;
        this.size = size;
    }

    /**
     * Returns null when the provider gives no cursor, when the query yields anything but exactly
     * one row, or when a requested column is absent (getColumnIndexOrThrow throws
     * IllegalArgumentException, which is caught here).
     */
    public final static FileUpload fromUri(Context context, Uri uri) {
        Log.d("UPLOAD", uri.toString());

        final Cursor cursor = context.getContentResolver().query(uri,
                new String[]{
                        OpenableColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.MIME_TYPE,
                        OpenableColumns.SIZE
                },
                null,
                null,
                null);
        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                // Get metadata
                final String name = cursor.getString(
                        cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                final String mimeType = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                final int size = cursor.getInt(
                        cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));

                // Size is logged in decimal megabytes: 2,500,000 bytes prints as 2.5MB.
                Log.d("UPLOAD", "(name: " + name + ", mimeType: " + mimeType + ", size: " + size / 1000f / 1000f + "MB)");

                return new FileUpload(uri, name, mimeType, size);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every exit, including the return from inside the success
            // branch.
            cursor.close();
        }

        return null;
    }

    /**
     * Reads fields in exactly the order writeObject wrote them; changing one method without the
     * other misaligns the stream.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        this.file = GsonProvider.getGson().fromJson(inputStream.readUTF(), FileInfo.class);
        this.from = inputStream.readUTF();
        this.uploadId = inputStream.readUTF();
        this.size = inputStream.readInt();
        // The uri travels as its string form, so it must be non-null when written.
        this.uri = Uri.parse(inputStream.readUTF());
        // url is null until setUrl is called, and the object stream carries that null through
        // unchanged.
        this.url = (URL) inputStream.readObject();
    }

    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeUTF(GsonProvider.getGson().toJson(this.file));
        outputStream.writeUTF(this.from);
        outputStream.writeUTF(this.uploadId);
        outputStream.writeInt(this.size);
        outputStream.writeUTF(this.uri.toString());
        outputStream.writeObject(this.url);
    }

    public final void setUrl(URL url) {
        this.url = url;
    }

    public final String getUploadId() {
        return this.uploadId;
    }

    public final String getMimeType() {
        return FileInfo.getMimeType(this.file);
    }

    public final String getName() {
        return FileInfo.getName(this.file);
    }

    public final int getSize() {
        return this.size;
    }

    public final Uri getUri() {
        return uri;
    }

    public final URL getUrl() {
        return this.url;
    }

    /**
     * Nested JSON under "file", holding the type and name keys.
     */
    public final static class FileInfo {
        @SerializedName("type")
        private final String mimeType;

        @SerializedName("name")
        private final String name;

        private FileInfo(String name, String mimeType) {
            this.name = name;
            this.mimeType = mimeType;
        }

        public static String getMimeType(FileInfo file) {
            return file.mimeType;
        }

        public static String getName(FileInfo file) {
            return file.name;
        }
    }
}
