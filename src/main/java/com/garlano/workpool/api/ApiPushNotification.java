/*
 * Registers the device's push id for the stored user by posting it to the push-notification
 * endpoint in the background. There is no dialog, onPostExecute or Handler, so the caller is told
 * nothing; the integer result can only be read through AsyncTask's own get().
 */
package com.garlano.workpool.api;

import android.content.Context;
import android.os.AsyncTask;

import com.garlano.workpool.bean.ApiResponse;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ApiPushNotification extends AsyncTask<Void, Void, Integer> {

	public String strContent = "";
	public String responseError;

	private Context caller;

	public ApiPushNotification(Context caller) {
		this.caller = caller;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		int result = -3;
		try {
			ApiResponse apiResponse = null;
			String url;
			ArrayList<BasicNameValuePair> params;

			{
				url = Const.API_PUSH_NOTIFICATION;
				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("devicetype", "2"));
				// Const.GCM_RegId is read when the task runs, so the server receives whatever
				// value that static field holds at that moment.
				params.add(new BasicNameValuePair("deviceid",Const.GCM_RegId));
				// Sends "0" when no user id has been stored.
				params.add(new BasicNameValuePair("userid", Pref.getValue(caller, Const.USER_ID, "0")));

				Log.print(" Api Device Register Parameter userid ::" + Pref.getValue(caller, Const.USER_ID, "0"));
				Log.print(" Api Device Register Parameter devicetype ::" + "2");
				Log.print(" Api Device Register Parameter regId ::" + Const.GCM_RegId);

				apiResponse = WebInterface.doPost(url, params);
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

	/**
	 * Ignores the body and always returns 0, so any non-empty 200 response counts as success.
	 */
	public int parse(String response) {
		return 0;
	}

}
