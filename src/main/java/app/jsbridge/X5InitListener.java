/*
 * Callback for X5 web core pre-initialization. It ignores core-init completion and only logs
 * whether view initialization succeeded; the stored application is not read.
 */
package app.jsbridge;

import com.prilarel.apcc.Application;
import com.tencent.smtt.sdk.QbSdk;

import timber.log.Timber;

public class X5InitListener implements QbSdk.PreInitCallback {

    public final Application application;

    public X5InitListener(Application application) {
        this.application = application;
    }

    @Override
    public void onCoreInitFinished() {
    }

    @Override
    public void onViewInitFinished(boolean initResult) {
        Timber.d("onViewInitFinished is " + initResult);
    }
}
