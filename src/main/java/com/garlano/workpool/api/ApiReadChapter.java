/*
 * Fetches one chapter by id in the background and delivers it to a Handler as a ChapterBean.
 * onPreExecute shows a modal progress dialog, and doInBackground posts chap_id and lets parse fill
 * bean and status. onPostExecute dismisses the dialog and sends a Message carrying the result in
 * what, status in arg1, comeFrom in arg2 and the bean in obj. Only chap_id is sent to the server.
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
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiReadChapter extends AsyncTask<Void, Void, Integer> {

	public String tag = "";
	public String responseError, content;

	private ProgressDialog mProgressDialog;

	private Activity caller;
	private Handler handler;
	private ChapterBean bean;
	private String  chap_id;

	/**
	 * Only code starts at -1; status stays 0 unless parse sets it, and comeFrom is returned to the
	 * handler unchanged as arg2.
	 */
	int comeFrom, status, code = -1, mode;

	public ApiReadChapter(Activity caller, Handler handler, int comeFrom, int mode, String chap_id) {
		this.caller = caller;
		this.handler = handler;
		this.comeFrom = comeFrom;
		this.mode = mode;
		this.chap_id = chap_id;
		tag = caller.getString(R.string.app_name);
	}
	
	public ApiReadChapter(Activity caller, Handler handler, int comeFrom, int mode, String chap_id, String content) {
		this.caller = caller;
		this.handler = handler;
		this.comeFrom = comeFrom;
		this.mode = mode;
		this.chap_id = chap_id;
		this.content = content;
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
				url = Const.API_READ_CHAPTER;
				params = new ArrayList<BasicNameValuePair>();
				// chap_id must be non-null; a null makes toString() throw and the task returns -3.
				params.add(new BasicNameValuePair("id", chap_id.toString()));

				apiResponse = WebInterface.doPost(url, params);
				Log.print("API Parameters :: Chapter ID ::"+chap_id);
				Log.print("Read Book Response   :: "+apiResponse.response);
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
		msg.arg2 = comeFrom;
		// bean stays null unless parse reached a non-empty result array, so the receiver has to
		// check obj before using it.
		msg.obj = bean;

		// Only 404 and -2 show an alert; the handler is notified for every result.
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
			if (code == 0) {
				// Status 3 requires code 0 and a non-empty result array; any other case, including
				// a missing result key, gives status 4.
				if (jobj.has("result")) {
					JSONArray arr = jobj.getJSONArray("result");
					if (arr != null && arr.length() > 0) {
						status = 3;
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							// Each pass replaces bean, so with several entries the message carries
							// only the last one.
							bean = new ChapterBean();
							// A missing id, chp_title or content key throws and gives result -3,
							// and a partly filled bean is still sent in obj.
							bean.chapterid = obj.getString("id");
							bean.chapter_title = obj.getString("chp_title");
							bean.content = obj.getString("content");
							Log.print("ChapterID API", bean.chapterid);
							
						}
					} else {
						status = 4;
					}
				} else {
					status = 4;
				}
			} else {
				status = 4;
			}

		} catch (Exception e) {
			result = -3;
			Log.error("" + getClass(), e);
			e.printStackTrace();
		}
		return result;
	}
}
