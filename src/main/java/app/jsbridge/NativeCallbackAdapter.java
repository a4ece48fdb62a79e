/*
 * SDK init callback tied to an InitTask; it declares no methods and only keeps the task.
 */
package app.jsbridge;

import app.sdk.PrilarelSdk;

public class NativeCallbackAdapter implements PrilarelSdk.InitCallback {
    public final InitTask parent;

    public NativeCallbackAdapter(InitTask parent) {
        this.parent = parent;
    }
}
