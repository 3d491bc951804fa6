/*
 * Sends a user's profile fields to the server and reports the outcome to the caller's Handler. The
 * target is the sign-up endpoint, or the endpoint in Const.API_FB_LOGIN when mode is 1.
 * doInBackground builds and posts the parameters and maps the reply to an integer code, and parse
 * reads only the server's code field into status. onPostExecute dismisses the progress dialog and
 * alerts on a 404 or an empty reply. It then sends a Message with the code in what and status in
 * arg1; no user data is passed back.
 */
package com.garlano.workpool.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ApiResponse;
import com.garlano.workpool.bean.UserBean;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiSignUp extends AsyncTask<Void, Void, Integer> {
	private int code;
	private String tag = "";
	private ProgressDialog mProgressDialog;
	public String responseError;
	private Activity caller;
	private Handler handler;
	private UserBean bean;
	/**
	 * 1 when the server code is 0 and 2 for any other server code; left at 0 when parse does not
	 * get that far.
	 */
	private int status;
	/**
	 * 1 selects API_FB_LOGIN and leaves the password out; any other value selects API_SIGN_UP and
	 * sends the password.
	 */
	private int mode = 0;

	public ApiSignUp(Activity caller, Handler handler, UserBean bean, int mode) {
		this.caller = caller;
		this.handler = handler;
		this.bean = bean;
		this.mode = mode;

		this.tag = caller.getString(R.string.app_name);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(caller);
		mProgressDialog.setMessage(caller
				.getString(R.string.loading_message));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		ApiResponse apiResponse;
		int result;
		try {
			String signUpUrl;
			
			ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			if(mode==1){

				signUpUrl = Const.API_FB_LOGIN;

			}else{
				
				signUpUrl = Const.API_SIGN_UP;

			// Prefixing "" does not guard against null: a null password, like a null in any bean
			// field below, throws inside the try and the task reports -3.
			parameters.add(new BasicNameValuePair("password", ""
					+ bean.password.toString()));
			}
			// These six fields are sent in both modes, after the password when one is sent.
			parameters.add(new BasicNameValuePair("firstname", ""
					+ bean.firstname.toString()));
			parameters.add(new BasicNameValuePair("lastname", ""
					+ bean.lastname.toString()));
			parameters.add(new BasicNameValuePair("username", ""
					+ bean.username.toString()));
			parameters.add(new BasicNameValuePair("emailid", ""
					+ bean.emailid.toString()));
			parameters.add(new BasicNameValuePair("imagename", ""
					+ bean.imagename.toString()));
			parameters.add(new BasicNameValuePair("imagecontent", ""
					+ bean.imagecontent.toString()));

			apiResponse = WebInterface.doPost(signUpUrl, parameters);

			// Logged after the request returns, so these lines appear only when doPost did not
			// throw.
			Log.print("API User Registration Parameters:: firstname",
					bean.firstname);
			Log.print("API User Registration Parameters:: lastname",
					bean.lastname);
			Log.print("API User Registration Parameters:: username",
					bean.username);
			Log.print("API User Registration Parameters:: emailid",
					bean.emailid);

			Log.print("API User Registration Parameters:: imagename",
					bean.imagename);
			Log.print("API User Registration Parameters:: imagecontent",
					bean.imagecontent);
			Log.print("API Registation Response :: ", apiResponse.response);

			// Codes follow the same scheme as the other API tasks: 0 parsed, -2 empty body on HTTP
			// 200, -3 exception, otherwise the HTTP status.
			if (apiResponse.code == HttpURLConnection.HTTP_OK) {
				if (apiResponse.response != null
						&& !apiResponse.response.equals("")) {
					result = this.parse(apiResponse.response);

				} else {
					result = -2;
				}
			} else
				result = apiResponse.code;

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

		// Only a 404 or an empty body raises an alert; the handler still receives every outcome,
		// including -3.
		if (result != 0) {
			if (result == HttpURLConnection.HTTP_NOT_FOUND) {
				Utils.showAlert(caller, tag,
						caller.getString(R.string.unknown_url), caller
								.getString(R.string.ok));
			} else if (result == -2) {
				Utils.showAlert(
						caller,
						tag,
						caller.getString(R.string.Check_Internet_connection),
						caller.getString(R.string.ok));
			}
		}
		handler.sendMessage(msg);
	}

	private int parse(String response) {
		int result = 0;
		JSONArray arr;
		JSONObject obj;

		try {
			arr = new JSONArray(response);
			// With an empty array neither branch runs, so status stays 0 while result is still 0;
			// the handler then sees what 0 with arg1 0.
			if (arr != null && arr.length() > 0) {
				obj = new JSONObject();
				obj = arr.getJSONObject(0);
				code = obj.getInt("code");

				if (code == 0) {
					status = 1;
				} else
					status = 2;
			}
		} catch (Exception e) {
			result = -3;
			Log.error("" + getClass(), e);
			e.printStackTrace();
		}
		return result;
	}

}
