/*
 * Gives every app test one shared BackendServer on a local port, plus helpers that drive it and
 * the app's Robolectric screens. The static block sets the "workpool.server" property and installs
 * AndroidKeyStore once, before any test method runs. Tests create accounts through api and
 * newUser, and signIn writes the same preferences the app reads. They wait on asynchronous work
 * with waitFor and take the screens the app starts with next.
 */
package com.garlano.workpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.WebInterface;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;
import keystore.AndroidKeyStore;

/**
 * Base of the app's tests: one backend stand-in for the whole run, on a free local port, which
 * Const's base URL points at before the app first reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Static, so all test classes in the JVM share one server and its accounts; this is why every
	 * test picks user names with its own prefix.
	 */
	protected static final BackendServer backend = BackendServer.start(0);

	static {
		// The URL is built from the port the server actually took and ends in a slash, so api can
		// append a bare path such as "login".
		System.setProperty("workpool.server", "http://localhost:" + backend.port() + "/");
		AndroidKeyStore.install();
	}

	/** Posts to the backend stand-in as the app does, e.g. api("login", "username", "ann", "password", "pw"). */
	protected static JSONObject api(String path, String... namesAndValues) throws Exception {
		// Arguments are read in pairs, name then value; an odd count makes the last name read past
		// the array and throw ArrayIndexOutOfBoundsException.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		// Only the first object of the reply array is returned, so every endpoint called through
		// here must answer with a non-empty JSON array.
		return new JSONArray(WebInterface.doPost(Const.SERVER_URL + path, params).response).getJSONObject(0);
	}

	/** A new account on the stand-in (password "secret1", email NAME@example.com); returns its id. */
	protected static String newUser(String username) throws Exception {
		// The signup reply is not checked; the login that follows confirms the account and yields
		// its id.
		api("signup", "firstname", "First" + username, "lastname", "Last" + username, "username", username,
				"emailid", username + "@example.com", "password", "secret1", "imagename", "", "imagecontent", "");
		return api("login", "username", username, "password", "secret1").getString("id");
	}

	/** Signs the user in as ApiLogin leaves it: their id, name and (encrypted) password in the preferences. */
	protected static String signIn(String username) throws Exception {
		String id = newUser(username);
		// Written to the application context that the activities read, so screens built afterwards
		// see this user as signed in.
		Pref.setValue(RuntimeEnvironment.getApplication(), Const.USER_ID, id);
		Pref.setValue(RuntimeEnvironment.getApplication(), Const.USER_NAME, username);
		Pref.setValue(RuntimeEnvironment.getApplication(), Const.EMAIL_ID, username + "@example.com");
		Pref.setSecret(RuntimeEnvironment.getApplication(), Const.PASSWORD, "secret1");
		return id;
	}

	/** Runs the main looper until the condition holds: background tasks and their results. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is on the wall clock, not Robolectric's clock, because the background work
		// runs on real threads in real time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling the main looper delivers callbacks posted by background tasks before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// Checked after the condition, so a condition that is true at the deadline still
			// passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The activity the app started last, which must be of the given class, created and resumed. */
	protected static <T extends Activity> T next(Class<T> type) throws Exception {
		final Intent[] intent = new Intent[1];
		// The one-slot array carries the intent out of the lambda. getNextStartedActivity consumes
		// what it returns, so successive calls to next take successive started activities.
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNotNull("started " + intent[0], intent[0].getComponent());
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		// The activity is built from the app's own intent so its extras arrive, and setup takes it
		// through create, start and resume.
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}
}
