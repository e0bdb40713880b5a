/*
 * Streams the content behind a URI to an HTTP endpoint with a single PUT on AsyncTask's background
 * thread and hands the status back on the main thread. doInBackground returns either the server's
 * response code or one of the local status constants, and onPostExecute turns that value into
 * onSuccess or onError. Context and callback are held weakly: a collected context ends the task
 * before any I/O, and a collected callback means no result is reported.
 */
package im.crisp.client.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import im.crisp.client.ui.support.ClientInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask that uploads a file to the given URL with a PUT request and reports the response code.
 */
public class FileUploadTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Only this exact value counts as success in onPostExecute; a 201 or 204 from the server goes
     * to onError.
     */
    public static final int STATUS_OK = 200;
    public static final int STATUS_NOT_FOUND = 404;
    /**
     * The local codes are returned by doInBackground in place of a server reply and travel through
     * the same int as HTTP codes.
     */
    public static final int STATUS_IO_ERROR = 512;
    public static final int STATUS_NO_CONTEXT = 452;

    private final WeakReference<Context> contextRef;
    private final Uri fileUri;
    private final URL endpointUrl;
    private final String contentType;
    /**
     * The declared size is sent as the Content-Length header; the body itself is whatever the
     * input stream yields.
     */
    private final int contentLength;
    private final WeakReference<UploadCallback> callbackRef;

    public FileUploadTask(
            Context context,
            Uri fileUri,
            URL endpointUrl,
            String contentType,
            int contentLength,
            UploadCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.fileUri = fileUri;
        this.endpointUrl = endpointUrl;
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public Integer doInBackground(Void... params) {
        final Context context = contextRef.get();
        if (context == null) {
            return STATUS_NO_CONTEXT;
        }
        InputStream uploadInputStream = null;
        OutputStream uploadOutputStream = null;
        HttpURLConnection uploadConnection = null;
        try {
            // openInputStream can throw FileNotFoundException, which the catch below maps to
            // STATUS_NOT_FOUND, the same code as a null stream.
            uploadInputStream = context.getContentResolver().openInputStream(fileUri);
            if (uploadInputStream == null) {
                return STATUS_NOT_FOUND;
            }
            uploadConnection = (HttpURLConnection) endpointUrl.openConnection();
            // Output must be enabled before getOutputStream; setting these properties once the
            // connection is open throws IllegalStateException, which is caught below.
            uploadConnection.setDoOutput(true);
            uploadConnection.setUseCaches(false);
            uploadConnection.setRequestMethod("PUT");
            uploadConnection.setRequestProperty("Connection", "Keep-Alive");
            uploadConnection.setRequestProperty("Content-Disposition", "attachment");
            uploadConnection.setRequestProperty("Content-Length", Integer.toString(contentLength));
            uploadConnection.setRequestProperty("Content-Type", contentType);
            uploadConnection.setRequestProperty("User-Agent", ClientInfo.getUserAgent());

            uploadOutputStream = uploadConnection.getOutputStream();

            // Chunks of at most 1 MB
            final int bufferSize = 1024 * 1024;
            // Reads until the end of the stream, so the whole file is sent whatever available()
            // reports.
            final byte[] chunk = new byte[bufferSize];
            int bytesRead;
            // Example: a 2.5 MB file goes out as reads of up to 1 MB, 1 MB and the remaining 0.5
            // MB; read may return fewer bytes, so only bytesRead bytes are written each time.
            while ((bytesRead = uploadInputStream.read(chunk, 0, chunk.length)) != -1) {
                uploadOutputStream.write(chunk, 0, bytesRead);
            }
            uploadOutputStream.flush();

            // Reading the response code finishes the request and waits for the server's reply.
            return uploadConnection.getResponseCode();
        } catch (FileNotFoundException exception) {
            return STATUS_NOT_FOUND;
        } catch (IOException | IllegalStateException exception) {
            return STATUS_IO_ERROR;
        } finally {
            // Runs on every exit, including the early returns, closing whichever streams were
            // opened and releasing the connection.
            if (uploadInputStream != null) {
                try {
                    uploadInputStream.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (uploadOutputStream != null) {
                try {
                    uploadOutputStream.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (uploadConnection != null) {
                uploadConnection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(Integer responseCode) {
        // Runs on the main thread; if the callback has been collected, the result is dropped.
        final UploadCallback listener = callbackRef != null ? callbackRef.get() : null;
        if (listener != null) {
            if (responseCode == STATUS_OK) {
                listener.onSuccess();
            } else {
                listener.onError(responseCode);
            }
        }
    }

    public interface UploadCallback {
        void onSuccess();
        void onError(int code);
    }
}
