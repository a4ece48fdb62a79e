package app.sdk;

/**
 * Runs after RetryErrorHandler's 3-second delay and asks the SocketClient to connect again.
 */
public class RetryConnectTask implements Runnable {
    public final RetryErrorHandler owner;

    public RetryConnectTask(RetryErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SocketClient.connectFor(owner.owner.owner.owner);
    }
}
