package app.social.callback;

/**
 * Part of the QQ Connect SDK stand-in (see b.connect.api.ShareHandler): why a QQ or QZone share
 * failed.
 */
public class ShareResult {
  public final String message;

  public ShareResult(String message) {
    this.message = message;
  }
}
