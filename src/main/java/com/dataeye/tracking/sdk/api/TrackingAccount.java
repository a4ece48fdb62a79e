package com.dataeye.tracking.sdk.api;

import java.util.HashMap;
import java.util.Map;

import app.tracking.core.ParamsProvider;
import app.tracking.core.TrackingUploader;
import dataeye.sdk.core.ParamCache;

/**
 * The tracking vendor's account facade (not served), written over this project's tracking core:
 * the account is kept in ParamCache and added to the online record of every upload.
 */
public class TrackingAccount implements ParamsProvider {

	public static final TrackingAccount provider = new TrackingAccount();

	/**
	 * On login.
	 */
	public static void login(String userId) {
		// Replaces any earlier account id.
		ParamCache.cache.put("accountId", userId);
		// The provider is added only once, so later logins just update the cache.
		if (!TrackingUploader.extraProviders.contains(provider)) {
			TrackingUploader.extraProviders.add(provider);
		}
	}

	/**
	 * On role data, which belongs to the account that sends it.
	 */
	public static void onRoleData(String userId) {
		login(userId);
	}

	@Override
	public Map getParams() {
		// Returns a copy of the cache, so later puts don't change params already handed out.
		return new HashMap(ParamCache.cache);
	}
}
