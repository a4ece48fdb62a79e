/*
 * Receives the value produced by a JavaScript evaluation in the X5 web view and logs it with the
 * callback name given at construction; nothing is passed back to the page.
 */
package app.jsbridge;

import com.prilarel.apcc.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;

import timber.log.Timber;

public class CallbackInvoker implements ValueCallback<String> {
    public final MainActivity activity;
    public final String callbackName;

    public CallbackInvoker(MainActivity activity, String callbackName) {
        this.activity = activity;
        this.callbackName = callbackName;
    }

    @Override
    public void onReceiveValue(String result) {
        Timber.d("invoke js callback %s result: %s", callbackName, result);
    }
}
