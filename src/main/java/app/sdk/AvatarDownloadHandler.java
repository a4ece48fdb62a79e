/*
 * Receives the avatar download into the file passed to the constructor, using the library's file
 * response handler. Success and failure are only logged, the failure with its HTTP status code.
 */
package app.sdk;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import timber.log.Timber;

public final class AvatarDownloadHandler extends FileAsyncHttpResponseHandler {

    public AvatarDownloadHandler(File file) {
        super(file);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        Timber.i("download avatar picture success");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, File file) {
        Timber.w("download avatar picture failed, status: %d",
                statusCode);
    }
}
