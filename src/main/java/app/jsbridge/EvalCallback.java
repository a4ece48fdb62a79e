package app.jsbridge;

import com.prilarel.apcc.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;

import timber.log.Timber;

public class EvalCallback implements ValueCallback<String> {

    public final MainActivity activity;
    public final String script;

    public EvalCallback(MainActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void onReceiveValue(String result) {
        // Only logs the script with its result; nothing is returned to the page.
        Timber.d("invoke js %s result: %s", script, result);
    }
}
