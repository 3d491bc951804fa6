/*
 * Posts a chapter assignment to the server behind a non-cancelable progress dialog and reports the
 * outcome to a Handler. The chapter id, assign id and duration are always sent; the friend id only
 * in mode 0. doInBackground maps the HTTP result to an integer, and parse sets status 5 or 6 from
 * the server's code. onPostExecute packs the result, status and duration string into a Message
 * after alerting on a 404 or empty body.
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

public class ApiAssignChapter extends AsyncTask<Void, Void, Integer> {

	public String tag = "";
	public String type;
	private Activity caller;
	private Handler handler;
	private String friendid, assignid, duretion;
	private int chapter_id;
	/**
	 * 0 if parse never ran or failed; 5 for server code 0, 6 for any other code.
	 */
	private int status;
	private int mode;

	/**
	 * Server "code" from the response; -10 until parse reads one.
	 */
	private int code = -10;

	private ProgressDialog mProgressDialog;

	public String responseError;

	public ApiAssignChapter(Activity c, Handler handler, int chapter_id,
			String assignid, String friendid, String duretion,int mode) {
		this.caller = c;
		this.handler = handler;
		this.chapter_id = chapter_id;
		this.assignid = assignid;
		this.friendid = friendid;
		this.duretion = duretion;
		this.mode = mode;
		this.tag = c.getString(R.string.app_name);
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
			String url = Const.API_ASSIGN_CHAPTER;
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// Concatenating with "" turns the int into text, and turns a null assignid or friendid
			// into the text "null" rather than throwing.
			nameValuePairs.add(new BasicNameValuePair("chpt_id",""+chapter_id));
			nameValuePairs.add(new BasicNameValuePair("assignid",""+assignid));
			// Mode 0 names the friend as recipient; any other mode omits friendid but posts to the
			// same URL.
			if (mode == 0) {
				nameValuePairs.add(new BasicNameValuePair("friendid",""+friendid));
				Log.print("API Assign Chapter Response  friendid :: "
						+friendid);
			} 
			
			nameValuePairs.add(new BasicNameValuePair("duretion",duretion));
			
			
			
			ApiResponse apiResponse = WebInterface.doPost(url, nameValuePairs);
			Log.print("API Assign Chapter Response  chpt_id :: "
					+ chapter_id);
			Log.print("API Assign Chapter Response  assignid :: "
					+assignid);
			Log.print("API Assign Chapter Response  duretion :: "
					+duretion);
			Log.print("API Assign Chapter Response  mode :: "
					+mode);
			Log.print("API Assign Chapter Response   :: "
					+ apiResponse.response);

			// Result: 0 after a parsed reply, -2 for a 200 with an empty body, -3 on exception,
			// otherwise the HTTP status code.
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
		// The submitted duration is returned in obj so the handler gets the value that was sent.
		msg.obj = duretion;

		// Only a 404 or -2 triggers an alert; other failures are left to the handler.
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

		// Sent for every outcome; the handler sees status 0 when no reply was parsed.
		handler.sendMessage(msg);

	}

	public int parse(String response) {
		int result = 0;
		try {
			// Expects an array whose first element has an integer "code"; anything else throws and
			// parse returns -3 with status unchanged.
			JSONArray jArr = new JSONArray(response);
			JSONObject jobj = null;
			jobj = jArr.getJSONObject(0);
			code = jobj.getInt("code");

			if (code == 0) {
				status = 5;
			} else {
				status = 6;
			}
		} catch (Exception e) {
			result = -3;
			Log.error(getClass() + "", e);
			e.printStackTrace();
		}
		return result;
	}
}
