/*
 * Loads one page of books grouped by category for a search term, posting search, rowid and pageno
 * on a background thread while a non-cancelable progress dialog is shown. comeFrom 0 uses the
 * plain list endpoint; comeFrom 1 uses the view endpoint and also sends the stored user id. parse
 * turns each category in the reply into a BookDetailBean whose arrBook holds one BookBean per book
 * and collects them in arrList. onPostExecute, which AsyncTask runs after doInBackground,
 * dismisses the dialog, alerts on 404 or an empty body, and sends the handler result in what,
 * status in arg1 and arrList in obj.
 */
package com.garlano.workpool.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ApiResponse;
import com.garlano.workpool.bean.BookBean;
import com.garlano.workpool.bean.BookDetailBean;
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

public class ApiBookList extends AsyncTask<Void, Void, Integer> {

    /**
     * Sent as given; a null value throws at toString and the task reports -3.
     */
    private String search, rowid, pageno;
    private Activity caller;
    private Handler handler;
    private ProgressDialog mProgressDialog;
    public String tag = "";
    public String responseError, id;
    /**
     * After parse this points at the last category built, not at the whole page.
     */
    public BookDetailBean bean = null;
    private List<BookDetailBean> arrList = null;
    /**
     * status becomes 1 once the reply has code 0 and a "result" key, even if that array is empty,
     * and 2 otherwise; it stays 0 when parse never ran or the array was empty.
     */
    private int code, status;
    private int comeFrom = 0;

    public ApiBookList(Activity caller, Handler handler, String search, String rowid, String pageno, int comeFrom) {
        super();
        this.caller = caller;
        this.handler = handler;
        this.search = search;
        this.rowid = rowid;
        this.pageno = pageno;
        this.comeFrom = comeFrom;
        // Used as the title of every alert this task shows.
        tag = this.caller.getString(R.string.app_name);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // setCancelable(false) keeps the dialog up until onPostExecute dismisses it.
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
            String url = null;
            List<BasicNameValuePair> mPairs = new ArrayList<BasicNameValuePair>();

            if (comeFrom == 0)
                url = Const.API_BOOKLIST;
            else if (comeFrom == 1) {
                url = Const.API_BOOKLSIT_VIEW;
                // Pref returns "0" when no user id is stored, so the view endpoint still gets a
                // userid parameter.
                mPairs.add(new BasicNameValuePair("userid", Pref.getValue(caller, Const.USER_ID, "0")));
            }

            // For POST method
            mPairs.add(new BasicNameValuePair("search", search.toString()));
            // The pairs go out in order userid (view mode only), search, rowid, pageno.
            mPairs.add(new BasicNameValuePair("rowid", rowid.toString()));
            mPairs.add(new BasicNameValuePair("pageno", pageno.toString()));

            ApiResponse apiResponse = WebInterface.doPost(url, mPairs);

            Log.print("API Booklist Response   :: " + apiResponse.response);
            Log.print("API Booklist Response   :: userid ==>" + Pref.getValue(caller, Const.USER_ID, "0"));
            Log.print("API Booklist Response   :: search ==>" + search);
            Log.print("API Booklist Response   :: rowid ==>" + rowid);
            Log.print("API Booklist Response   :: pageno ==>" + pageno);

            // Values of result: 0 parsed, -2 empty body, -3 any exception, otherwise the HTTP status
            // code.
            if (apiResponse.code == HttpURLConnection.HTTP_OK) {
                // A null or "" body becomes -2, shown as the connection alert.
                if (apiResponse.response != null && !apiResponse.response.equals(""))
                    result = parse(apiResponse.response);
                else
                    result = -2;
            } else {
                // For example a 404 reply makes what 404 and shows the unknown_url alert; other
                // codes reach the handler without an alert.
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
        // Null when parse never ran; otherwise the category list described on parse.
        msg.obj = arrList;

        if (result != 0) {
            if (result == HttpURLConnection.HTTP_NOT_FOUND)
                Utils.showAlert(caller, tag, caller.getString(R.string.unknown_url), caller.getString(R.string.ok));
            else if (result == -2)
                Utils.showAlert(caller, tag, caller.getString(R.string.Check_Internet_connection), caller.getString(R.string.ok));
        }
        // Sent on every path, so the handler always learns the outcome.
        handler.sendMessage(msg);
    }

    /**
     * arrList is replaced on every call. A failure partway through keeps the categories already
     * added, while result becomes -3, so check msg.what before using msg.obj.
     */
    public int parse(String response) {
        int result = 0;
        arrList = new ArrayList<BookDetailBean>();
        try {
            JSONArray jArray = new JSONArray(response);

            if (jArray != null && jArray.length() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject = jArray.getJSONObject(0);

                // getInt throws if "code" is missing, which makes parse return -3.
                code = jsonObject.getInt("code");

                if (code == 0) {
                    if (jsonObject.has("result")) {
                        status = 1;
                        String resultArray = jsonObject.getString("result");
                        // Reading "result" as a string and parsing it again accepts either a
                        // nested array or a string holding one.
                        JSONArray jsonArray = new JSONArray(resultArray);

                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jsonObject2 = new JSONObject();
                            // cnt is shared across categories and set back to 0 after each
                            // category that has "result1", so each count covers one category only.
                            int cnt = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject2 = jsonArray.getJSONObject(i);

                                bean = new BookDetailBean();
                                // getString throws when "category_name" is missing, ending the
                                // parse with -3.
                                bean.category = jsonObject2.getString("category_name");

                                if (jsonObject2.has("result1")) {
                                    JSONArray jarr = jsonObject2.getJSONArray("result1");

                                    if (jarr != null && jarr.length() > 0) {
                                        BookBean bBean = null;
                                        JSONObject jobj = null;
                                        for (int j = 0; j < jarr.length(); j++) {
                                            bBean = new BookBean();
                                            jobj = jarr.getJSONObject(j);

                                            bBean.bookid = jobj.getString("id");
                                            bBean.book_name = jobj.getString("title");
                                            bBean.author_name = jobj.getString("authorname");
                                            bBean.image = jobj.getString("image");
                                            bBean.visit = jobj.getString("visit");
                                            bBean.ratting = jobj.getString("rating");
                                            bean.arrBook.add(bBean);
                                            // getString throws rather than returning null, so each
                                            // book that gets this far is counted; for example 4
                                            // entries in "result1" give NoOfBooks 4.
                                            if (bBean.bookid != null) {
                                                cnt++;
                                            }
                                        }
                                    }
                                    bean.NoOfBooks = cnt;
                                    cnt = 0;
                                }
                                // A category is added even when "result1" is absent or empty, with
                                // no books in arrBook.
                                arrList.add(bean);
                            }
                        }
                    } else
                        status = 2;
                } else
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
