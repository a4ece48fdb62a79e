/*
 * Parses one goods entry from the app config into public fields; through org.json's opt methods a
 * missing string becomes "" and a missing price 0.
 */
package app.sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Product {

  public String goodsId;
  public String name;
  public String title;
  public String description;
  public int price;
  public String currency;
  public String productId;
  public String iconUrl;
  public Map<String, String> productIds;

  public Product(JSONObject json) {
    goodsId = json.optString("id");
    name = json.optString("name");
    title = json.optString("title");
    description = json.optString("description");
    price = json.optInt("price");
    currency = json.optString("currency");
    productId = json.optString("product_id");
    iconUrl = json.optString("icon");
    // Maps each platform name to that platform's product id, e.g. {"ios":"p9"}; it is left empty
    // when product_ids is absent.
    productIds = new HashMap<>();
    JSONObject ids = json.optJSONObject("product_ids");
    if (ids != null) {
      Iterator<String> it = ids.keys();
      while (it.hasNext()) {
        String key = it.next();
        String value = ids.optString(key);
        productIds.put(key, value);
      }
    }
  }
}
