package app.sdk;

import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.callback.CompletedCallback;

import timber.log.Timber;

/**
 * Write completion callback that closes the socket when a send fails.
 */
public class SendCallback implements CompletedCallback {
    public final SocketClient client;
    public final String message;

    public SendCallback(SocketClient client, String message) {
        this.client = client;
        this.message = message;
    }

    @Override
    public void onCompleted(Exception e) {
        // A null exception means the write succeeded.
        if (e != null) {
            Timber.d("send message %s failed, close socket", message);
            // Closes the current static socket, which may differ from the one the write used;
            // closing it triggers the reconnect callbacks. The close handler may have cleared it.
            AsyncSocket socket = SocketClient.getSocket();
            if (socket != null) {
                socket.close();
            }
        }
    }
}
