/*
 * Posts the stored user id to the in-app purchase endpoint on a background thread and reports the
 * outcome to a Handler. onPreExecute shows a modal progress dialog. doInBackground sends the
 * request and passes the body to parse. onPostExecute dismisses the dialog and sends one Message.
 * parse writes status and code on the worker thread, and onPostExecute reads them afterwards on
 * the UI thread.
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

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class ApiInAppPurchase extends AsyncTask<Void, Void, Integer> {

	public String tag = "";
	public String responseError;

	private ProgressDialog mProgressDialog;

	private Activity caller;
	private Handler handler;

	/**
	 * Only code is initialised to -1; retFrom and status start at 0, so arg1 of 0 means parse
	 * never set a status (request failed, body empty, or code was neither 0 nor 1).
	 */
	int retFrom, status, code = -1;

	public ApiInAppPurchase(Activity caller, Handler handler) {
		this.caller = caller;
		this.handler = handler;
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
		// Result convention shared with onPostExecute: 0 means the body was parsed, -2 an empty
		// body, -3 any exception, and any other value is the HTTP status returned by the server.
		int result = -3;
		try {
			ApiResponse apiResponse = null;
			String url;
			ArrayList<BasicNameValuePair> params;

			{
				url = Const.API_IN_APP_PURCHASE;
				params = new ArrayList<BasicNameValuePair>();
				// ApiLogin stores this id after a successful login; without it the string "0" is
				// sent.
				params.add(new BasicNameValuePair("userid", Pref.getValue(caller, Const.USER_ID, "0")));

				apiResponse = WebInterface.doPost(url, params);
				Log.print("API Parameters :: userid ::" + Pref.getValue(caller, Const.USER_ID, "0"));
				Log.print("ApiInAppPurchase Response   :: "+apiResponse.response);
			}

			if (apiResponse.code == 200) {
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

		// Only 404 and -2 raise an alert here; -3 and other HTTP codes are left to the handler,
		// which always receives the message.
		if (result != 0) {
			if (result == 404) {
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
			 
			// Only the first object of the top-level array is read; code 0 gives status 3, code 1
			// gives status 4, and any other code leaves status at 0 while the result stays 0.
			code = jArray.getJSONObject(0).getInt("code");
			if (code == 0) {
				status = 3;
			} else if (code == 1) {
				status = 4;
			} 

		} catch (Exception e) {
			result = -3;
			Log.error("" + getClass(), e);
			e.printStackTrace();
		}
		return result;
	}
}
