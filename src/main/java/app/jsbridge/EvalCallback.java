package app.jsbridge;

import com.prilarel.apcc.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;

import timber.log.Timber;

public class EvalCallback implements ValueCallback<String> {

    public final MainActivity activity;
    public final String type;

    public EvalCallback(MainActivity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onReceiveValue(String result) {
        // Only logs the function name with its result; nothing is returned to the page.
        Timber.d("invoke js %s result: %s", type, result);
    }
}
