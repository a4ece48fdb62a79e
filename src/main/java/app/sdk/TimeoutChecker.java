/*
 * Fails any pending login or purchase callback with a timeout result when run, but only under the
 * time condition below.
 */
package app.sdk;

public class TimeoutChecker implements Runnable {

  public final PrilarelSdk owner;
  public long startTime;

  public TimeoutChecker(PrilarelSdk sdk) {
    this.owner = sdk;
    startTime = System.currentTimeMillis();
  }

  @Override
  public void run() {
    // startTime is fixed at construction, so this fires only if the checker was created more than
    // 10000 ms after owner.resumeTime, e.g. 12000 - 1000 = 11000.
    if (owner.resumed
        && (startTime - owner.resumeTime) > 10000L) {
      if (owner.loginCallback != null) {
        owner.loginCallback.onResult(SdkUtils.failureResult("login timeout"));
        owner.loginCallback = null;
      }
      if (owner.purchaseCallback != null) {
        owner.purchaseCallback.onResult(SdkUtils.failureResult("purchase timeout"));
        owner.purchaseCallback = null;
      }
    }
  }
}
