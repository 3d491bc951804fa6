/*
 * Fetches the list of suggested books for the stored user and passes it to the caller's Handler.
 * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground posts the user id
 * and maps the reply to an integer code, and parse builds arrItem and sets status. onPostExecute
 * dismisses the dialog, alerts on a 404 or an empty body, and sends a Message with the code in
 * what, status in arg1 and the book list in obj.
 */
package com.garlano.workpool.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ApiResponse;
import com.garlano.workpool.bean.BookDetailBean;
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

public class ApiSuggestionBook extends AsyncTask<Void, Void, Integer> {
	public String tag = "";
	public String type;
	/**
	 * Starts at -10 until parse copies the server's "code" field; only 0 leads to reading the
	 * result array.
	 */
	private int code = -10;
	/**
	 * Stays null unless the result array has at least one entry, so the handler must expect a null
	 * obj whenever arg1 is not 1.
	 */
	private ArrayList<BookDetailBean> arrItem = null;
	private ProgressDialog mProgressDialog;
	public String responseError;
	private Activity caller;
	private Handler handler;
	/**
	 * 1 when books were found; 2 for a non-zero server code or a missing or empty result; 0 when
	 * parse never reaches those checks.
	 */
	private int status;

	public ApiSuggestionBook(Activity caller, Handler handler) {
		this.caller = caller;
		this.handler = handler;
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
		ApiResponse apiResponse;
		int result;
		try {
			String suggestionbookReq = Const.API_SUGGESTED_LIST;

			ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			// Falls back to "0" when no user id is stored.
			parameters.add(new BasicNameValuePair("userid", Pref.getValue(caller,
					Const.USER_ID, "0")));

			apiResponse = WebInterface.doPost(suggestionbookReq, parameters);
			Log.print("ApiSuggestionBook Response   :: "
					+ apiResponse.response);
			Log.print("ApiSuggestionBook Parameters :: userid ::"
					+ Pref.getValue(caller, Const.USER_ID, "0"));

			// 0 means parsed, -2 an empty body on HTTP 200, -3 an exception, and any other value
			// is the HTTP status, such as 500.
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
		msg.obj = arrItem;

		// Alerts appear only for 404 and -2; the message is sent in every case, so the handler
		// decides how to treat -3 and other codes.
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
			// An empty top-level array throws here and is reported as -3.
			jobj = arr.getJSONObject(0);
			code = jobj.getInt("code");
			if (code == 0) {
				if (jobj.has("result")) {
					JSONArray arrList = jobj.getJSONArray("result");
					if (arrList != null && arrList.length() > 0) {
						status = 1;
						arrItem = new ArrayList<BookDetailBean>();
						for (int i = 0; i < arrList.length(); i++) {
							obj = arrList.getJSONObject(i);
							BookDetailBean bean = new BookDetailBean();
							bean.bookid = obj.getString("id");
							bean.book_name = obj.getString("title");
							bean.category = obj.getString("category");
							bean.author_name = obj.getString("Author");
							bean.description = obj.getString("description");
							// Any missing key throws, ending the loop with -3 while arrItem keeps
							// the books already added and status is already 1.
							bean.image = obj.getString("image");

							arrItem.add(bean);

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
