package app.jsbridge;

import android.view.View;

import com.prilarel.apcc.MainActivity;

public class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final MainActivity activity;
    public final View view;

    public UiVisibilityListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Re-apply immersive full screen once the fullscreen flag has been cleared
        if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
            // Runs only when the fullscreen bit is clear, so setting it here doesn't keep
            // re-entering this branch. Sticky immersive mode lets the bars show briefly on a swipe
            // and hide again.
            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
