/*
 * Stand-in for the push service's client, which can't be had here: the members the app calls.
 * register gives this device a registration id, kept in its preferences, that getRegistrationId
 * returns from then on; nothing marks it as registered on the server.
 */
package com.google.android.gcm;

import android.content.Context;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/**
	 * Stores a made-up id at once, unlike the GCM library, which asks the push service and
	 * delivers the id later.
	 */
	public static void register(Context context, String... senderIds) {
		preferences(context).edit().putString(PROPERTY_REG_ID, "device-" + UUID.randomUUID()).commit();
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void onDestroy(Context context) {
	}

	private static android.content.SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
