/*
 * Shows the splash layout, waits two seconds on a background thread, then picks the first screen
 * on the main thread. When the remember flag is set and the device is online, it starts ApiLogin
 * with the stored user name and password. ApiLogin's reply comes to the activity's handler, which
 * opens BookList on success and Login otherwise. With no remember flag, Login opens at once; when
 * offline, an alert shows and no screen is opened.
 */
package com.garlano.workpool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.api.ApiLogin;
import com.garlano.workpool.ui.BookList;
import com.garlano.workpool.ui.Login;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

public class Splash extends Activity {
	
	 /**
	  * Receives ApiLogin's reply. Only what 0 is handled: arg1 1 means success, and any other arg1
	  * sends the user to Login.
	  */
	 Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 0) {
					if (msg.arg1 == 1) {
						Log.print("Login to next Page Handler");
						Pref.setValue(Splash.this, Const.PREF_REMEMBER, "1");
						Const.COMEFROM=0;
						Intent intent = new Intent(Splash.this, BookList.class);
						intent.putExtra("USER_ID", Pref.getValue(Splash.this, Const.USER_ID, "0"));
						// finish() below removes the splash, so Back does not return to it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(Splash.this, Login.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intent);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(getClass().getSimpleName(), e);
				Log.debug(getClass().getSimpleName(), e.toString());
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.splash);
			new SplashProc().start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e.toString());
		}
	}

	private class SplashProc extends Thread {
		/**
		 * This handler is created while SplashProc is built in onCreate, so it is bound to the
		 * main looper. chooseAction therefore runs on the UI thread, where starting activities and
		 * showing alerts is allowed.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				chooseAction();
			}
		};

		@Override
		public void run() {
			try {
				sleep(2000);
				handler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.error(getClass().getSimpleName(), e);
			}
			super.run();
		}
	}
	
	protected void chooseAction() {
		 if (Pref.getValue(Splash.this, Const.PREF_REMEMBER, "0").equals("1")) {
			if (WebInterface.isOnline(Splash.this)) {
				// handler here is the activity's field, not SplashProc's, so the login reply goes
				// to the navigation handler above.
				new ApiLogin(this, handler, 1,Pref.getValue(Splash.this,Const.USER_NAME, ""),Pref.getSecret(Splash.this,Const.PASSWORD, "") ).execute();
			} else {
				Utils.showAlert(Splash.this, getString(R.string.title_internet),
						getString(R.string.Check_Internet_connection),
						getString(R.string.ok));
				
			}
		
		} else {
			Intent intent = new Intent(Splash.this, Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
			finish();
		}
	}
}
