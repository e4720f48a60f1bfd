/*
 * Downloads one file over GET and writes its bytes to a target path, reporting the outcome through
 * an optional DownloadCallback. parseNetworkResponse passes any response body through as a
 * success. deliverResponse then sends the bytes through onBytesReceived to the inner listener.
 * That listener writes the file and calls onFileDownloaded, or calls onDownloadFailed if any
 * exception is thrown. Volley errors are logged by the static listener and also passed to the
 * callback through deliverError.
 */
package org.jz.virtual.net.download;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jz.virtual.utils.Logger;

public class SplashADDownloadRequest extends Request<byte[]> {
    private static final String TAG = "SplashADDownloadRequest";
    private String savePath;
    private boolean keepFile;
    private DownloadCallback callback;

    private static ErrorListener errorListener = new ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.debug(TAG, "onErrorResponse : " + error.toString());
        }
    };

    /**
     * Writes on the thread that delivers the response, since deliverResponse calls it directly.
     */
    private Response.Listener<byte[]> responseListener = new Listener<byte[]>() {
        public void saveBytes(byte[] bytes) {
            File saveFile;
            try {
                saveFile = new File(savePath);
                // FileOutputStream truncates any existing file at savePath, and a missing parent
                // directory throws, which ends in onDownloadFailed.
                InputStream is = new ByteArrayInputStream(bytes);
                OutputStream os = new FileOutputStream(saveFile);
                try {
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until the array stream reports -1 at its end.
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                } finally {
                    // The output stream is closed even when a write throws; that exception then
                    // reaches the catch and notifyFailed.
                    os.close();
                }
                // Reached only after every byte was written and the stream closed.
                notifySaved(saveFile);
            } catch (Exception e) {
                notifyFailed(e.toString());
            }
        }

        @Override
        public void onResponse(byte[] response) {
            saveBytes(response);
        }

    };

    public SplashADDownloadRequest(boolean keep, String url, String target, DownloadCallback cb) {
        super(Method.GET, url, errorListener);
        keepFile = keep;
        savePath = target;
        callback = cb;
    }

    private void notifySaved(File file) {
        // With no callback, success is only logged.
        if (null != callback) {
            callback.onFileDownloaded(file);
        }
        if (keepFile) ;
        Logger.debug(TAG, "save file: " + (file == null ? "null" : file.toString()));
    }

    private void notifyFailed(String info) {
        if (null != callback) {
            callback.onDownloadFailed(info);
        }
        Logger.debug(TAG, "deliverFailed: " + info);
    }

    /**
     * Protected hook: deliverResponse only calls this, so overriding it replaces the file saving.
     */
    protected void onBytesReceived(byte[] bytes) {
        responseListener.onResponse(bytes);
    }

    @Override protected void deliverResponse(byte[] response) {
        onBytesReceived(response);
    }

    /**
     * The static error listener cannot reach this request's callback, so a failed request is
     * reported to it here.
     */
    @Override public void deliverError(VolleyError error) {
        super.deliverError(error);
        notifyFailed(error.toString());
    }

    @Override protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The bytes are passed on as received, with no content check; the cache headers let Volley
        // cache the response.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    // 回调定义
    public interface DownloadCallback {
        /**
         * Called after the file has been written and closed, with the File at the target path.
         */
        void onFileDownloaded(File cached);

        /**
         * Receives the text of the thrown exception or of the VolleyError.
         */
        void onDownloadFailed(String info);
    }
}
