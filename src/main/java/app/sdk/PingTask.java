package app.sdk;

/**
 * When run, writes a raw ping line through the given SocketClient; the write is skipped if no open
 * socket exists.
 */
public class PingTask implements Runnable {

    public final SocketClient owner;
    public PingTask(SocketClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SocketClient.sendRaw(owner, "ping\r\n");
    }
}
