/*
 * Sets the splash tips text color from a page string like "#AARRGGBB"; Color.parseColor throws
 * IllegalArgumentException when it cannot parse it.
 */
package app.jsbridge;

import android.graphics.Color;

import com.prilarel.apcc.MainActivity;

public class SetFontColorTask implements Runnable {

	public final SplashJsBridge bridge;

	public final String color;

	public SetFontColorTask(SplashJsBridge bridge, String color) {
		this.bridge = bridge;
		this.color = color;
	}

	@Override
	public void run() {
		MainActivity.mSplashDialog.setTipsTextColor(Color.parseColor(color));
	}
}
