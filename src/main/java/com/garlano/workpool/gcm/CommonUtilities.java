package com.garlano.workpool.gcm;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	public static final String  SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String TAG = "Bookmix App";

	public static final String DISPLAY_MESSAGE_ACTION = "com.garlano.workpool.DISPLAY_MESSAGE";

	/**
	 * This is the extra's key, not its content; receivers must read it with this same string.
	 */
	public static final String EXTRA_MESSAGE = "Message from Bookmix App";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Only receivers registered for DISPLAY_MESSAGE_ACTION get this broadcast.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
