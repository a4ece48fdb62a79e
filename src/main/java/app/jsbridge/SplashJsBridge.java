/*
 * JavaScript interface for the splash page: each method posts a matching task to the main-thread
 * handler, because the WebView calls these methods on a background thread and the splash dialog's
 * views must be changed on the UI thread. The tasks reach the dialog through MainActivity's static
 * mSplashDialog. getSystemInfo returns nothing directly; its answer arrives later through
 * invokeCallback.
 */
package app.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.prilarel.apcc.MainActivity;

/**
 * 用于闪屏页js和app交互 <br/>
 *
 */
public class SplashJsBridge {

	/**
	 * A separate static handler from GameJsBridge's, but on the same main looper.
	 */
	public static Handler m_Handler = new Handler(Looper.getMainLooper());

	/**
	 * app
	 */
	public MainActivity mMainActivity = null;

	public SplashJsBridge(MainActivity mainActivity) {
		this.mMainActivity = mainActivity;
	}

	@JavascriptInterface
	public void setTips(String tips) {
		m_Handler.post(new SetTipsTask(this, tips));
	}

	@JavascriptInterface
	public void bgColor(String color) {
		m_Handler.post(new SetBgColorTask(this, color));
	}

	@JavascriptInterface
	public void setFontColor(String color) {
		m_Handler.post(new SetFontColorTask(this, color));
	}

	@JavascriptInterface
	public void showTextInfo(boolean visible) {
		m_Handler.post(new ShowTextInfoTask(this, visible));
	}

	@JavascriptInterface
	public void loading(double progress) {
		m_Handler.post(new LoadingProgressTask(this, progress));
	}

	@JavascriptInterface
	public void hideSplash() {
		m_Handler.post(new HideSplashTask(this));
	}

	@JavascriptInterface
	public void getSystemInfo() {
		m_Handler.post(new SystemInfoTask(this));
	}
}
