/*
 * Stand-in for the Facebook sign-in service, which can't be had here: the members the app calls.
 * authorize grants a session token at once and reports it to the listener's onComplete.
 */
package com.garlano.workpool.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";
	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Ignores its arguments and shows no sign-in: it makes a sixty-day token and calls onComplete
	 * at once, unlike the Facebook SDK, which reports back later.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		setAccessToken(appId + "-" + UUID.randomUUID());
		setAccessExpires(System.currentTimeMillis() + SESSION_LENGTH);
		Bundle values = new Bundle();
		values.putString(TOKEN, accessToken);
		values.putString(EXPIRES, String.valueOf(accessExpires));
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}
}
