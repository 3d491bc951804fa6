/*
 * Loads the current user's books, each with its chapter list, in the background and hands them to
 * a Handler as an ArrayList of RunningBookBean. onPreExecute shows a modal progress dialog.
 * doInBackground posts the stored user id and passes a non-empty 200 body to parse, which builds
 * arrBook and sets status. onPostExecute dismisses the dialog and sends a Message with the result
 * in what, status in arg1 and the list in obj.
 */
package com.garlano.workpool.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ApiResponse;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.bean.RunningBookBean;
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

public class ApiRunningBook extends AsyncTask<Void, Void, Integer> {

	public String tag = "";
	public String responseError, type;

	private ProgressDialog mProgressDialog;

	private Activity caller;
	private Handler handler;

	/**
	 * code stays -10 until parse reads the server's value; status stays 0 if parse never sets it,
	 * for example after a failed request.
	 */
	private int code = -10, status;
	/**
	 * Stays null unless the result array has at least one entry, so a receiver gets null for an
	 * empty list rather than an empty ArrayList.
	 */
	private ArrayList<RunningBookBean> arrBook = null;

	public ApiRunningBook(Activity caller, Handler handler) {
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
		int result = -3;
		try {
			ApiResponse apiResponse = null;
			String url;
			ArrayList<BasicNameValuePair> params;

			{
				url = Const.API_RUNNING_BOOK;
				params = new ArrayList<BasicNameValuePair>();
				// Sends "0" when no user id has been stored.
				params.add(new BasicNameValuePair("userid", Pref.getValue(caller, Const.USER_ID, "0")));

				apiResponse = WebInterface.doPost(url, params);
				Log.print("API Parameters :: userid ::" + Pref.getValue(caller, Const.USER_ID, "0"));
				Log.print("API Response   :: " + apiResponse.response);
			}

			// A non-empty 200 body gives parse's value, an empty one -2, another status its HTTP
			// code, and an exception -3.
			if (apiResponse.code == HttpURLConnection.HTTP_OK) {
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
		msg.obj = arrBook;

		// Only 404 and -2 show an alert; the handler is notified whatever the result.
		if (result != 0) {
			if (result == HttpURLConnection.HTTP_NOT_FOUND) {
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
			JSONObject jobj = jArray.getJSONObject(0);
			code = jobj.getInt("code");
			// status 1 means at least one book was listed; a non-zero code, a missing result key
			// or an empty array all give status 2.
			if (code == 0) {
				if (jobj.has("result")) {
					JSONArray arr = jobj.getJSONArray("result");
					if (arr != null && arr.length() > 0) {
						status = 1;
						// The list exists before the loop fills it, so if the third book throws,
						// obj still carries the first two alongside result -3.
						arrBook = new ArrayList<RunningBookBean>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							RunningBookBean bean = new RunningBookBean();
							bean.bookid = obj.getString("id");
							bean.booktitle = obj.getString("title");
							bean.author = obj.getString("authorname");
							bean.description = obj.getString("description");
							bean.CategoryId = obj.getString("CategoryId");
							bean.category = obj.getString("Category");
							bean.image = obj.getString("image");

							// Books without a chapter key get no chapter list from this code; with
							// the key present the list is created even if the array turns out to
							// be empty.
							if (obj.has("chapter")) {
								bean.arrChapter = new ArrayList<ChapterBean>();
								// The chapter value is read as text and parsed again, which
								// accepts either a nested JSON array or a string holding one.
								String chapArray = obj.getString("chapter");
								JSONArray jsonArray = new JSONArray(chapArray);
								if (jsonArray != null && jsonArray.length() > 0) {
									JSONObject jsonObject = new JSONObject();
									for (int j = 0; j < jsonArray.length(); j++) {
										jsonObject = jsonArray.getJSONObject(j);
										ChapterBean chapBean = new ChapterBean();
										// Chapter entries are keyed by chp_id, whereas book
										// entries use id.
										chapBean.chapterid = jsonObject.getString("chp_id");
										chapBean.chapter_title = jsonObject.getString("chp_title");
										bean.arrChapter.add(chapBean);
									}
								}
							}

							arrBook.add(bean);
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
			Log.error("" + getClass(), e);
			e.printStackTrace();
		}
		return result;
	}
}
