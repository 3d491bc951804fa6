/*
 * Deletes a running or assigned book or chapter by id on a background thread while a
 * non-cancelable progress dialog is shown. mode picks one of four endpoints and the extra
 * parameters each needs. parse maps the server code to status 9 for success or 10 otherwise.
 * onPostExecute, which AsyncTask runs after doInBackground, dismisses the dialog, alerts on 404 or
 * an empty body, and sends the handler result in what, status in arg1 and position in arg2, so the
 * caller can tell which list row the reply belongs to.
 */
package com.garlano.workpool.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ApiResponse;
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

public class ApiDelete extends AsyncTask<Void, Void, Integer> {
    private String id;
    private Context context;
    private Handler handler;
    private ProgressDialog mProgressDialog;
    public String tag = "";
    public String responseError;
    public String friend_status;
    /**
     * position is never sent to the server; it is only echoed back in arg2. status stays 0 when
     * parse did not run or the reply array was empty.
     */
    private int code, status, position, mode;

    public ApiDelete(Context context, Handler handler, String id, int position, int mode) {
        super();
        this.context = context;
        this.handler = handler;
        this.id = id;
        this.position = position;
        this.mode = mode;
        // Used as the title of every alert this task shows.
        tag = this.context.getString(R.string.app_name);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // setCancelable(false) keeps the dialog up until onPostExecute dismisses it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(R.string.loading_message));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... args) {
        int result = -1;
        try {
            String url = null;
            List<BasicNameValuePair> mPairs = new ArrayList<BasicNameValuePair>();

            // Every mode sends the id; a null id throws at toString and the task reports -3.
            mPairs.add(new BasicNameValuePair("id", id.toString() + ""));

            // mode 0 deletes a running book, 1 a running chapter, 2 an assigned book and 3 an
            // assigned chapter.
            if (this.mode == 0) {
                url = Const.API_DLT_RUNNING_BOOK;
            } else if (this.mode == 1)
                url = Const.API_DLT_RUNNING_CHAP;
            else if (this.mode == 2) {
                url = Const.API_DLT_ASSIGN_BOOK;
                // The stored user id is sent only for assigned books, with "0" when none is
                // stored.
                mPairs.add(new BasicNameValuePair("userid", Pref.getValue(context, Const.USER_ID, "0")));
            } else if (this.mode == 3) {
                url = Const.API_DLT_ASSIGN_CHAP;

                // Assigned-chapter deletes always send type "1".
                mPairs.add(new BasicNameValuePair("type", "1"));
                Log.print("API DELETE Parameters :: type ::" + "1");
            }

            ApiResponse apiResponse = WebInterface.doPost(url, mPairs);

            Log.print("API DELETE Parameters :: userid ::" + id);
            Log.print("API DELETE Response   :: " + apiResponse.response);

            if (apiResponse.code == HttpURLConnection.HTTP_OK) {
                // A null or "" body becomes -2 and the connection alert.
                if (apiResponse.response != null && !apiResponse.response.equals(""))
                    result = parse(apiResponse.response);
                else
                    result = -2;
            } else {
                // Values of result: 0 parsed, -2 empty body, -3 any exception, otherwise the HTTP
                // status code.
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

        // Dismissed before any alert, so the dialog and the alert never overlap.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Message msg = new Message();
        msg.what = result;
        msg.arg1 = status;
        // Returned unchanged so the handler can remove or refresh the matching row.
        msg.arg2 = position;

        if (result != 0) {
            if (result == HttpURLConnection.HTTP_NOT_FOUND)
                Utils.showAlert(context, tag, context.getString(R.string.unknown_url), context.getString(R.string.ok));
            else if (result == -2)
                Utils.showAlert(context, tag, context.getString(R.string.Check_Internet_connection), context.getString(R.string.ok));
        }
        // Sent on every path, so the handler always learns the outcome.
        handler.sendMessage(msg);
    }

    public int parse(String response) {
        int result = 0;

        try {
            JSONArray jArray = new JSONArray(response);

            // An empty array leaves result 0 and status unchanged.
            if (jArray != null && jArray.length() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject = jArray.getJSONObject(0);

                // getInt throws when "code" is missing, which makes parse return -3.
                code = jsonObject.getInt("code");

                // For example code 0 gives status 9, while code 1 or -1 both give 10.
                if (code == 0) {
                    status = 9;
                } else {
                    status = 10;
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
