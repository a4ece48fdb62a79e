/*
 * Runnable that gives a purchase response to whatever purchaseCallback the owner holds when it
 * runs; with none set, the response is dropped.
 */
package app.sdk;

import org.json.JSONObject;

/**
 * Hands a purchase response to purchaseCallback once, then clears it.
 */
public class PurchaseResultTask implements Runnable {

  public final PrilarelSdk owner;
  public final JSONObject response;

  public PurchaseResultTask(PrilarelSdk sdk, JSONObject response) {
    super();
    this.owner = sdk;
    this.response = response;
  }

  @Override
  public void run() {
    if (owner.purchaseCallback != null) {
      owner.purchaseCallback.onResult(response);
      // Clearing it makes a later task or TimeoutChecker find null and skip.
      owner.purchaseCallback = null;
    }
  }
}
