package app.social.callback;

/**
 * Part of the QQ Connect SDK stand-in (see b.connect.api.ShareHandler): the listener that hears how
 * a QQ or QZone share ended.
 */
public interface ShareListener {
  void onSuccess(Object response);

  void onCancel();

  void onError(ShareResult result);
}
