package zentaren.share.impl;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Wraps a bitmap in a WeChat image message and sends it through the supplied IWXAPI to the scene
 * the caller names. sendShareImage first takes the bitmap from a ShareImage and then goes the same
 * way.
 */
public class WeChatImageSender {
  public IWXAPI api;

  public WeChatImageSender(IWXAPI api) {
    this.api = api;
  }

  public void sendImage(Bitmap bitmap, int scene) {
    WXImageObject imageObject = new WXImageObject(bitmap);
    WXMediaMessage mediaMessage = new WXMediaMessage();
    mediaMessage.mediaObject = imageObject;

    SendMessageToWX.Req request = new SendMessageToWX.Req();
    // The tag is fixed text plus the current time in milliseconds, so two sends within the same
    // millisecond share a tag.
    request.transaction = "acs-img-" + System.currentTimeMillis();
    request.message = mediaMessage;
    request.scene = scene;
    this.api.sendReq(request);
  }

  public void sendShareImage(ShareImage image, int scene) {
    this.sendImage(image.getBitmap(), scene);
  }
}
