/*
 * Fetches the signed-in user's friends from the server on a background thread and hands them to
 * the caller's Handler. The user id comes from preferences and defaults to "0" when none is
 * stored. parse fills arrItem with one FriendBean per entry and sets status. onPostExecute puts
 * the result in what, status in arg1, chapterId in arg2 and the list in obj. chapterId is never
 * sent to the server; it is only echoed back in arg2.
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

public class ApiFriendList extends AsyncTask<Void, Void, Integer> {

	public String tag = "", type, responseError;
	private Handler handler;
	private Activity caller;
	private ProgressDialog mProgressDialog;
	/**
	 * status is 1 when a non-empty list was built, and 2 when the server code is not 0 or there
	 * are no entries. It is 0 if parse never ran or threw before setting it.
	 */
	private int code = -10, status;
	/**
	 * Stays null unless the result array has at least one entry, so for status 2 the handler gets
	 * null in obj.
	 */
	private ArrayList<FriendBean> arrItem = null;
	private int chapterId;

	public ApiFriendList(Activity caller, Handler handler, int chapterId) {

		this.caller = caller;
		this.handler = handler;

		tag = caller.getString(R.string.app_name);
		this.chapterId = chapterId;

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
			url = Const.API_VIEW_FRIENDS;

			/** SET POST PARAMETERS */
			ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();

			// The id is read from preferences again for the log line below, with the same default.
			parameterList.add(new BasicNameValuePair("id", Pref.getValue(
					caller, Const.USER_ID, "0")));

			/** CREATING POST METHOD */
			apiResponse = WebInterface.doPost(url, parameterList);

			Log.print("ApiFriendList Response   :: "
					+ apiResponse.response);
			Log.print("ApiFriendList Parameters :: ID ::"
					+ Pref.getValue(caller, Const.USER_ID, "0"));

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
		msg.arg1 = status;
		msg.arg2 = chapterId;
		msg.obj = arrItem;

		// Only 404 and -2 raise an alert; -3 and other HTTP statuses are left to the handler.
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
			
			/** Status code = 1 : get list of friends */
			/** Status code = 2 : no list of friends found */


			if (code == 0) {
			    // Each path without data ends in status 2: a code other than 0, no result key, or
			    // an empty result array.
			    if (job.has("result")) {
			        
			        JSONArray arr = job.getJSONArray("result");
			        if (arr != null && arr.length() > 0) {
			            status = 1;
			            
			            JSONObject obj;
			            FriendBean item;
			            
			            arrItem = new ArrayList<FriendBean>();
			            
			            // Each entry needs id, first_name, last_name, username and image. If one
			            // lacks a key, getString throws mid-loop: result becomes -3, status is
			            // already 1, and arrItem holds the entries added so far. For example, with
			            // three entries where the second lacks image, obj carries one friend.
			            for (int i = 0; i < arr.length(); i++) {
			                
			                obj = arr.getJSONObject(i);
			                
			                item = new FriendBean();
			                item.friendid = obj.getString("id");
			                item.first_name = obj.getString("first_name");
			                item.last_name = obj.getString("last_name");
			                item.username = obj.getString("username");
			                item.image = obj.getString("image");
			                
			                arrItem.add(item);
			            }
			        } else
			            status = 2;
			    } else
			        status = 2;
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
