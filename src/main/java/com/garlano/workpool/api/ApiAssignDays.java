/*
 * Fetches a list of day options from the server with an empty POST and delivers them to a Handler
 * as FriendBean objects carrying an id and a days value. The chapter id passed in is not sent; it
 * is only echoed in msg.arg2 so the handler knows which chapter the list is for. parse fills
 * arrItem and sets status 3 when the server returns a non-empty "result" array, and status 2
 * otherwise. onPostExecute dismisses the dialog, alerts on a 404 or empty body, and always sends
 * the message.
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
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiAssignDays extends AsyncTask<Void, Void, Integer> {

	public String tag = "";
	public String type;
	private Activity caller;
	private Handler handler;
	private int status;
	private int code = -10;
	/**
	 * Stays null unless parse finds at least one entry, so the handler gets obj null whenever
	 * status is not 3.
	 */
	private ArrayList<FriendBean> arrItem = null;
	/**
	 * Not part of the request; returned in msg.arg2.
	 */
	private int  chapterId;


	private ProgressDialog mProgressDialog;

	public String responseError;

	public ApiAssignDays(Activity c, Handler handler, int chapterId) {
		this.caller = c;
		this.handler = handler;
		this.tag = c.getString(R.string.app_name);
		this.chapterId = chapterId;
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

		int result = 0;
		try {
			String url = Const.API_ASSIGN_DAYS;
			// No parameters are posted, so the reply does not depend on chapterId.
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			ApiResponse apiResponse = WebInterface.doPost(url, nameValuePairs);
			Log.print("API Assign Days Response   :: "
					+ apiResponse.response);

			// Result: 0 after a parsed reply, -2 for an empty body, -3 on exception, otherwise the
			// HTTP status code.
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
		// Hands the constructor's chapter id back to the handler alongside the list in obj.
		msg.arg2 = chapterId;
		msg.obj = arrItem;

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
		try {
			JSONArray jArr = new JSONArray(response);
			JSONObject jobj = null;
			jobj = jArr.getJSONObject(0);
			code = jobj.getInt("code");

			if (code == 0) {
				if (jobj.has("result")) {
					JSONArray arr = jobj.getJSONArray("result");
					// Example: {"code":0,"result":[]} leads to status 2 with arrItem still null,
					// while one entry gives status 3 and a one-element list.
					if (arr != null && arr.length() > 0) {
						status = 3;
						JSONObject obj = null;
						arrItem = new ArrayList<FriendBean>();
						// A missing "id" or "days" in any entry throws, so parse returns -3 with
						// status already 3 and arrItem holding the entries read before that one.
						for (int i = 0; i < arr.length(); i++) {
							obj = arr.getJSONObject(i);
							FriendBean bean = new FriendBean();
							bean.daysId = obj.getString("id");
							bean.days = obj.getString("days");
							arrItem.add(bean);
						}
					} else {
						status = 2;
					}
				} else {
					status = 2;
				}
			} else {
				status = 2;
			}
		} catch (Exception e) {
			result = -3;
			Log.error(getClass() + "", e);
			e.printStackTrace();
		}
		return result;
	}
}
