/*
 * Collects an email address and sends it to the server through ApiForgotPass. The submit handler
 * rejects an empty or badly formed address with a toast before any request is made. The handler
 * then either closes the screen on success or asks for a correct email. It extends Activity
 * directly, so it has none of the slide menu, swipe detection or ads used by the BaseActivity
 * screens.
 */
package com.garlano.workpool.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlano.workpool.R;
import com.garlano.workpool.api.ApiForgotPass;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

/**
 * ForgotPassword class Facility for the forgot password
 * 
 */
public class ForgotPassword extends Activity { 

	private EditText edit_forgot_email;
	private Button btn_forgot_submit;
	private Header header;
	private InputMethodManager objInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		objInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		try {

			setContentView(R.layout.forgot_password);

			// Call the header
			header = (Header) findViewById(R.id.header_forgot);
			setHeader();

			// Set all font face
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rlMainForgotPwd);
			Utils.setAppFont(viewGroup, this);

			edit_forgot_email = (EditText) findViewById(R.id.edit_forgot_email);
			btn_forgot_submit = (Button) findViewById(R.id.btn_forgot_submit);

			btn_forgot_submit.setOnClickListener(new View.OnClickListener() {

				
				public void onClick(View v) {

					// Hide Input Method Manager
					objInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

					//for Each field Validation
					if (edit_forgot_email.getText().toString().trim().equals(""))
						Toast.makeText(ForgotPassword.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();

					else if (!Utils.checkEmail(edit_forgot_email.getText().toString()))
						Toast.makeText(ForgotPassword.this, getString(R.string.valid_email), Toast.LENGTH_SHORT).show();

					else {

						if (WebInterface.isOnline(ForgotPassword.this))
							// ForgetPassword Api Call
							new ApiForgotPass(ForgotPassword.this, handler, edit_forgot_email.getText().toString()).execute();
						else
							Utils.showAlert(ForgotPassword.this, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
					}
				}
			});

		} catch (Exception e) {
			// Setup failures are logged and swallowed, which can leave a partly wired form on
			// screen.
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
	}

	/**
	 * <h>setHeader</h>Called method as header for this class.
	 */
	private void setHeader() {
		
		header.btnBack.setVisibility(View.VISIBLE);
		
		//Back Button is Pressed
		header.btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Back only finishes this screen, returning to whichever screen started it.
				finish();
			}
		});
		
		header.txtTitle.setText(getString(R.string.title_activity_forgot_password));
	}

	/**
	 * Handles the result of the forgot password request
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Only what 0 is handled; arg1 1 shows the confirmation and closes the screen, and any
			// other arg1 leaves the form open with the typed email kept for correction.
			if (msg.what == 0) {
				if (msg.arg1 == 1) {
					Toast.makeText(ForgotPassword.this, getString(R.string.forgot_password_msg), Toast.LENGTH_LONG).show();
					finish();
				} else
					Toast.makeText(ForgotPassword.this, getString(R.string.enter_correct_email), Toast.LENGTH_LONG).show();
			}
		}
	};

}
