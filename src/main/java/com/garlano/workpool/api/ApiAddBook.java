/*
 * Sends a book's fields to the server as a form POST while a non-cancelable progress dialog blocks
 * the screen. Mode 0 posts to the create endpoint and mode 1 to the edit endpoint with the book id
 * and chapter edits added. onPreExecute shows the dialog, doInBackground builds the parameters and
 * turns the HTTP outcome into an integer result, and onPostExecute dismisses the dialog, alerts on
 * some failures and hands everything to the caller's Handler. parse runs on the background thread
 * and sets the status field that onPostExecute later copies into the message.
 */
package com.garlano.workpool.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ApiResponse;
import com.garlano.workpool.bean.RunningBookBean;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiAddBook extends AsyncTask<Void, Void, Integer> {

	public String tag = "";
	private RunningBookBean bean;
	/**
	 * 0 selects create and 1 selects edit; it is echoed back in msg.arg2 so the handler can tell
	 * which request finished.
	 */
	int mode;
	private Activity caller;
	private Handler handler;
	/**
	 * Stays 0 unless parse reads a server code; 1 means the server reported code 0, and 2 means
	 * any other code.
	 */
	int status;
	/**
	 * Server "code" value once parse reads it; -1 until then.
	 */
	int code = -1;
	private ProgressDialog mProgressDialog;

	public String responseError;

	public ApiAddBook(Activity c, Handler handler, RunningBookBean regBean,
			int mode) {
		this.caller = c;
		this.handler = handler;
		this.bean = regBean;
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

		// Result codes read by onPostExecute: 0 for a parsed reply (even a server-side failure,
		// which shows up in status), -2 for an empty body, -3 for an exception, otherwise the HTTP
		// status code.
		int result = 0;
		String url = null;
		try {

			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			if (mode == 0) {
				url = Const.API_CREATE_BOOK;
			} else if (mode == 1) {
				url = Const.API_EDIT_BOOK;
				// Only edits send the book id; on create the server assigns one, which parse reads
				// back.
				nameValuePairs.add(new BasicNameValuePair("id",
						bean.bookid.toString()));
			}

			// Every field goes through toString(), so a null field in the bean throws here and the
			// task ends with result -3.
			nameValuePairs
					.add(new BasicNameValuePair("userid", bean.userid.toString()));
			nameValuePairs.add(new BasicNameValuePair("booktitle",
					bean.booktitle.toString()));
			nameValuePairs.add(new BasicNameValuePair("category",
					bean.category.toString()));
			nameValuePairs.add(new BasicNameValuePair("description",
					bean.description.toString()));
			nameValuePairs.add(new BasicNameValuePair("imagename",
					bean.imagename.toString()));
			nameValuePairs.add(new BasicNameValuePair("imagecontent",
					bean.imagecontent.toString()));
			
			nameValuePairs.add(new BasicNameValuePair("chapterjson",
					bean.chapterjson.toString()));
			
			
			// Chapter edits are sent only in edit mode, in addition to chapterjson.
			if (mode == 1) {
				nameValuePairs.add(new BasicNameValuePair("editchapterjson",
						bean.editchapterjson.toString()));
				Log.print("ApiAddBook Response  editchapterjson :: "
						+ bean.editchapterjson.toString());
			}
			
			ApiResponse apiResponse = WebInterface.doPost(url, nameValuePairs);
			Log.print("ApiAddBook Response  booktitle :: "
					+ bean.booktitle.toString());
			Log.print("ApiAddBook Response  chapterjson :: "
					+ bean.chapterjson.toString());
			Log.print("ApiAddBook Response   :: "
					+ apiResponse.response);

			// Example: an HTTP 404 returns 404, which onPostExecute shows as an unknown-URL alert;
			// a 200 with an empty body returns -2.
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
		// what carries the result code, arg1 the parse status and arg2 the mode.
		Message msg = new Message();
		msg.what = result;
		msg.arg1 = status;
		msg.arg2 = mode;

		// Only 404 and -2 produce an alert; -3 and other HTTP codes reach the handler without one.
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

		// Sent for every outcome, so the handler must check what before trusting arg1.
		handler.sendMessage(msg);

	}

	public int parse(String response) {
		int result = 0;
		try {

			// Expects a JSON array whose first object holds an integer "code"; a non-array body or
			// an empty array throws and yields -3.
			JSONArray jArr = new JSONArray(response);
			JSONObject jobj = null;

			jobj = jArr.getJSONObject(0);
			code = jobj.getInt("code");

			if (code == 0) {
				status = 1;
				if (mode == 0) {

					// On a successful create the bean is replaced by a new one holding only the
					// server-assigned bookid.
					bean = new RunningBookBean();
					bean.bookid = jobj.getString("bookid");
					Log.print("API Book ID:", bean.bookid);
				}
			} else {
				status = 2;
			}
		} catch (Exception e) {
			result = -3;
			Log.error(getClass() + "", e);
			e.printStackTrace();
		}
		// Returns 0 whenever the JSON reads cleanly, even for a nonzero server code; that outcome
		// travels through status instead.
		return result;
	}
}
