/*
 * Fetches the signed-in user's friend search results in the background and hands them to the
 * calling screen through a Handler. onPreExecute shows a progress dialog that cannot be cancelled.
 * doInBackground posts the stored user id and turns the outcome into an integer code, and parse
 * fills arrFriend and status from the JSON reply. onPostExecute closes the dialog and shows an
 * alert for a 404 or an empty reply. It then sends a Message carrying the code in what, status in
 * arg1 and the friend list in obj.
 */
package com.garlano.workpool.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ApiResponse;
import com.garlano.workpool.bean.FriendBean;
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

public class ApiSearchFriend extends AsyncTask<Void, Void, Integer> {
	public String tag = "";
	public String type;
	/**
	 * Starts at -10 until parse reads the server's own "code" field; only a server code of 0 leads
	 * to building the list.
	 */
	private int code = -10;
	private ArrayList<FriendBean> arrFriend = null;
	private ProgressDialog mProgressDialog;
	public String responseError;
	private Activity caller;
	private Handler handler;
	/**
	 * 1 when the result array has at least one entry, and 2 when the server code is non-zero or
	 * the result array is missing or empty. It stays 0 if parse never reaches those branches, as
	 * after a non-200 reply or an empty top-level array.
	 */
	private int status;

	public ApiSearchFriend(Activity caller, Handler handler) {
		this.caller = caller;
		this.handler = handler;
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
			String searchfriendReq = Const.API_SEARCH_FRIENDS;

			ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			// The user id falls back to "0" when none is stored in preferences.
			parameters.add(new BasicNameValuePair("id", Pref.getValue(caller,
					Const.USER_ID, "0")));

			apiResponse = WebInterface.doPost(searchfriendReq, parameters);
			Log.print("API Response   :: " + apiResponse.response);
			Log.print("API Parameters :: ID ::" + Pref.getValue(caller, Const.USER_ID, "0"));

			// Result codes: 0 means the reply was parsed, -2 an empty body on HTTP 200, -3 an
			// exception, and any other value is the raw HTTP status, such as 500.
			if (apiResponse.code == HttpURLConnection.HTTP_OK) {
				if (apiResponse.response != null
						&& !apiResponse.response.equals("")) {
					result = this
							.parse(apiResponse.response);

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
		msg.obj = arrFriend;

		// Only 404 and -2 get an alert; -3 and other HTTP codes reach the handler silently, so the
		// handler must check msg.what itself.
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

	public int parse(String response) {
		int result = 0;
		JSONObject jobj;
		JSONObject obj;
		try {
			JSONArray arr = new JSONArray(response);
			// An empty top-level array makes getJSONObject(0) throw, which lands in the catch
			// below and yields -3.
			jobj = arr.getJSONObject(0);
			code = jobj.getInt("code");
			if (code == 0) {
				if (jobj.has("result")) {
					JSONArray arrList = jobj.getJSONArray("result");
					if (arrList != null && arrList.length() > 0) {
						status = 1;
						arrFriend = new ArrayList<FriendBean>();
						for (int i = 0; i < arrList.length(); i++) {
							obj = arrList.getJSONObject(i);
							FriendBean bean = new FriendBean();
							bean.friendid = obj.getString("id");
							bean.username = obj.getString("username");
							bean.first_name = obj.getString("first_name");
							bean.last_name = obj.getString("last_name");
							bean.email = obj.getString("email");
							bean.image = obj.getString("full_image");
							// A missing key in any item throws and aborts the whole parse with -3,
							// leaving arrFriend partly filled and status already set to 1.
							bean.status = obj.getString("status");

							arrFriend.add(bean);

						}
					} else {
						status = 2;
					}
				} else {
					status = 2;
				}
			} else
				status = 2;
		} catch (Exception e) {
			result = -3;
			Log.error("" + getClass(), e);
			e.printStackTrace();
		}
		return result;
	}

}
