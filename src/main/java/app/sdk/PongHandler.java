package app.sdk;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;

/**
 * Data callback that answers a matching pong by scheduling the next ping.
 */
public class PongHandler implements DataCallback {
    public final ConnectCallback owner;
    public PongHandler(ConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList data) {
        // Decodes the bytes with the platform default charset.
        String recv = new String(data.getAllByteArray());
        // A packet holding the line "pong\r\n" matches, also when merged with other data. A pong
        // split across packets is ignored, and then no further ping is scheduled.
        if (recv.contains("pong\r\n")) {
            SocketClient.schedulePingFor(this.owner.owner.owner);
        }
    }
}
