/*
 * Fetches one book's details and its chapter list on a background thread while a non-cancelable
 * progress dialog covers the screen. doInBackground posts the book id to one of two endpoints
 * chosen by comeFrom. On HTTP 200 with a body it calls parse, which builds a single BookDetailBean
 * holding ChapterBeans and stores it in the fields arrList, bean, code and status. AsyncTask runs
 * onPreExecute, doInBackground and onPostExecute in that order, so the fields parse writes are
 * ready when onPostExecute reads them on the UI thread. onPostExecute dismisses the dialog, alerts
 * on 404 or an empty body, and always passes the outcome to the handler as a Message.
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
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiBookDetail extends AsyncTask<Void, Void, Integer> {

    /**
     * Sent as the only POST parameter; a null value throws at toString and the task ends with
     * result -3.
     */
    public String bookid;
    private Activity caller;
    private Handler handler;
    private ProgressDialog mProgressDialog;
    public String tag = "";
    public String responseError;
    /**
     * After a parse this holds the newly built book, even when it was never added to arrList
     * because parsing failed.
     */
    public BookDetailBean bean = null;
    private List<BookDetailBean> arrList = null;
    /**
     * status is 1 when the server code is 0, 2 for any other server code, and stays 0 when parse
     * never ran or the response array was empty; it reaches the handler in arg1.
     */
    private int code, status;
    private int comeFrom = 0, returnFrom = 0;

    public ApiBookDetail(Activity caller, Handler handler, String bookid, int comeFrom, int returnFrom) {
        super();
        this.caller = caller;
        this.handler = handler;
        this.bookid = bookid;
        this.comeFrom = comeFrom;
        this.returnFrom = returnFrom;
        // Used as the title of every alert this task shows.
        tag = this.caller.getString(R.string.app_name);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Built on the caller Activity; setCancelable(false) keeps it up until onPostExecute
        // dismisses it.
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
            // comeFrom 0 selects the plain detail endpoint and 1 the view endpoint; both send the
            // same bookid parameter.
            if (comeFrom == 0)
                url = Const.API_BOOKDETAIL;
            else if (comeFrom == 1)
                url = Const.API_BOOKDETAIL_VIEW;

            List<BasicNameValuePair> mPairs = new ArrayList<BasicNameValuePair>();
            mPairs.add(new BasicNameValuePair("bookid", bookid.toString()));

            // The status code and body checked below come from this response.
            ApiResponse apiResponse = WebInterface.doPost(url, mPairs);

            Log.print("API Parameter Bookid    :: " + bookid.toString());
            Log.print("API Booklist Response   :: " + apiResponse.response);

            // Values of result reaching onPostExecute: 0 parsed, -2 empty body, -3 any exception,
            // otherwise the HTTP status code.
            if (apiResponse.code == HttpURLConnection.HTTP_OK) {
                // A null or "" body is reported as -2, which onPostExecute turns into the
                // connection alert.
                if (apiResponse.response != null && !apiResponse.response.equals(""))
                    result = parse(apiResponse.response);
                else
                    result = -2;
            } else {
                // For example a 500 reply makes what 500; only 404 and -2 get an alert, so the
                // handler must deal with other codes itself.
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

        // The dialog is dismissed before the alert, so the two are never shown at once.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Message msg = new Message();
        msg.what = result;
        msg.arg1 = status;
        // Null when parse never ran (non-200, empty body, or an exception before parsing); an
        // empty list when the server code was not 0; one bean on success.
        msg.obj = arrList;

        if (result != 0) {
            if (result == HttpURLConnection.HTTP_NOT_FOUND)
                Utils.showAlert(caller, tag, caller.getString(R.string.unknown_url), caller.getString(R.string.ok));
            else if (result == -2)
                Utils.showAlert(caller, tag, caller.getString(R.string.Check_Internet_connection), caller.getString(R.string.ok));
        }
        // Sent on every path, errors included, so the handler is where the caller learns the
        // outcome.
        handler.sendMessage(msg);
    }

    public int parse(String response) {
        int result = 0;

        // Both are replaced on each call, so a second parse drops the earlier results.
        arrList = new ArrayList<BookDetailBean>();
        bean = new BookDetailBean();
        try {
            JSONArray jArray = new JSONArray(response);

            // An empty array leaves result 0 with an empty arrList and status unchanged.
            if (jArray != null && jArray.length() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject = jArray.getJSONObject(0);

                // getInt throws if "code" is absent or not numeric, which makes parse return -3.
                code = jsonObject.getInt("code");

                if (code == 0) {
                    status = 1;
                    int cnt = 0;

                    bean.bookid = jsonObject.getString("id");
                    bean.book_name = jsonObject.getString("title");
                    bean.author_name = jsonObject.getString("Author");
                    bean.description = jsonObject.getString("description");
                    bean.image = jsonObject.getString("image");
                    bean.category = jsonObject.getString("Category");
                    bean.visit = jsonObject.getString("visit");
                    bean.ratting = jsonObject.getString("rating");
                    bean.arrChapter = new ArrayList<ChapterBean>();

                    if (jsonObject.has("result")) {
                        // Reading "result" as a string and parsing it again accepts either a
                        // nested JSON array or a string that contains one.
                        String resultArray = jsonObject.getString("result");
                        JSONArray jsonArray = new JSONArray(resultArray);

                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jsonObject2 = new JSONObject();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject2 = jsonArray.getJSONObject(i);

                                ChapterBean cBean = new ChapterBean();
                                cBean.chapterid = jsonObject2.getString("chapter_id");
                                // A chapter field whose text is "null" in any letter case is
                                // stored as "", so the screens never show that word; chapterid is
                                // not filtered this way.
                                cBean.chapter_title = jsonObject2.getString("chapter_title").equalsIgnoreCase("null") ? "" : jsonObject2.getString("chapter_title");
                                cBean.complition = jsonObject2.getString("complition").equalsIgnoreCase("null") ? "" : jsonObject2.getString("complition");
                                cBean.assigned = jsonObject2.getString("assigned").equalsIgnoreCase("null") ? "" : jsonObject2.getString("assigned");
                                cBean.friendname = jsonObject2.getString("friendname").equalsIgnoreCase("null") ? "" : jsonObject2.getString("friendname");
                                cBean.duretion = jsonObject2.getString("duretion").equalsIgnoreCase("null") ? "" : jsonObject2.getString("duretion");
                                bean.arrChapter.add(cBean);
                                cnt++;
                            }
                        }
                    }
                    // Here NoOfBooks holds the chapter count, for example 3 chapter entries give
                    // 3, and 0 when "result" is absent or empty.
                    bean.NoOfBooks = cnt;
                    // Added last, so a missing field throws before this point and arrList stays
                    // empty while result is -3.
                    arrList.add(bean);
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
