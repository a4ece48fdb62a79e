/*
 * Applies a page-supplied color string such as "#FF8800" to the splash layout background;
 * Color.parseColor throws on unparseable strings.
 */
package app.jsbridge;

import android.graphics.Color;

import com.prilarel.apcc.MainActivity;

public class SetBgColorTask implements Runnable {

	public final SplashJsBridge bridge;
	public final String color;

	public SetBgColorTask(SplashJsBridge bridge, String color) {
		this.bridge = bridge;
		this.color = color;
	}

	@Override
	public void run() {
		MainActivity.mSplashDialog.setLayoutColor(Color.parseColor(color));
	}
}
