/*
 * Asks the server to start password recovery for one email address, posting it from a background
 * thread while a non-cancelable progress dialog is shown. parse reads the server code into the
 * code field, and onPostExecute sends that field as arg1 alongside the result in what. Because
 * code starts at -1, a request that never reaches parse also reports -1 in arg1.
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
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiForgotPass extends AsyncTask<Void, Void, Integer> {

	public String tag = "", responseError;
	private Handler handler;
	private Activity caller;
	private ProgressDialog mProgressDialog;
	/**
	 * code starts at -1, so arg1 is -1 unless parse reads a value; mode is never set or read in
	 * this class.
	 */
	int code = -1, mode;
	private String email;

	public ApiForgotPass(Activity caller, Handler handler, String email) {

		this.caller = caller;
		this.handler = handler;
		this.email = email;

		tag = caller.getString(R.string.app_name);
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
	protected Integer doInBackground(Void... args) {

		int result = 0;
		ApiResponse apiResponse;
		String url;

		try {

			url = Const.API_FORGOT_PASS;

			/** SET POST PARAMETERS */
			ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
			// A null email throws on toString, and the task returns -3 without posting.
			parameterList.add(new BasicNameValuePair("emailid", email
					.toString()));

			/** GET RESPONSE */
			apiResponse = WebInterface.doPost(url, parameterList);
			Log.print("API Forgot Password Parameters :: Email Address ::"
					+ email);
			Log.print("API Forgot Password Response   :: "
					+ apiResponse.response);
			// Result is 0 after parsing, -2 for an empty 200 body, the HTTP status for any other
			// response, or -3 on an exception.
			if (apiResponse.code == HttpURLConnection.HTTP_OK) {
				if (apiResponse.response != null
						&& !apiResponse.response.equals("")) {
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
		msg.arg1 = code;

		// Only 404 and -2 produce an alert; other failures reach the handler through what alone.
		if (result != 0) {
			if (result == HttpURLConnection.HTTP_NOT_FOUND)
				Utils.showAlert(caller, tag, caller
						.getString(R.string.unknown_url), caller
						.getString(R.string.ok));
			else if (result == -2) {
				Utils.showAlert(caller, tag, caller
						.getString(R.string.Check_Internet_connection), caller
						.getString(R.string.ok));
			}
		}

		handler.sendMessage(msg);
	}

	public int parse(String response) {
		int result = 0;

		try {
			JSONArray jArray = new JSONArray(response);

			JSONObject job = jArray.getJSONObject(0);
			code = job.getInt("code");


			// Server code 0 becomes 1 and -1 stays -1. Any other code, for example 3, passes
			// through unchanged to arg1.
			if (code == 0) {
				code= 1;
			} else if (code == -1) {
				code= -1;
			}


		} catch (Exception e) {

			// An empty or non-array response, or a missing code key, lands here with code still
			// -1.
			result = -3;

			Log.error("" + getClass(), e);
			e.printStackTrace();
		}

		return result;
	}

}
