/*
 * Sends a username and password to the login endpoint in the background and, on success, saves the
 * returned account details in preferences before notifying a Handler. onPreExecute shows a modal
 * progress dialog, doInBackground posts the credentials and calls parse, and onPostExecute
 * dismisses the dialog, may show an alert, and sends a Message. retFrom is passed through
 * untouched as arg2, so the receiver gets back whatever value it supplied, while parse's status
 * goes in arg1.
 */
package com.garlano.workpool.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ApiResponse;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiLogin extends AsyncTask<Void, Void, Integer> {

	public String tag = "";
	public String responseError;

	private ProgressDialog mProgressDialog;

	private Activity caller;
	private Handler handler;

	/**
	 * Only code starts at -1; status stays 0 unless parse matches one of the known server codes.
	 */
	int retFrom, status, code = -1;
	private String  username,password;

	/**
	 * username and password must be non-null, because doInBackground calls toString() on them and
	 * a null there ends as result -3.
	 */
	public ApiLogin(Activity caller, Handler handler, int retFrom, String username, String password) {
		this.caller = caller;
		this.handler = handler;
		this.retFrom = retFrom;
		this.username = username;
		this.password = password;
		tag = caller.getString(R.string.app_name);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(caller);
		mProgressDialog.setMessage(caller.getString(R.string.loading_message));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int result = -3;
		try {
			ApiResponse apiResponse = null;
			String url;
			ArrayList<BasicNameValuePair> params;

			{
				url = Const.API_LOGIN;
				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("username", username.toString()));
				params.add(new BasicNameValuePair("password", password.toString()));

				apiResponse = WebInterface.doPost(url, params);
				
					Log.print("API Parameters :: username ::"+username);
					// The password itself is not logged here or in parse; only a mask is printed.
					Log.print("API Parameters :: password ::"+"****");
					Log.print("API Response   :: "+apiResponse.response);
			}

			// A non-empty 200 body yields parse's value, an empty one -2, any other status its
			// HTTP code, and an exception -3.
			if (apiResponse.code == HttpURLConnection.HTTP_OK) {
				if (apiResponse.response != null && !apiResponse.response.equals("")) {

					result = parse(apiResponse.response);
				} else {
					result = -2;
				}
			} else {
				result = apiResponse.code;
			}
		} catch (Exception e) {
			result = -3;
			Log.error(getClass() + " :: doInBackground()", e);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		Message msg = new Message();
		msg.what = result;
		msg.arg1 = status;
		msg.arg2 = retFrom;

		// Only 404 and -2 raise an alert; the handler is notified in every case, so it must also
		// handle -3 and other HTTP codes.
		if (result != 0) {
			if (result == HttpURLConnection.HTTP_NOT_FOUND) {
				Utils.showAlert(caller, tag, caller.getString(R.string.unknown_url), caller.getString(R.string.ok));
			} else if (result == -2) {
				Utils.showAlert(caller, tag, caller.getString(R.string.Check_Internet_connection), caller.getString(R.string.ok));
			}
		}
		handler.sendMessage(msg);
	}

	public int parse(String response) {
		int result = 0;
		try {
			JSONArray jArray = new JSONArray(response);
			JSONObject jobj = jArray.getJSONObject(0);
			// code 0 is success and gives status 1, -1 gives status 2, -2 gives status 9; any
			// other code keeps status at 0 and still returns 0.
			code = jobj.getInt("code");
			if (code == 0) {
				status = 1;
				// Each getString throws if its key is missing, which skips the remaining writes
				// and returns -3, so preferences may keep only the fields saved before the missing
				// one.
				Pref.setValue(caller, Const.USER_ID, jobj.getString("id"));
				Pref.setValue(caller, Const.USER_NAME, jobj.getString("username"));
				Pref.setValue(caller, Const.EMAIL_ID, jobj.getString("emailid"));
				Pref.setValue(caller, Const.USER_IMAGE, jobj.getString("full_image"));
				// The password is saved through setSecret rather than setValue, and only on a
				// successful login.
				Pref.setSecret(caller, Const.PASSWORD, password.toString());
				
				Log.print("UserID ==>"+Pref.getValue(caller, Const.USER_ID, jobj.getString("id")));
				Log.print("username ==>"+Pref.getValue(caller, Const.USER_NAME, jobj.getString("username")));
				Log.print("emailID ==>"+Pref.getValue(caller, Const.EMAIL_ID, jobj.getString("emailid")));
				Log.print("image ==>"+Pref.getValue(caller, Const.USER_IMAGE, jobj.getString("full_image")));
				Log.print("Password ==>"+"****");
				
			} else if (code == -1) {
				status = 2;
			} else if (code == -2) {
				status = 9;
			} 

		} catch (Exception e) {
			result = -3;
			Log.error("" + getClass(), e);
			e.printStackTrace();
		}
		return result;
	}
}
