/*
 * Builds the server address on a background thread from SocketClient's static host and port, then
 * on the main thread opens a socket through the library's default server, passing the outcome to
 * ConnectCallback.
 */
package app.sdk;

import android.os.AsyncTask;

import com.koushikdutta.async.AsyncServer;

import java.net.InetSocketAddress;

public class AddressResolveTask extends AsyncTask<Void, Void, InetSocketAddress> {
    public final SocketClient owner;
    public AddressResolveTask(SocketClient owner) {
        this.owner = owner;
    }

    @Override
    public InetSocketAddress doInBackground(Void... voids) {
        // The host-name constructor of InetSocketAddress resolves the name here, off the main
        // thread.
        return new InetSocketAddress(SocketClient.getServerHost(), SocketClient.getServerPort());
    }

    @Override
    public void onPostExecute(InetSocketAddress address) {
        super.onPostExecute(address);
        AsyncServer.getDefault().connectSocket(address, new ConnectCallback(AddressResolveTask.this));
    }
}
