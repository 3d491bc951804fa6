/*
 * Fetches the stored user's profile and counts and returns them to the caller's Handler as one
 * UserBean in msg.obj. doInBackground posts the user id from preferences, and parse reads the
 * first JSON object's code and result array into bean and status. onPostExecute closes the
 * progress dialog if it is still showing and alerts on a 404 or an empty body. It then sends a
 * Message with the code in what and status in arg1.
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
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiViewProfile extends AsyncTask<Void, Void, Integer> {

	private int code;
	public String id;
	public String tag = "";
	private ProgressDialog mProgressDialog;
	public String responseError;
	private Activity caller;
	private Handler handler;
	/**
	 * Stays null unless at least one result item is parsed; it is public and also sent as msg.obj.
	 */
	public UserBean bean = null;
	/**
	 * 1 when the result key exists, 2 for a missing result or a non-zero server code, 0 when parse
	 * never reaches these checks.
	 */
	private int status;

	public ApiViewProfile(Activity caller, Handler handler, String id) {
		this.caller = caller;
		this.handler = handler;
		this.id = id;

		this.tag = caller.getString(R.string.app_name);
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
	protected Integer doInBackground(Void... params) {
		int result;
		try {
			String url = Const.API_VIEW_PROFILE;
			ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

			// The profile requested is the one for the user id stored in preferences, falling back
			// to "0".
			parameters.add(new BasicNameValuePair("userid", Pref.getValue(
					caller, Const.USER_ID, "0")));
			
			ApiResponse apiResponse = WebInterface.doPost(url, parameters);

			Log.print("API View Profile :: User id ::"+Pref.getValue(
					caller, Const.USER_ID, "0"));
			Log.print("API View BookMix   :: "
					+ apiResponse.response);

			// 0 means parsed, -2 an empty body on HTTP 200, -3 an exception, and any other value
			// is the HTTP status.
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

		// The isShowing check lets this run without error when the dialog has already been closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Message msg = new Message();
		msg.what = result;
		msg.arg1 = status;
		msg.obj = bean;

		// Only 404 and -2 raise an alert; other failures reach the handler through msg.what alone.
		if (result != 0) {
			if (result == HttpURLConnection.HTTP_NOT_FOUND) {
				Utils.showAlert(caller, tag,
						caller.getString(R.string.unknown_url),
						caller.getString(R.string.ok));
			} else if (result == -2) {
				Utils.showAlert(caller, tag,
						caller.getString(R.string.Check_Internet_connection),
						caller.getString(R.string.ok));
			}

		}

		handler.sendMessage(msg);

	}

	public int parse(String response) {
		int result = 0;
		JSONArray jArray;
		JSONObject jsonObject;
		JSONArray array;
		JSONObject innerObject;

		try {
			jArray = new JSONArray(response);
			if (jArray != null && jArray.length() > 0) {
				jsonObject = new JSONObject();
				jsonObject = jArray.getJSONObject(0);
				code = jsonObject.getInt("code");
				if (code == 0) {
					if (jsonObject.has("result")) {
						// Set as soon as the result key exists, even if the array turns out empty,
						// so a message with arg1 1 can still carry a null bean.
						status = 1;

						String resultArray = jsonObject.getString("result");
						array = new JSONArray(resultArray);

						if (array != null && array.length() > 0) {

							innerObject = new JSONObject();
							// Each item replaces bean, so with several items only the last reaches
							// the handler; with a single item that item is the profile.
							for (int i = 0; i < array.length(); i++) {
								innerObject = array.getJSONObject(i);
								bean = new UserBean();
								bean.userid = innerObject.getString("id");
								bean.firstname = innerObject.getString("firstname");
								bean.lastname = innerObject.getString("lastname");
								bean.username = innerObject.getString("username");
								bean.emailid = innerObject.getString("emailid");
								bean.image = innerObject.getString("image");
								// These keys contain spaces, and the counts are read with
								// getString, so they arrive as text rather than numbers.
								bean.NoOfFriend = innerObject.getString("No of friend");
								bean.NoOfBooks= innerObject.getString("No of book");
								bean.NoOfChapter = innerObject.getString("No of chapter");
							}

						}
					} else
						status = 2;
				
				}else{
					status = 2;
				}

			}

		} catch (Exception e) {
			// A missing key leaves bean holding the partly filled object created for the current
			// item, and the handler receives it with what -3.
			result = -3;
			Log.error("" + getClass(), e);
			e.printStackTrace();
		}
		return result;
	}

}
