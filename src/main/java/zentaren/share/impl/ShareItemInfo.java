package zentaren.share.impl;

import android.content.Context;

/**
 * Title and icon of each share type shown in the share sheet: 1 WeChat chat, 2 WeChat timeline,
 * 3 Weibo, 4 QQ, 5 QZone. The type is also the result code the sheet returns when it is picked.
 */
public class ShareItemInfo {

  /**
   * String resource of the title; 0 for an unknown type.
   */
  public static int getTitle(int shareType) {
    switch (shareType) {
      case 1:
        // Titles come from app.R, while icons are looked up by name in the given context's
        // package.
        return app.R.string.fv_share_wechat;
      case 2:
        return app.R.string.fv_share_wechat_timeline;
      case 3:
        return app.R.string.fv_share_weibo;
      case 4:
        return app.R.string.fv_share_qq;
      case 5:
        return app.R.string.fv_share_qzone;
      default:
        return 0;
    }
  }

  /**
   * Drawable resource of the icon, found by name in the given context's package; 0 for an unknown
   * type.
   */
  public static int getIconRes(int shareType, Context context) {
    String name;
    switch (shareType) {
      case 1:
        name = "fv_share_wechat";
        break;
      case 2:
        name = "fv_share_wechat_timeline";
        break;
      case 3:
        name = "fv_share_weibo";
        break;
      case 4:
        name = "fv_share_qq";
        break;
      case 5:
        name = "fv_share_qzone";
        break;
      default:
        return 0;
    }
    // getIdentifier gives 0 when the package has no drawable of that name, the same as an unknown
    // type. Because the lookup is by name at run time, resource shrinking must keep these
    // drawables.
    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
  }
}
