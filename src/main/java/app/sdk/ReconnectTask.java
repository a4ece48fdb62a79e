package app.sdk;

/**
 * Runs after ConnectErrorHandler's 3-second delay and asks the SocketClient to connect again.
 */
public class ReconnectTask implements Runnable {
    public final ConnectErrorHandler owner;

    public ReconnectTask(ConnectErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SocketClient.connectFor(owner.owner.owner.owner);
    }
}
