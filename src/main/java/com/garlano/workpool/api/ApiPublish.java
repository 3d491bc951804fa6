/*
 * Asks the server to publish the book with the given id and reports whether it worked through a
 * Handler. A non-cancelable progress dialog covers the request. doInBackground posts the id and
 * hands a non-empty 200 body to parse. onPostExecute dismisses the dialog and sends a Message
 * whose what is the result code and arg1 the status chosen by parse. The dialog and the alerts are
 * both built from the supplied context.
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

public class ApiPublish extends AsyncTask<Void, Void, Integer> {

	public String responseError;
	private ProgressDialog mProgressDialog;
	private Context context;
	private Handler handler;
	private int status;
	private String bookId;
	private int code;
	private TextView txt;
	private int position;
	private RunningBookBean bean;
	private String tag = "";
	/**
	 * bookId must be non-null, since doInBackground calls toString() on it and a null ends as
	 * result -3.
	 */
	public ApiPublish(Context context, Handler handler, String bookId) {
		this.context = context;
		this.handler = handler;
		this.bookId = bookId;
		tag = context.getString(R.string.app_name);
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
	protected Integer doInBackground(Void... arg0) {
		// 0 means parsed, -2 an empty body, -3 any exception, and any other value is the HTTP
		// status returned.
		int result = -3;
		{
			try {
				ApiResponse apiResponse = null;
				String url;
				ArrayList<BasicNameValuePair> params;
				{
					url = Const.API_PUBLISH;
					params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("id", bookId.toString()));
					
					apiResponse = WebInterface.doPost(url,params);
						Log.print("API Publish ASSIGN Parameters:: id", bookId);
						Log.print("API Publish ASSIGN Response :: ",
								apiResponse.response);
				}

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

		// Only 404 and -2 show an alert; the handler always receives the message, whatever the
		// result.
		if (result != 0) {
			if (result == HttpURLConnection.HTTP_NOT_FOUND) {
				Utils.showAlert(context, tag, context.getString(R.string.unknown_url),
						context.getString(R.string.ok));
			} else if (result == -2) {
				Utils.showAlert(context, tag, context.getString(R.string.
						Check_Internet_connection), context.getString(R.string.ok));
			}
		}
		handler.sendMessage(msg);
	}

	private int parse(String response) {
		int result = 0;
		try {
			JSONArray jArray = new JSONArray(response);
			// An empty array skips the block, so status stays 0 while the result is still 0.
			if (jArray != null && jArray.length() > 0) {
				JSONObject json = new JSONObject();
				code = jArray.getJSONObject(0).getInt("code");

				// Here any code other than 0 counts as failure: 0 gives status 3 and everything
				// else, such as -1 or 1, gives status 4.
				if (code == 0) {
					status = 3;
				} else {
					status = 4;
				}
			}
		} catch (Exception e) {
			result = -3;
			Log.error("" + getClass(), e);
			e.printStackTrace();
		}
		return result;
	}
}
