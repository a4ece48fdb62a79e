package b.a.a.c.c;

import java.util.HashMap;
import java.util.Map;

import app.tracking.core.ParamsProvider;
import app.tracking.core.TrackingUploader;
import dataeye.sdk.core.ParamCache;

/**
 * The tracking vendor's account facade (not served), written over this project's tracking core:
 * the account is kept in ParamCache and added to the online record of every upload.
 */
public class c_2 implements ParamsProvider {

	public static final c_2 provider = new c_2();

	/**
	 * On login.
	 */
	public static void a(String userId) {
		ParamCache.cache.put("accountId", userId);
		if (!TrackingUploader.extraProviders.contains(provider)) {
			TrackingUploader.extraProviders.add(provider);
		}
	}

	/**
	 * On role data, which belongs to the account that sends it.
	 */
	public static void b(String userId) {
		a(userId);
	}

	@Override
	public Map getParams() {
		return new HashMap(ParamCache.cache);
	}
}
