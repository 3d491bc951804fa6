/*
 * Lets the signed-in user change their password through a form with current, new and confirmation
 * fields. The button handler checks the fields in order, stops at the first problem with a toast,
 * and otherwise calls ApiChangePass with the stored user id when online. The handler reports the
 * outcome, saves the new password with Pref.setSecret on success, and clears all three fields
 * either way.
 */
package com.garlano.workpool.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.garlano.workpool.R;
import com.garlano.workpool.api.ApiChangePass;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

/**
 * ChangePassword Class is responsible for creating form for changing the password.it will give user option for enter current password enter new password
 * and conformation password and call the api which is responsible to change the the password.
 */

public class ChangePassword extends BaseActivity {

	private EditText et_current_pass, et_new_pass, et_conf_pass;
	private Button btn_reset_pass;
	private InputMethodManager objInputMethodManager;
	private Header header;
	private AdView adView;
	
	/**
	 * onCreate overridden method of this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used to close the keyboard when the reset button is pressed.
		objInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.activity = this;

		try {

			setContentView(R.layout.change_password);
			overridePendingTransition(0, 0);
			/**
			 * swipe detection and the slide menu
			 */
			lowestLayout = (RelativeLayout) findViewById(R.id.lowestLayout);
			activitySwipeDetector = new ActivitySwipeDetector(this);
			lowestLayout.setOnTouchListener(activitySwipeDetector);
			slidemenu = (SlideMenu) this.findViewById(R.id.slideMenu);
			// The menu goes into the slidemenu field inherited from BaseActivity, and the header's
			// menu button in setHeader opens it.
			slidemenu.init(this, R.menu.slider, this, 333);

			header = (Header) findViewById(R.id.header_change_pass);
			setHeader();
			
			/**
			 * getting the reference of edittext and button
			 */
			et_current_pass = (EditText) findViewById(R.id.et_current_pass);
			et_new_pass = (EditText) findViewById(R.id.et_new_pass);
			et_conf_pass = (EditText) findViewById(R.id.et_conf_pass);

			/**
			 * for banner adds 
			 */
			adView = (AdView) this.findViewById(R.id.adView);
			if (adView != null)
				adView.loadAd(new AdRequest());

			btn_reset_pass = (Button) findViewById(R.id.btn_reset_pass);

			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);
			Utils.fontAssets(activity, et_current_pass, Typeface.NORMAL);
			Utils.fontAssets(activity, et_new_pass, Typeface.NORMAL);
			Utils.fontAssets(activity, et_conf_pass, Typeface.NORMAL);
			Utils.fontAssets(activity, btn_reset_pass, Typeface.BOLD);

			btn_reset_pass.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Falls back to "0" when no user id has been stored.
					String userId = Pref.getValue(activity, Const.USER_ID, "0");

					// Hide Input Method Manager
					objInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// The emptiness checks trim whitespace, but the match check below compares the
					// untrimmed texts, so "abc " and "abc" count as different. Only the first
					// failing check is shown.
					if (et_current_pass.getText().toString().trim().equals(""))
						Toast.makeText(activity, getString(R.string.enter_current_password), Toast.LENGTH_SHORT).show();

					else if (et_new_pass.getText().toString().trim().equals(""))
						Toast.makeText(activity, getString(R.string.enter_new_pass), Toast.LENGTH_SHORT).show();

					else if (et_conf_pass.getText().toString().trim().equals(""))
						Toast.makeText(activity, getString(R.string.conf_password), Toast.LENGTH_SHORT).show();

					else if (!(et_conf_pass.getText().toString().equals(et_new_pass.getText().toString())))
						Toast.makeText(activity, getString(R.string.new_pass_no_match), Toast.LENGTH_SHORT).show();

					else {

						// The current and new passwords are sent without trimming.
						if (WebInterface.isOnline(activity))
							new ApiChangePass(activity, handler, userId, et_current_pass.getText().toString(), et_new_pass.getText().toString()).execute();
						else
							Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		this.activity = this;

		// The banner is requested again on every resume, in addition to the request made in
		// onCreate.
		if (adView != null)
			adView.loadAd(new AdRequest());
	}

	
	private void setHeader() {
		header.btn_left_menu.setVisibility(View.VISIBLE);
		header.btn_left_menu.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				slidemenu.show();
			}
		});
		header.txtTitle.setText(R.string.title_activity_change_password);
	}

	/**
	 * Handles ApiChangePass replies whose what is 0; arg1 1 means success, and any other arg1 is
	 * shown as a wrong current password.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				if (msg.arg1 == 1) {
					Toast.makeText(activity, getString(R.string.password_change_success), Toast.LENGTH_LONG).show();
					// The new password must be read before the fields are cleared on the next
					// lines; in the other order, an empty string would be saved.
					Pref.setSecret(activity, Const.PASSWORD, et_new_pass.getText().toString());
					et_current_pass.setText("");
					et_new_pass.setText("");
					et_conf_pass.setText("");
				} else {
					Toast.makeText(activity, getString(R.string.old_wrong_password), Toast.LENGTH_LONG).show();
					et_current_pass.setText("");
					et_new_pass.setText("");
					et_conf_pass.setText("");
				}
			}
		}
	};

}
