package app.http.client.core;

/**
 * HTTP client settings for share media, in the shape of the HTTP client's constructor: whether to
 * work around NoHttpResponseException, the http port and the https port.
 */
public class ShareConfig {
  public final boolean fixNoHttpResponseException;
  public final int httpPort;
  public final int httpsPort;

  public ShareConfig(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
    this.fixNoHttpResponseException = fixNoHttpResponseException;
    this.httpPort = httpPort;
    this.httpsPort = httpsPort;
  }
}
