package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

/**
 * Test double of the Alipay SDK's PayTask: the Alipay app is absent here and the SDK's own class
 * can't be instrumented by Robolectric, so on the test class path this one comes first. payV2
 * answers with the result the Alipay app would give (set by the test) and notes the order it was
 * handed and the thread it ran on.
 */
public class PayTask {
  /**
   * Static so the test can set it before the app creates its own PayTask; left unset, payV2
   * returns null.
   */
  public static Map<String, String> answer;
  /**
   * Holds only the last call's order; reset() leaves it as is.
   */
  public static String order;
  public static Thread thread;

  public PayTask(Activity activity) {
  }

  public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
    order = orderInfo;
    thread = Thread.currentThread();
    return answer;
  }
}
