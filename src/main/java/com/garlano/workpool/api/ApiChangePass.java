/*
 * Sends a password change for a user on a background thread while a non-cancelable progress dialog
 * is shown. doInBackground posts userid, oldpassword and newpassword; on HTTP 200 with a body,
 * parse reads the server code from the first array element into the field code. onPostExecute,
 * which AsyncTask runs after doInBackground, dismisses the dialog, alerts on 404 or an empty body,
 * then notifies the handler.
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
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Sends a password change. The handler gets the result in what and the server code in arg1; no
 * object is attached.
 */
public class ApiChangePass extends AsyncTask<Void, Void, Integer> {

    /**
     * A null value throws at toString in doInBackground, so the task reports -3.
     */
    private String userid, oldpassword, newpassword;
    private Activity caller;
    private Handler handler;
    private ProgressDialog mProgressDialog;
    public String tag = "";
    public String responseError;
    /**
     * code starts at -1, so arg1 is -1 whenever parse did not run or threw before reading the
     * code; a server code of 0 becomes 1, and other server codes pass through unchanged.
     */
    int code = -1, mode;

    public ApiChangePass(Activity caller, Handler handler, String userid, String oldpassword, String newpassword) {
        super();
        this.caller = caller;
        this.handler = handler;
        this.userid = userid;
        this.oldpassword = oldpassword;
        this.newpassword = newpassword;
        // Used as the title of every alert this task shows.
        tag = this.caller.getString(R.string.app_name);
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
    protected Integer doInBackground(Void... args) {
        int result = -1;
        try {
            String url = Const.API_CHANGE_PASS;

            List<BasicNameValuePair> mPairs = new ArrayList<BasicNameValuePair>();
            mPairs.add(new BasicNameValuePair("userid", userid.toString()));
            mPairs.add(new BasicNameValuePair("oldpassword", oldpassword.toString()));
            mPairs.add(new BasicNameValuePair("newpassword", newpassword.toString()));

            ApiResponse apiResponse = WebInterface.doPost(url, mPairs);

            // Only the user id goes to the log; neither password is written there.
            Log.print("API Change Password Parameters :: UserID ::" + userid);
            Log.print("API Change Password Response   :: " + apiResponse.response);

            if (apiResponse.code == HttpURLConnection.HTTP_OK) {
                // A null or "" body becomes -2 and the connection alert.
                if (apiResponse.response != null && !apiResponse.response.equals(""))
                    result = parse(apiResponse.response);
                else
                    result = -2;
            } else {
                // Any status other than 200 becomes the result, for example 404, which triggers
                // the unknown_url alert.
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

        // The dialog always exists here because AsyncTask ran onPreExecute, which creates it,
        // before this method.
        mProgressDialog.dismiss();

        Message msg = new Message();
        msg.what = result;
        msg.arg1 = code;

        if (result != 0) {
            if (result == HttpURLConnection.HTTP_NOT_FOUND)
                Utils.showAlert(caller, tag, caller.getString(R.string.unknown_url), caller.getString(R.string.ok));
            else if (result == -2)
                Utils.showAlert(caller, tag, caller.getString(R.string.Check_Internet_connection), caller.getString(R.string.ok));
        }
        // Sent on every path, so the handler sees failures as well as success.
        handler.sendMessage(msg);
    }

    public int parse(String response) {
        int result = 0;

        try {
            JSONArray jArray = new JSONArray(response);
            // An empty array makes getJSONObject(0) throw, which turns into result -3.
            code = jArray.getJSONObject(0).getInt("code");

            // Server success 0 is remapped to 1 so it stays distinct from the -1 default and from
            // the 0 that result uses for success.
            if (code == 0) {
                code = 1;
            } else if (code == -1) {
                code = -1;
            }
        } catch (Exception e) {
            result = -3;
            Log.error("" + getClass(), e);
            e.printStackTrace();
        }
        return result;
    }
}
