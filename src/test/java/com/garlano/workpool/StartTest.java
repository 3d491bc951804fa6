/*
 * Starts the app from its launcher intent and checks that Splash comes first and then opens Login
 * with its sign-in form.
 */
package com.garlano.workpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garlano.workpool.ui.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

	@Test
	public void launcherOpensLoginAfterTheSplash() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garlano.workpool");
		// The manifest's launcher must point at Splash.
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(Splash.class, launch).setup();

		// Login is only reached as the activity Splash starts.
		Login login = next(Login.class);
		assertTrue(login.findViewById(R.id.edit_user_name_email) instanceof EditText);
		assertTrue(login.findViewById(R.id.edit_password) instanceof EditText);
		assertTrue(login.findViewById(R.id.cb_remeberMe) instanceof CheckBox);
		assertEquals("Sign In", ((Button) login.findViewById(R.id.btn_SignIn)).getText().toString());
		// isShown also needs every parent visible, so the button is really on screen.
		assertTrue(login.findViewById(R.id.btn_login_via_fb).isShown());
	}
}
