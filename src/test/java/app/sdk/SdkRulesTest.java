/*
 * Robolectric tests of four SDK rules: a Session's round trip through JSON and its validity
 * window, AppConfig's indexing of goods and its update flags, LocationConfig's lookup of the
 * parsed fv_config with a fallback, and PrilarelSdk.updateRoleInfo writing role fields into the
 * shared DeviceInfo. Several of these classes keep static state, such as loaded location Bundles
 * and the DeviceInfo singleton. tearDown hands that state to SdkHarness.reset after each test.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkRulesTest {

    @After
    public void tearDown() {
        SdkHarness.reset();
    }

    @Test
    public void sessionSurvivesJsonAndExpiresTenMinutesEarly() {
        // Expiry values are epoch seconds, so the millisecond clock is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // The expiry is an hour ahead, well outside the ten-minute margin, and the state is
        // OPENED, so the session starts out valid.
        Session s = new Session("7", "tok", now + 3600, "Ann", "ann@apcc.example", true, SessionState.OPENED,
                "wechat", "{}", "138", now - 60, "r1", "Knight");
        s.setLoginCounter(4);
        s.setAvatarUrl("http://127.0.0.1:18080/avatars/7.png");
        Session back = Session.fromJson(s.toJson().toString());
        // toString alone does not cover the avatar set after construction, so the avatar URL is
        // compared alongside it.
        assertEquals(s.toString() + s.getAvatarUrl(), back.toString() + back.getAvatarUrl());
        assertTrue(back.isValid());
        // 590 s ahead is inside the 600 s margin, so the session is invalid even though it has not
        // yet expired.
        back.expiresAt = now + 590;
        assertFalse(back.isValid());
        // The expiry is restored so that only the CREATED state can account for the failure below.
        back.expiresAt = now + 3600;
        back.state = SessionState.CREATED;
        assertFalse(back.isValid());
        // without a state a stored session reads as opened; text that is not JSON gives none
        assertEquals(SessionState.OPENED, Session.fromJson("{'user_id': '7'}").state);
        // Unparseable text yields null rather than an exception.
        assertNull(Session.fromJson("not json"));
    }

    @Test
    public void appConfigKeysProductsAndReadsUpdateFlags() throws Exception {
        // org.json reads single-quoted keys and strings, which keeps the literal readable.
        AppConfig config = new AppConfig(new JSONObject("{'use_custom_iap': true, 'supported_custom_iap_channels': ['alipay'],"
                + " 'goods': {'g1': {'product_ids': {'ggplay': 'p1', 'appstore': 'a1'}}},"
                + " 'package_info': {'package_version': 3, 'force_update': true, 'download_url': 'https://apcc.example/3.apk'}}"));
        // One goods entry gives three keys: its own "g1" plus one "<store>_<productId>" key per
        // product id ("ggplay_p1", "appstore_a1"), all mapped to the same object.
        assertEquals(3, config.goodsByKey.size());
        assertSame(config.goodsByKey.get("g1"), config.goodsByKey.get("ggplay_p1"));
        assertSame(config.goodsByKey.get("g1"), config.goodsByKey.get("appstore_a1"));
        // use_custom_iap set to true turns googlePlayIap off; with no flag at all (the bare config
        // below) it stays on.
        assertFalse(config.googlePlayIap);
        assertEquals(3, config.getPackageVersion());
        assertTrue(config.getForceUpdate());
        assertEquals("https://apcc.example/3.apk", config.getDownloadUrl());

        // An empty config gives version 0, no forced update and a null download URL.
        AppConfig bare = new AppConfig(new JSONObject("{}"));
        assertTrue(bare.googlePlayIap);
        assertEquals(0, bare.getPackageVersion());
        assertFalse(bare.getForceUpdate());
        assertNull(bare.getDownloadUrl());
    }

    @Test
    public void locationConfigParsesFvConfigAndFallsBack() {
        // fv_config must be loaded, with a Context, before getLocationConfig is asked for any
        // name.
        LocationConfig.loadFvConfig(Robolectric.buildActivity(Activity.class).get());
        Bundle dev = LocationConfig.getLocationConfig("localdev");
        assertEquals("http://127.0.0.1:18080", dev.getString("secureUrl"));
        assertEquals(18081, dev.getInt("socketPort"));
        assertEquals("http://127.0.0.1:18080", dev.getString("paymentCallbackUrl"));
        Bundle local = LocationConfig.getLocationConfig("local");
        assertEquals("http://127.0.0.1:4000", local.getString("secureUrl"));
        // A repeated lookup returns the same Bundle instance, not a fresh copy.
        assertSame(local, LocationConfig.getLocationConfig("local"));
        assertEquals("https://ac.example", LocationConfig.getLocationConfig("elsewhere").getString("secureUrl"));
    }

    @Test
    public void updateRoleInfoTakesMainBalanceAndNeedsNumbers() {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleid", "r1");
        role.put("rolename", "Knight");
        role.put("rolelevel", "12");
        role.put("zoneid", "3");
        role.put("zonename", "North");
        role.put("vip", "v2");
        // balance is a JSON array of id/amount pairs; only the entry with balanceid "1" becomes
        // mainBalance (250 here).
        role.put("balance", "[{'balanceid': '1', 'balancenum': '250'}]");
        PrilarelSdk sdk = new PrilarelSdk();
        sdk.updateRoleInfo(role);
        DeviceInfo info = DeviceInfo.getInstance();
        assertEquals("r1", info.getRoleId());
        assertEquals("Knight", info.getRoleName());
        assertEquals(12, info.roleLevel);
        assertEquals(250, info.mainBalance);

        role.put("balance", "[{'balanceid': '2', 'balancenum': '9'}]");
        sdk.updateRoleInfo(role);
        // With no id-1 entry the main balance drops to 0 instead of keeping the earlier 250.
        assertEquals(0, info.mainBalance);
        role.remove("balance");
        sdk.updateRoleInfo(role);
        assertEquals(0, info.mainBalance);
        role.remove("rolelevel");
        // A missing rolelevel is not defaulted; reading it as a number fails with
        // NumberFormatException.
        assertThrows(NumberFormatException.class, () -> sdk.updateRoleInfo(role));
    }
}
