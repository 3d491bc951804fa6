/*
 * Sends a Facebook profile (names, username, email and image data) to the login endpoint on a
 * background thread. When the server answers with code -1, it saves the returned user id,
 * username, email and image URL into preferences. onPreExecute shows a non-cancelable progress
 * dialog, doInBackground posts and calls parse, and onPostExecute dismisses the dialog, alerts for
 * some failures and sends a Message to the Handler. parse and onPostExecute share the status
 * field: 5 means login data was stored, 6 means another code, and 0 means parse never set it. Here
 * server code -1 is the success case.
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

public class ApiFacebookLogin extends AsyncTask<Void, Void, Integer> {

	/**
	 * TAG is the fixed alert title; responseError is only read by the alert for a result of -1.
	 */
	public String TAG = "AbidjanYaQuoi", responseError;
	private Handler handler;
	private Activity caller;
	private String first_name, last_name, username, emailId, image, imagecontent;
	private ProgressDialog mProgressDialog;
	/**
	 * code holds the last server code seen; status is sent to the handler as arg1.
	 */
	private int code, status;

	public ApiFacebookLogin(Activity caller, Handler handler, String fname,
			String lname, String username, String emailid, String image,
			String imagecontent) {

		this.caller = caller;
		this.handler = handler;
		this.first_name = fname;
		this.last_name = lname;
		this.username = username;
		this.emailId = emailid;
		this.image = image;
		this.imagecontent = imagecontent;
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
		String url;

		try {
			url = Const.API_FB_LOGIN;

			/** SET POST PARAMETERS */
			ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
			// Each field is converted with toString, so a null argument throws here and the task
			// returns -3 without posting anything.
			parameterList.add(new BasicNameValuePair("firstname", first_name
					.toString()));
			parameterList.add(new BasicNameValuePair("lastname", last_name
					.toString()));
			parameterList.add(new BasicNameValuePair("username",
					username.toString()));
			parameterList.add(new BasicNameValuePair("emailid", emailId
					.toString()));
			parameterList.add(new BasicNameValuePair("imagename", image
					.toString()));
			parameterList.add(new BasicNameValuePair("imagecontent",
					imagecontent.toString()));

			/** CREATING POST METHOD */
			apiResponse = WebInterface.doPost(url, parameterList);
			Log.print("API FacebookLogin Response   :: "
					+ apiResponse.response);
			Log.print("API FacebookLogin Parameters :: first_name ::"
					+ first_name);
			Log.print("API FacebookLogin Parameters :: last_name ::" + last_name);
			Log.print("API FacebookLogin Parameters :: emailid ::" + username);
			Log.print("API FacebookLogin Parameters :: image ::" + image );
			// Result is 0 after parsing, -2 for an empty 200 body, the HTTP status for any other
			// response, or -3 on any exception.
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

		// The guard skips dismiss when the dialog is missing or no longer showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		Message msg = new Message();
		msg.what = result;
		msg.arg1 = status;

		// A -3 result shows no alert; the handler still receives it in what.
		if (result != 0) {
			if (result == HttpURLConnection.HTTP_NOT_FOUND)
				Utils.showAlert(caller, TAG, caller
						.getString(R.string.unknown_url), "OK");
			else if (result == -1)
				Utils.showAlert(caller, TAG, responseError, "OK");
			else if (result == -2) {
				Utils.showAlert(caller, TAG, caller
						.getString(R.string.connection_problem), "OK");
			}
		}
		handler.sendMessage(msg);
	}



	public int parse(String response) {

		int result = 0;

		try {
			JSONArray jArray = new JSONArray(response);

			if (jArray != null && jArray.length() > 0) {
				// Every element is processed, so status reflects the last one. For example, codes
				// [-1, 0] store the login data and then set status 6.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject = jArray.getJSONObject(i);

					code = jsonObject.getInt("code");

					// code -1 : login data returned, status 5; otherwise status 6
					if (code ==-1) {
						status = 5;

						// Preferences are written as keys are read. A key missing further down
						// throws to the catch, and values already saved, such as the user id, stay
						// in place.
						String id = jsonObject.getString("id");

						Pref.setValue(caller, Const.USER_ID, id);

						String username = jsonObject.getString("username");
						String email_id = jsonObject.getString("emailid");
						String imageurl = jsonObject.getString("image");

						Log.print("API Facebook response == User ID", id);
						Log.print("API Facebook response == username ", username);
						Log.print("API Facebook response == email_id", email_id);
						Log.print("API Facebook response == image", imageurl);

						Pref.setValue(caller, Const.USER_ID, jsonObject
								.getString("id"));
						Pref.setValue(caller, Const.USER_NAME, jsonObject
								.getString("username"));
						Pref.setValue(caller, Const.EMAIL_ID, jsonObject
								.getString("emailid"));
						// The stored image comes from full_image, while the value logged above
						// comes from image.
						Pref.setValue(caller, Const.USER_IMAGE, jsonObject
								.getString("full_image"));

						Log.print(
								"API Facebook response : UserID ==>" +
								Pref.getValue(caller, Const.USER_ID,
										jsonObject.getString("id")));
						Log.print(
								"API Facebook response : username ==>" +
								Pref.getValue(caller, Const.USER_NAME,
										jsonObject.getString("username")));
						Log.print(
								"API Facebook response : emailID ==>" +
								Pref.getValue(caller, Const.EMAIL_ID,
										jsonObject.getString("emailid")));
						Log.print(
								"API Facebook response : image ==>" +
								Pref.getValue(caller, Const.USER_IMAGE,
										jsonObject.getString("full_image")));

					} else {
						status = 6;
					}

				}
			}
		} catch (Exception e) {

			// -3 is returned even if an earlier element already set status and wrote preferences.
			result = -3;
			Log.error("" + getClass(), e);
			e.printStackTrace();
		}

		return result;
	}
}
