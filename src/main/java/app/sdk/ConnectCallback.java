/*
 * Handles the outcome of a connect attempt. On success it stores the socket, starts the ping
 * cycle, attaches the data, end and close handlers, and posts a join to the main thread.
 */
package app.sdk;

import com.koushikdutta.async.AsyncSocket;

public class ConnectCallback implements com.koushikdutta.async.callback.ConnectCallback {
    public final AddressResolveTask owner;

    public ConnectCallback(AddressResolveTask owner) {
        this.owner = owner;
    }

    @Override
    public void onConnectCompleted(Exception e, AsyncSocket socket) {
        // Cleared before the error check so that a later connect call is not blocked; on failure
        // this method does nothing else.
        SocketClient.setConnecting(false);
        if (e == null) {
            SocketClient.setSocket(socket);
            // owner.owner is the SocketClient that started the resolve task.
            SocketClient.schedulePingFor(this.owner.owner);
            socket.setDataCallback(new PongHandler(ConnectCallback.this));
            socket.setEndCallback(new ConnectErrorHandler(ConnectCallback.this));
            socket.setClosedCallback(new RetryErrorHandler(ConnectCallback.this));
            SocketClient.getMainHandler().post(new JoinTask(ConnectCallback.this));
        }
    }
}
