/*
 * Creates or removes a friend link between two user ids on a background thread, choosing the
 * endpoint by mode, while a non-cancelable progress dialog is shown. doInBackground posts Userid
 * and Friendid and passes a non-empty 200 body to parse, which sets status from the first object's
 * code. onPostExecute dismisses the dialog, alerts on 404 or an empty body, and sends one Message
 * to the Handler. The second constructor also takes a TextView, handed back unchanged as obj, and
 * a friend_status string that this class stores but never reads.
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

/**
 * Sends (mode 0) or deletes (mode 1) a friend link between userid and friendid. Message.what is 0,
 * -2, -3 or the HTTP status. arg1 is 1 on server code 0, 2 otherwise, or 0 if parse never set it.
 * arg2 echoes position, and the data's "Friendid" the friend id.
 */
public class ApiFriendRequestSend extends AsyncTask<Void, Void, Integer> {

    /**
     * tag is the app name, used as the alert title; friend_status is set only by the second
     * constructor.
     */
    public String  tag = "", responseError,friend_status;
    private Handler handler;
    private Context context;
    private ProgressDialog mProgressDialog;
    private TextView textView;
    private String  userid, friendid;
    /**
     * mode 0 selects the send endpoint and 1 the delete endpoint; code keeps the server code read
     * by parse.
     */
    private int     mode     = 0, code, status, position;

    /**
     * Leaves textView and friend_status null, so the handler receives null in obj.
     */
    public ApiFriendRequestSend(Context context, Handler handler, String userid,String friendid, int position,int mode) {

        this.context = context;
        this.handler = handler;

        tag = context.getString(R.string.app_name);

        this.userid = userid;
        this.friendid = friendid;
        this.position = position;
        this.mode = mode;
    }
    
    /**
     * Same as the first constructor, plus a TextView that is returned to the handler as the
     * Message's obj.
     */
    public ApiFriendRequestSend(Context context, Handler handler, String userid,String friendid, int position,String friend_status,TextView textView,int mode) {
        
        this.context = context;
        this.handler = handler;
        
        tag = context.getString(R.string.app_name);

        this.userid = userid;
        this.friendid = friendid;
        this.position = position;
        this.friend_status=friend_status;
        this.textView=textView;
        this.mode = mode;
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
        ApiResponse apiResponse;
        String url = null;

        try {

            /** SET POST PARAMETERS */
            ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();

            // Any other mode leaves url null, while both ids are still added.
            if (mode == 0)
                url = Const.API_FRIEND_REQUEST_SEND;
            else if (mode == 1)
                url = Const.API_DELETE_FRIEND;

            // Prefixing "" does not cover null: toString on a null userid or friendid throws, and
            // the task returns -3 without posting.
            parameterList.add(new BasicNameValuePair("Userid", "" + userid
                    .toString()));
            parameterList.add(new BasicNameValuePair("Friendid", ""+ friendid
                    .toString()));

            /** GET RESPONSE */
            apiResponse = WebInterface.doPost(url, parameterList);
            Log.print("API Friend Request Parameters :: userid ::" + userid);
            Log.print("API Friend Request Parameters :: Friendid ::" + friendid);
            Log.print("API Friend Request Response   :: "
                    + apiResponse.response);

            // An empty 200 body becomes -2 and never reaches parse.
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

        // The guard skips dismiss when the dialog is missing or no longer showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        Message msg = new Message();
        msg.what = result;
        msg.arg1 = status;
        msg.arg2 = position;
        msg.obj = textView;
        // getData creates the Message's Bundle on first use, so the friend id travels with every
        // message, failures included.
        msg.getData().putString("Friendid", friendid);

        // -3 and HTTP statuses other than 404 produce no alert.
        if (result != 0) {
            if (result == HttpURLConnection.HTTP_NOT_FOUND)
                Utils.showAlert(context, tag, context
                        .getString(R.string.unknown_url), context
                        .getString(R.string.ok));
            else if (result == -2) {
                Utils
                        .showAlert(context, tag, context
                                .getString(R.string.Check_Internet_connection),
                                context.getString(R.string.ok));
            }
        }

        handler.sendMessage(msg);
    }

   

    public int parse(String response) {

        int result = 0;

        try {

            JSONArray jArray = new JSONArray(response);

            // An empty array skips this block and returns 0 with status still 0. Only the first
            // object is read.
            if (jArray != null && jArray.length() > 0) {
                JSONObject job = new JSONObject();
                job = jArray.getJSONObject(0);
                code = job.getInt("code");

                /** Status code = 1 : request succeeded */
                /** Status code = 2 : request failed */

                if (code == 0) {
                    status = 1;

                } else {
                    status = 2;

                }
            }

        } catch (Exception e) {

            // Malformed JSON or a missing code key ends here with status unchanged.
            result = -3;

            Log.error("" + getClass(), e);
            e.printStackTrace();
        }

        return result;
    }

}
