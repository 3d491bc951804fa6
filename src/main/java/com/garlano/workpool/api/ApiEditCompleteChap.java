/*
 * Posts a chapter change to the server on a background thread and reports the outcome to the
 * caller's Handler. Mode 0 sends the new title and content to the edit endpoint, and mode 1 sends
 * the completion value to the complete endpoint. A non-cancelable progress dialog is shown in
 * onPreExecute and dismissed in onPostExecute. parse runs on the background thread and sets the
 * status field, which onPostExecute then reads. The Message carries the result code in what, the
 * mapped status in arg1 and the completion value in arg2.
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

public class ApiEditCompleteChap extends AsyncTask<Void, Void, Integer> {

	public String tag = "", type, responseError;
	private Handler handler;
	private Activity caller;
	private ProgressDialog mProgressDialog;
	/**
	 * Last server code read by parse; it only drives the status mapping and is not passed to the
	 * handler.
	 */
	private int code = -10;
	public String chapId, chapTitle, chapContent;
	/**
	 * status stays 0 unless parse maps a server code of 0, -1, -2 or -3 to 1, 2, 3 or 4.
	 */
	private int mode, completion, status;

	public ApiEditCompleteChap(Activity caller, Handler handler, String id,
			String chapTitle, String chapContent, int mode, int completion) {

		this.caller = caller;
		this.handler = handler;
		this.chapId = id;
		this.chapTitle = chapTitle;
		this.chapContent = chapContent;
		this.mode = mode;
		this.completion = completion;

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
	protected Integer doInBackground(Void... params) {

		int result = 0;
		ApiResponse apiResponse;
		String url = null;

		try {
			/** SELECT URL BY MODE : 0 = edit, 1 = complete */
			if (mode == 0)
				url = Const.API_EDIT_CHAPTER;
			else if (mode == 1)
				url = Const.API_COMPLETE_CHAPTER;

			/** SET POST PARAMETERS */
			ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
			// Any mode other than 0 or 1 leaves url null, and only this id is added to the
			// parameters.
			parameterList.add(new BasicNameValuePair("id", chapId));

			if (mode == 0) {
				parameterList.add(new BasicNameValuePair("chp_title",
						chapTitle));
				parameterList.add(new BasicNameValuePair("content",
						chapContent));

				Log.print("ApiEditCompleteChap  :: chp_title :: " + chapTitle);
				Log.print("ApiEditCompleteChap  :: content :: " + chapContent);
			} else if (mode == 1) {
				parameterList.add(new BasicNameValuePair("complition",
						completion + ""));

				Log.print("ApiEditCompleteChap  :: complition :: " + completion);
			}

			apiResponse = WebInterface.doPost(url, parameterList);
			Log.print("ApiEditCompleteChap  :: id :: " + chapId);
			Log.print("ApiEditCompleteChap Response  :: "
					+ apiResponse.response);

			// Result is 0 when the body parsed, -2 for an empty 200 body, the HTTP status for any
			// other response, and -3 for any thrown exception.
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
		msg.arg1 = status;
		msg.arg2 = completion;

		// Only 404 and -2 raise an alert; -3 and other HTTP statuses reach the handler silently,
		// so the handler has to check what itself.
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

			// Only the first object is read. An empty array makes getJSONObject(0) throw, and the
			// catch turns that into -3 with status left at 0.
			JSONObject job = jArray.getJSONObject(0);


			code = job.getInt("code");

			/** Map server code 0, -1, -2, -3 to status 1, 2, 3, 4 */

			if (code == 0) {
				// For example, code -2 gives status 3. A code such as 5 matches no branch, leaves
				// status at 0 and still returns 0.
				status = 1;
			} else if (code == -1) {
				status = 2;
			} else if (code == -2) {
				status = 3;
				
			} else if (code == -3) {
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
