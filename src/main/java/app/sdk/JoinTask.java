/*
 * Runs SocketClient.join on the main thread, reaching the client through the ConnectCallback and
 * AddressResolveTask owners.
 */
package app.sdk;

public class JoinTask implements Runnable {
    public final ConnectCallback owner;

    public JoinTask(ConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.owner.owner.join();
    }
}
