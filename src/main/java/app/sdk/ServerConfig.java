/*
 * Keeps the selected location in a lazily created shared instance and answers URL and socket
 * questions from that location's Bundle in LocationConfig. These cover building secure URLs,
 * matching a URL against the secure origin, and looking up the socket host and port. Each query
 * reads the Bundle again, so setLocation takes effect on the next call.
 */
package app.sdk;

import android.net.Uri;
import android.os.Bundle;

import timber.log.Timber;

public class ServerConfig {
    public String location = null;

    public static ServerConfig instance;
    public static ServerConfig getInstance(){
        if(instance == null){
            synchronized (ServerConfig.class){
                // Checked again inside the lock so that a thread that waited on the lock does not
                // create a second instance.
                if(instance == null){
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    public Uri.Builder buildSecureUrl(String path) {
        Bundle config = LocationConfig.getLocationConfig(this.location);
        String secureUrl = config.getString("secureUrl");
        String lang = config.getString("lang");

        Timber.d("create secure url, location=" + this.location + ", secureUrl=" + secureUrl + ", lang=" + lang);
        // The path is joined as plain text, so it needs its own leading slash unless secureUrl
        // ends with one: a base without a trailing slash plus "pay" joins with no separator.
        return Uri.parse(secureUrl + path).buildUpon();
    }

    /**
     * Whether the url is on the origin of the location's secureUrl: same scheme, host and port.
     */
    public boolean isSecureOrigin(String url) {
        Uri secure = Uri.parse(LocationConfig.getLocationConfig(this.location).getString("secureUrl"));
        // A null url parses as an empty Uri whose scheme is null, so the equals check fails and
        // the result is false.
        Uri page = Uri.parse(url == null ? "" : url);
        // getPort gives -1 when no port is written, so an explicit 443 on one side does not match
        // an omitted port on the other.
        return secure.getScheme().equals(page.getScheme()) && secure.getHost().equals(page.getHost())
                && secure.getPort() == page.getPort();
    }

    public String getSocketUrl() {
        Bundle config = LocationConfig.getLocationConfig(this.location);
        return config.getString("socketUrl");
    }

    public int getSocketPort() {
        Bundle config = LocationConfig.getLocationConfig(this.location);
        // Bundle.getInt yields 0 when the key is absent.
        return config.getInt("socketPort");
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
