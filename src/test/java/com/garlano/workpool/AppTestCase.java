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

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Base of the app's tests: one backend stand-in for the whole run, on a free local port, which
 * Const's base URL points at before the app first reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final BackendServer backend = BackendServer.start(0);

	static {
		System.setProperty("workpool.server", "http://localhost:" + backend.port() + "/");
	}

	/** Runs the main looper until the condition holds: background tasks and their results. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The activity the app started last, which must be of the given class, created and resumed. */
	protected static <T extends Activity> T next(Class<T> type) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNotNull(intent[0].getComponent());
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}
}
