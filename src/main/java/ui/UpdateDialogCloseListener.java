/*
 * Closes the update dialog when its close control is clicked.
 */
package ui;

import android.view.View;

import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

public class UpdateDialogCloseListener implements View.OnClickListener {
    public final FVUpdateDialog dialog;

    public UpdateDialogCloseListener(FVUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.finish();
    }
}
