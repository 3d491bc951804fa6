/*
 * Loads one suggested book's details and chapter list for the stored user and delivers them to the
 * caller's Handler. doInBackground posts the book id and the stored user id. parse turns the first
 * JSON object into a single BookDetailBean with its ChapterBean list. onPostExecute sends a
 * Message with the outcome code in what, status in arg1 and the position passed in in arg2. Its
 * obj is a list holding that bean. The progress dialog shown in onPreExecute is dismissed only if
 * it is still showing.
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
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiSuggestedBookDetail extends AsyncTask<Void, Void, Integer> {
	private int code;
	public String bookid;
	/**
	 * Not sent with the request; carried unchanged into msg.arg2 so the handler can match the
	 * reply to the item that asked for it.
	 */
	private int position;
	public String tag = "";
	private ProgressDialog mProgressDialog;
	public String responseError;
	private Activity caller;
	private Handler handler;
	public BookDetailBean bean = null;
	private int status;
	/**
	 * Stays null unless parse runs; parse then creates it empty and adds the single bean only when
	 * the server code is 0.
	 */
	private List<BookDetailBean> arrList = null;

	public ApiSuggestedBookDetail(Activity caller, Handler handler,
			String bookid, int position) {
		this.caller = caller;
		this.handler = handler;
		this.bookid = bookid;
		this.position = position;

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
			String bookDetailUrl = Const.API_SUGGESTED_BOOK_DETAIL;
			ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();

			// A null bookid throws here and the task reports -3.
			parameters.add(new BasicNameValuePair("bookid", bookid.toString()));

			parameters.add(new BasicNameValuePair("userid", Pref.getValue(
					caller, Const.USER_ID, "0")));

			ApiResponse apiResponse = WebInterface.doPost(bookDetailUrl,
					parameters);

			Log.print("API Parameter Bookid    :: " + bookid.toString());
			Log.print("API Parameter UserId    :: "
					+ Pref.getValue(caller, Const.USER_ID, "0"));

			Log.print("API SuggestedBOok Detail Response   :: "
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
		msg.arg2 = position;
		msg.obj = arrList;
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
		// Created before the try, so once parse runs the handler gets a non-null list, empty
		// whenever parsing fails before the bean is added.
		arrList = new ArrayList<BookDetailBean>();
		bean = new BookDetailBean();
		int c = 0;
		try {

			jArray = new JSONArray(response);

			if (jArray != null && jArray.length() > 0) {
				jsonObject = new JSONObject();
				jsonObject = jArray.getJSONObject(0);
				code = jsonObject.getInt("code");

				// status stays 0 when the top-level array is empty, and 2 for a non-zero server
				// code.
				if (code == 0) {

					status = 1;

					bean.book_name = jsonObject.getString("title");
					bean.author_name = jsonObject.getString("Author");
					bean.category = jsonObject.getString("category");
					bean.description = jsonObject.getString("description");
					bean.image = jsonObject.getString("image");
					bean.arrChapter = new ArrayList<ChapterBean>();
					if (jsonObject.has("result")) {

						// Read as a string and parsed again, so the value can be either a nested
						// JSON array or an array written as text.
						String resultArray = jsonObject.getString("result");

						array = new JSONArray(resultArray);

						if (array != null && array.length() > 0) {

							innerObject = new JSONObject();
							for (int i = 0; i < array.length(); i++) {
								innerObject = array.getJSONObject(i);
								ChapterBean chapter = new ChapterBean();
								chapter.chapterid = innerObject.getString("id");
								chapter.chapter_title = innerObject
										.getString("chp_title");
								chapter.complition = innerObject
										.getString("complition");

								bean.arrChapter.add(chapter);
								// c ends equal to the number of chapters parsed; for example three
								// result items give NoOfBooks 3, and a missing or empty result
								// gives 0.
								c = c + 1;
							}

						}

					}
					bean.NoOfBooks = c;
					arrList.add(bean);

				} else
					status = 2;

			}

		} catch (Exception e) {
			// A missing header key such as "Author" ends parsing here before the bean is added, so
			// arrList stays empty while status is already 1.
			result = -3;

			Log.error("" + getClass(), e);
			e.printStackTrace();
		}

		return result;
	}

}
