/*
 * Handles the result of a script that reports whether the page's JavaScript has initialized. A
 * "true" result clears every pending message and callback on the activity's handler. Any other
 * value shows a non-cancelable timeout dialog with a wait button and a reload button.
 */
package app.jsbridge;

import android.app.AlertDialog;

import com.prilarel.apcc.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;

import timber.log.Timber;

public class CheckJsInitCallback implements ValueCallback<String> {

    public final MainActivity activity;

    public CheckJsInitCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String result) {
        Timber.d("checkJSInit %s result: %s", "inited", result);
        // The comparison is exact, so null, "false" or a quoted "\"true\"" all go to the dialog
        // branch.
        if("true".equals(result)) {
            MainActivity.getHandler(activity).removeCallbacksAndMessages(null);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
            builder.setCancelable(false);
            builder.setMessage("加载超时");
            builder.setPositiveButton("等待", new EmptyDialogClickListener(this));
            builder.setNegativeButton("重新加载", new AlertHostRestartListener(this));
            builder.show();
        }
    }
}
