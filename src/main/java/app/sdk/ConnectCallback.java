package app.sdk;

import com.koushikdutta.async.AsyncSocket;

/**
 * Completion listener for a socket connect attempt.
 */
public class ConnectCallback implements com.koushikdutta.async.callback.ConnectCallback {
    public final AddressResolveTask owner;

    public ConnectCallback(AddressResolveTask owner) {
        this.owner = owner;
    }

    @Override
    public void onConnectCompleted(Exception e, AsyncSocket socketConnection) {
        // The connecting flag is cleared on both success and failure. A failed attempt schedules
        // no retry here, so connect has to be called again.
        SocketClient.setConnecting(false);
        if (e == null) {
            SocketClient.setSocket(socketConnection);
            // The first ping is scheduled when the connection opens; each later ping depends on a
            // matching pong.
            SocketClient.schedulePingFor(this.owner.owner);
            socketConnection.setDataCallback(new PongHandler(ConnectCallback.this));
            socketConnection.setEndCallback(new ConnectErrorHandler(ConnectCallback.this));
            socketConnection.setClosedCallback(new RetryErrorHandler(ConnectCallback.this));
            // Join is posted to the main handler instead of being called directly on the callback
            // thread.
            SocketClient.getMainHandler().post(new JoinTask(ConnectCallback.this));
        }
    }
}
