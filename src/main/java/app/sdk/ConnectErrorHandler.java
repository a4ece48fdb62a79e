/*
 * On the socket's end callback, drops the stored socket and the joined user id, then posts a
 * reconnect to the main thread 3000 ms (3 s) later.
 */
package app.sdk;

import com.koushikdutta.async.callback.CompletedCallback;

public class ConnectErrorHandler implements CompletedCallback {
    public final ConnectCallback owner;
    public ConnectErrorHandler(ConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Exception e) {
        SocketClient.setSocket(null);
        SocketClient.setChanUserId(null);
        SocketClient.getMainHandler().postDelayed(new ReconnectTask(ConnectErrorHandler.this), 3000);
    }
}
