/*
 * Posts a delete request for an assignment id with a fixed type of "2", and reports the result to
 * a Handler while a progress dialog blocks the screen. It takes a Context rather than an Activity,
 * and carries a TextView and list position through untouched so the handler can update the row the
 * user acted on. parse sets status 7 when the server's code is 0 and 8 otherwise. onPostExecute
 * returns the result, status, position and view in one Message.
 */
package com.garlano.workpool.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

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

public class ApiAssignDelete extends AsyncTask<Void, Void, Integer> {

	private int status;
	private int code;
	/**
	 * Sent as the "id" parameter of the delete request.
	 */
	private String chapterId;
	private TextView textView;
	private int position;
	private ProgressDialog mProgressDialog;
	public String responseError;
	private String tag = "";
	private Context context;
	private Handler handler;

	public ApiAssignDelete(Context context, Handler handler, String id,
			TextView textView, int position) {
		this.context = context;
		this.handler = handler;
		this.chapterId = id;
		this.tag = context.getString(R.string.app_name);
		this.textView = textView;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.loading_message));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		int result = 0;
		try {
			String url = Const.API_DLT_ASSIGN_CHAP;
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// A null id throws here, ending the task with result -3.
			nameValuePairs.add(new BasicNameValuePair("id", chapterId
					.toString()));
			// Every delete sends the same type value "2".
			nameValuePairs.add(new BasicNameValuePair("type", "2"));
			ApiResponse apiResponse = WebInterface.doPost(url, nameValuePairs);
			Log.print("API DELETE ASSIGN Parameters:: id ::" + chapterId);
			Log.print("API DELETE ASSIGN Parameters:: type ::" + "2");
			Log.print("API DELETE ASSIGN Response :: "
					+ apiResponse.response);
			if (apiResponse.code == HttpURLConnection.HTTP_OK) {
				// Null or empty body gives -2, the same outcome as in the other tasks, tested in
				// the opposite order.
				if (apiResponse.response == null
						|| apiResponse.response.equals("")) {
					result = -2;
				} else {
					result = parse(apiResponse.response);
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
		// position and the TextView come back unchanged so the handler can update that row.
		msg.arg2 = position;
		msg.obj = textView;

		// Only a 404 or -2 raises an alert; -3 and other HTTP codes reach the handler without one.
		if (result != 0) {
			if (result == HttpURLConnection.HTTP_NOT_FOUND) {
				Utils.showAlert(context, tag,
						context.getString(R.string.unknown_url),
						context.getString(R.string.ok));

			} else if (result == -2) {
				Utils.showAlert(context, tag,
						context.getString(R.string.Check_Internet_connection),
						context.getString(R.string.ok));
			}
		}
		handler.sendMessage(msg);

	}

	private int parse(String response) {
		int result = 0;
		try {
			JSONArray jArr = new JSONArray(response);
			// An empty array leaves status at 0 and returns 0, so the handler sees what 0 with
			// arg1 0.
			if (jArr != null && jArr.length() > 0) {
				JSONObject jObj = new JSONObject();
				jObj = jArr.getJSONObject(0);
				code = jObj.getInt("code");

				if (code == 0) {
					// Status 7 means the server accepted the delete; 8 means it returned any
					// nonzero code.
					status = 7;
				} else {
					status = 8;
				}
			}
		} catch (Exception e) {
			result = -3;
			Log.error(getClass() + "", e);
			e.printStackTrace();
		}
		return result;
	}
}
