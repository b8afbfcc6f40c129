/*
 * Collects device identifiers and attributes once into a map and serves them as a URL query
 * string, as a copy, or as just the three uuids. The single instance is built from the application
 * context on the first init() or getInstance(). uuid2 is generated once and stored under
 * "RG_Device_Id" in the "data" preferences, so it survives restarts. After construction the values
 * never change for the process.
 */
package com.lantetix.systeminfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device parameters sent with every request: uuid1 (Android id), uuid2 (an id generated once and
 * kept in prefs), uuid3 (build fingerprint), tid (model), os, root, pkg.
 */
public final class DeviceInfo {
	private static DeviceInfo instance;
	private final HashMap<String, String> params = new HashMap<String, String>();

	private DeviceInfo(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		String uuid2 = prefs.getString("RG_Device_Id", null);
		if (uuid2 == null) {
			// A random UUID without its dashes: 32 hexadecimal characters.
			uuid2 = UUID.randomUUID().toString().replace("-", "");
			// commit() writes synchronously, so the id is stored before the constructor continues.
			prefs.edit().putString("RG_Device_Id", uuid2).commit();
		}
		// A null Android id becomes an empty string so URL encoding never sees null.
		// String.valueOf turns a null Build field into "null".
		params.put("uuid1", androidId == null ? "" : androidId);
		params.put("uuid2", uuid2);
		params.put("uuid3", String.valueOf(Build.FINGERPRINT));
		params.put("tid", String.valueOf(Build.MODEL));
		params.put("os", String.valueOf(Build.VERSION.RELEASE));
		// Root status is checked once, at construction.
		params.put("root", RootChecker.isRooted() ? "1" : "0");
		params.put("pkg", context.getPackageName());
	}

	/**
	 * Synchronized so two threads calling at once cannot build two instances.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context.getApplicationContext());
		}
	}

	public static DeviceInfo getInstance(Context context) {
		init(context);
		return instance;
	}

	/** "k=v&" pairs, URL-encoded, ending in "&". */
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		// HashMap order is unspecified, so parameter order in the string may vary. Values are
		// URL-encoded, keys are not.
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue())).append('&');
		}
		return sb.toString();
	}

	/** A copy of all parameters, for callers that add their own. */
	public HashMap getDeviceParams() {
		// A new map, so keys a caller adds do not reach the shared params.
		return new HashMap<String, String>(params);
	}

	/**
	 * Returns a fresh map with only uuid1, uuid2 and uuid3.
	 */
	public Map getIdentifiers() {
		HashMap<String, String> ids = new HashMap<String, String>();
		ids.put("uuid1", params.get("uuid1"));
		ids.put("uuid2", params.get("uuid2"));
		ids.put("uuid3", params.get("uuid3"));
		return ids;
	}
}
