/*
 * Parses the server's app-config response into public fields, with a default for each missing key.
 * Each goods entry becomes one Product, stored in goodsByKey under its goods id and under every
 * platform_productId pair, so either key reaches the same object. The Google Play flag is derived
 * from the custom-IAP settings after the channel list is read.
 */
package app.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig {

  /**
   * Stays 0 when the response has no package_info, as forceUpdate then stays false and downloadUrl
   * stays null.
   */
  public int packageVersion = 0;
  public Boolean useCustomIap;
  public JSONObject wechatInfo;
  public JSONObject weiboInfo;
  public JSONObject qqInfo;
  public JSONObject extra;
  public Boolean hasForum;
  public Boolean hasMall;
  public String appName;
  public List<String> supportedCustomIapChannels;
  public Map<String, Product> goodsByKey;
  public Boolean googlePlayIap;
  public boolean forceUpdate;
  public String downloadUrl;

  public AppConfig(JSONObject json) {
    useCustomIap = json.optBoolean("use_custom_iap", false);
    wechatInfo = json.optJSONObject("wechat_info");
    weiboInfo = json.optJSONObject("weibo_info");
    qqInfo = json.optJSONObject("qq_info");
    extra = json.optJSONObject("extra");
    hasForum = json.optBoolean("has_forum", false);
    hasMall = json.optBoolean("has_mall", false);
    appName = json.optString("app_name", "");
    supportedCustomIapChannels = new ArrayList<>();
    // A missing array leaves the channel list empty rather than null.
    JSONArray jsonArray = json.optJSONArray("supported_custom_iap_channels");
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        String channel = jsonArray.optString(i);
        supportedCustomIapChannels.add(channel);
      }
    }

    goodsByKey = new HashMap<>();
    JSONObject goodsJson = json.optJSONObject("goods");
    if (goodsJson != null) {
      // Example: goods {"g1":{"product_ids":{"ios":"p9"}}} stores one Product under both "g1" and
      // "ios_p9".
      Iterator<String> it = goodsJson.keys();
      while (it.hasNext()) {
        String goodsId = it.next();
        JSONObject goodsInfo = goodsJson.optJSONObject(goodsId);
        // Goods entries whose value is not a JSON object are skipped entirely, including their
        // product ids.
        if (goodsInfo != null) {
          Product goods = new Product(goodsInfo);
          goodsByKey.put(goodsId, goods);
          JSONObject productIds = goodsInfo.optJSONObject("product_ids");
          if (productIds != null) {
            Iterator<String> pit = productIds.keys();
            while (pit.hasNext()) {
              String platform = pit.next();
              String productId = productIds.optString(platform);
              // Platform and product id are joined with an underscore; if two goods produce the
              // same key, the one iterated later overwrites the earlier.
              String key = platform + "_" + productId;
              goodsByKey.put(key, goods);
            }
          }
        }
      }
    }

    // Without custom IAP, Google Play billing is on; with custom IAP it is on only when "ggplay"
    // is in supported_custom_iap_channels.
    if (!useCustomIap) {
      googlePlayIap = true;
    } else {
      googlePlayIap = supportedCustomIapChannels.contains("ggplay");
    }
    JSONObject pkgInfo = json.optJSONObject("package_info");
    if (pkgInfo != null) {
      packageVersion = pkgInfo.optInt("package_version", 0);
      forceUpdate = pkgInfo.optBoolean("force_update", false);
      downloadUrl = pkgInfo.optString("download_url");
    }
  }

  /**
   * Boxes the primitive field, so the result is never null.
   */
  public Boolean getForceUpdate() {
    return forceUpdate;
  }

  public int getPackageVersion() {
    return packageVersion;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public JSONObject getQqInfo() {
    return qqInfo;
  }

  public JSONObject getWechatInfo() {
    return wechatInfo;
  }

  public JSONObject getWeiboInfo() {
    return weiboInfo;
  }
}
