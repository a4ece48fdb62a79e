/*
 * Reads the location elements of the fv_config XML resource into Bundles keyed by their name
 * attribute, and looks them up by name. A lookup for a name that has not been loaded gets a
 * built-in fallback Bundle. That fallback is cached until loadFvConfig stores the same name and
 * replaces it. All state is one static map shared by both methods.
 */
package app.sdk;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * 用于保存和读取各location的URL地址配置
 *
 * <p>包含secureUrl，socketUrl，socketPort及lang等
 */
public class LocationConfig {
  /**
   * Process-wide map, filled both by loadFvConfig and by fallbacks that getLocationConfig creates.
   */
  public static final HashMap<String, Bundle> locationBundles = new HashMap<String, Bundle>();

  public static void loadFvConfig(Activity context) {
    Timber.i("init fvconfig....");
    XmlResourceParser xml = context.getResources().getXml(XmlIds.fv_config);
    try {
      // Pull-parser loop: only START_TAG events for location elements do anything, and every
      // event, including those, advances through next().
      while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
        if (xml.getEventType() == XmlPullParser.START_TAG) {
          if (xml.getName().equals("location")) {
            // A location element without a name attribute is stored under the null key, and a
            // repeated name replaces the earlier entry.
            String name = xml.getAttributeValue(null, "name");
            String secureUrl = xml.getAttributeValue(null, "secureUrl");
            String socketUrl = xml.getAttributeValue(null, "socketUrl");
            String socketPort = xml.getAttributeValue(null, "socketPort");
            String paymentCallbackUrl = xml.getAttributeValue(null, "paymentCallbackBase");
            String lang = xml.getAttributeValue(null, "lang");
            Timber.i("read fvconfig from xml file: %s", name);
            Timber.i("secureUrl: %s", secureUrl);
            Timber.i("socketUrl: %s", socketUrl);
            Timber.i("socketPort: %s", socketPort);
            Timber.i("lang: %s", lang);
            Bundle b = new Bundle();
            b.putString("secureUrl", secureUrl);
            b.putString("socketUrl", socketUrl);
            // A missing or non-numeric socketPort makes parseInt throw NumberFormatException,
            // which neither catch clause handles, so it leaves the method after finally closes the
            // parser.
            b.putInt("socketPort", Integer.parseInt(socketPort));
            b.putString("lang", lang);
            // An absent or empty paymentCallbackBase falls back to secureUrl, so every location
            // loaded from XML has this key.
            if (paymentCallbackUrl == null || TextUtils.isEmpty(paymentCallbackUrl)) {
              b.putString("paymentCallbackUrl", secureUrl);
            } else {
              b.putString("paymentCallbackUrl", paymentCallbackUrl);
            }
            locationBundles.put(name, b);
          }
        } else if (xml.getEventType() == XmlPullParser.END_TAG) {
          // end tags are not needed
        } else if (xml.getEventType() == XmlPullParser.TEXT) {
          // no plain text required
        }

        xml.next();
      }
    } catch (XmlPullParserException e) {
      // A parse or read error stops the loop; locations stored before it are kept, and finally
      // still closes the parser.
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      xml.close();
    }
  }

  /**
   * On a miss, this builds a fallback chosen by name, stores it and logs the warning, so a later
   * lookup for the same name is served from the map without a warning.
   */
  public static Bundle getLocationConfig(String location) {
    Bundle b = locationBundles.get(location);
    if (b == null) {
      Timber.w("config of location " + location + " is null");
      b = new Bundle();
      // A null location that is not already a key in the map throws NullPointerException here.
      if (location.equals("cn")) {
        b.putString("secureUrl", "https://ac.example");
        b.putString("socketUrl", "ac.example");
        b.putInt("socketPort", 9527);
        b.putString("lang", "zh_cn");
      } else if (location.equals("en")) {
        b.putString("secureUrl", "https://ac-en.example");
        b.putString("socketUrl", "ac-en.example");
        b.putInt("socketPort", 9527);
        b.putString("lang", "en_us");
      } else if (location.equals("dev")) {
        b.putString("secureUrl", "http://dev.example");
        b.putString("socketUrl", "dev.example");
        b.putInt("socketPort", 9527);
        b.putString("lang", "zh_cn");
      } else if (location.equals("office")) {
        b.putString("secureUrl", "http://192.168.12.17:4000");
        b.putString("socketUrl", "192.168.12.17");
        b.putInt("socketPort", 9527);
        b.putString("lang", "zh_cn");
      } else if (location.equals("local")) {
        b.putString("secureUrl", "http://127.0.0.1:4000");
        b.putString("socketUrl", "127.0.0.1");
        b.putInt("socketPort", 9527);
        b.putString("lang", "en_us");
      } else {
        b.putString("secureUrl", "https://ac.example");
        b.putString("socketUrl", "ac.example");
        b.putInt("socketPort", 9527);
        b.putString("lang", "zh_cn");
      }
      locationBundles.put(location, b);
    }
    return b;
  }
}
