/*
 * Shows a long toast with a custom layout at the top centre of the screen, holding a message and
 * an optional icon. A single shared instance is created lazily; show and showWithIcon both go
 * through showToast.
 */
package ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.sdk.LayoutIds;
import app.sdk.ViewIds;

import timber.log.Timber;

public class ToastHelper {
    public static ToastHelper instance;

    public ToastHelper() {
    }

    /**
     * Double-checked locking creates one shared instance the first time it is requested.
     */
    public static ToastHelper getInstance() {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper();
                }
            }
        }

        return instance;
    }

    public void showWithIcon(Activity activity, Drawable icon, String message) {
        showToast(activity, icon, message);
    }

    public void show(Activity activity, String message) {
        showToast(activity, null, message);
    }

    @SuppressLint("InflateParams")
    public final void showToast(Activity activity, Drawable icon, String message) {
        Timber.i("show toast: %s", message);
        // The message is logged before the check, so it is recorded even when no activity is
        // available to show it.
        if (activity == null) {
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because a toast's view is shown on its own.
        View popupLayout = inflater.inflate(LayoutIds.fva_popup, null);
        // Without an icon the layout's image view is left unchanged.
        if (icon != null) {
            ImageView popupIcon = popupLayout.findViewById(ViewIds.toastPopupIcon);
            popupIcon.setImageDrawable(icon);
        }
        TextView popupMessage = popupLayout.findViewById(ViewIds.toastPopupMessage);
        popupMessage.setText(message);

        // The application context lets the toast outlive the activity that asked for it.
        Toast toast = new Toast(activity.getApplicationContext());
        // Zero offsets place it flush at the top, centred horizontally.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(popupLayout);
        toast.show();
    }
}
