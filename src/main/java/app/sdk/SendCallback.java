package app.sdk;

import app.net.async.callback.ExceptionCallback;

import util.log.Logger;

/**
 * Write completion callback that closes the socket when a send fails.
 */
public class SendCallback implements ExceptionCallback {
    public final SocketClient client;
    public final String message;

    public SendCallback(SocketClient client, String message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public void onException(Exception e) {
        // A null exception means the write succeeded.
        if (e != null) {
            Logger.debug("send message %s failed, close socket", message);
            // Closes the current static socket, which may differ from the one the write used;
            // closing it triggers the reconnect callbacks.
            SocketClient.getSocket().close();
        }
    }
}
