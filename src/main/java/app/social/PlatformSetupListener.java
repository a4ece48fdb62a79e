/*
 * Wraps a login-state listener so that, when the state is logged in, WeChat, Weibo and QQ are set
 * up from the owner's appConfig before the wrapped listener hears the state. Each platform is set
 * up only when its config exists and its needed keys are non-blank, and each success sets the
 * matching PrilarelSdk enabled flag; blank values only log a warning. The wrapped callback gets
 * the state afterwards, whether it is true or false.
 */
package app.social;

import app.sdk.PrilarelSdk;
import app.sdk.SdkUtils;

import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import org.json.JSONObject;

import timber.log.Timber;

public class PlatformSetupListener implements PrilarelSdk.LoginStateListener {

	public final SocialPlugin owner;

	public final PrilarelSdk.LoginStateListener callback;

	public PlatformSetupListener(SocialPlugin owner, PrilarelSdk.LoginStateListener callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onStateChanged(boolean logined) {
		if (logined) {
			// 将微信配置信息初始化
			JSONObject wxConfig = owner.appConfig.getWechatInfo();
			// WeChat also needs the WeChat app installed; without it the same warning as for
			// missing config is logged.
			if (wxConfig != null && owner.wxApi.isWXAppInstalled()) {
				// The null fallback lets isBlank treat an absent key like an empty one.
				String appId = wxConfig.optString("app_id", null);
				if (!SdkUtils.isBlank(appId)) {
					PrilarelSdk.wechatEnabled = true;// 修改微信初始化状态
					SocialPlugin.setWeixinAppId(owner, appId);
					// 将该app注册到微信
					owner.wxApi.registerApp(appId);
				} else {
					Timber.w("微信后台分配的APP ID未提交到示例平台管理后台，将无法使用微信相关功能");
				}
			} else {
				Timber.w("示例平台管理后台应用未添加微信SDK信息，将无法使用微信相关功能");
			}

			// 初始化微博信息
			JSONObject weiboConfig = owner.appConfig.getWeiboInfo();
			if (weiboConfig != null) {
				String appKey = weiboConfig.optString("app_key", null);
				String redirectUri = weiboConfig.optString("redirect_uri", null);
				if (!SdkUtils.isBlank(appKey)) {
					if (!SdkUtils.isBlank(redirectUri)) {
						PrilarelSdk.weiboEnabled = true;
						SocialPlugin.setWeiboAppKey(owner, appKey);
						// The Weibo API object is created and registered with the app key,
						// redirect URI and scope string, then any saved token is reloaded into
						// weiboSession.
						owner.authManager = WBAPIFactory.createWBAPI(owner.activity);
						owner.authManager.registerApp(owner.activity,
								new AuthInfo(owner.activity, SocialPlugin.getWeiboAppKey(owner), redirectUri, 
										"email," +
										"direct_messages_read," +
										"direct_messages_write," +
										"friendships_groups_read," +
										"friendships_groups_write," +
										"statuses_to_me_read," +
										"follow_app_official_microblog," +
										"invitation_write"));
						owner.weiboSession = AccessTokenHelper.readAccessToken(owner.activity);
					} else {
						Timber.w("微博后台登记的redirect_uri未提交到示例后台，将无法使用微博相关功能");
					}
				} else {
					Timber.w("微博后台登记的app_key未提交到示例后台，将无法使用微博相关功能");
				}

			}

			JSONObject qqConfig = owner.appConfig.getQqInfo();
			// Unlike WeChat, a missing QQ config object logs nothing.
			if (qqConfig != null) {
				String appId = qqConfig.optString("app_id", null);
				if (!SdkUtils.isBlank(appId)) {
					PrilarelSdk.qqEnabled = true;
					SocialPlugin.setQqAppId(owner, appId);
				} else {
					Timber.w("应用宝后台登记的app_id未提交到示例后台，将无法使用QQ登录分享相关功能");
				}
			}
		}
		this.callback.onStateChanged(logined);
	}
}
