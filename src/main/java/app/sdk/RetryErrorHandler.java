package app.sdk;

import com.koushikdutta.async.callback.CompletedCallback;

/**
 * On the socket's closed callback, drops the stored socket and the joined user id, then posts
 * RetryConnectTask to the main thread 3000 ms later.
 */
public class RetryErrorHandler implements CompletedCallback {
    public final ConnectCallback owner;
    public RetryErrorHandler(ConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Exception e) {
        SocketClient.setSocket(null);
        SocketClient.setChanUserId(null);
        SocketClient.getMainHandler().postDelayed(new RetryConnectTask(RetryErrorHandler.this), 3000);
    }
}
