/*
 * Finishes the update dialog of the given update bridge when run.
 */
package ui;

import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

public class FinishUpdateTask implements Runnable {
    public final FVUpdateDialog.UpdateJsBridge owner;

    public FinishUpdateTask(FVUpdateDialog.UpdateJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.dialog.finish();
    }
}
