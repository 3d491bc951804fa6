/*
 * Fetches a profile as JSON from a URL on a background thread and passes the outcome to a Handler.
 * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground runs the GET and,
 * for HTTP 200 with a non-empty body, calls parse, which fills facebookBean and sets status.
 * onPostExecute dismisses the dialog, shows an alert for any non-zero result, and then always
 * sends a Message: what holds the result code, arg1 the status, and obj the bean, which is null if
 * parsing never began. A result of 0 means success; any other value is an HTTP code, -2 for an
 * empty body, or -3 for an exception.
 */
package com.garlano.workpool.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ApiResponse;
import com.garlano.workpool.bean.FacebookBean;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class GetFacebookDetails extends AsyncTask<Void, Void, Integer>
{
    public  String TAG = "AbidjanYaQuoi";

    private Activity caller;
    private ProgressDialog mProgressDialog;
    private Handler handler;
    private String url;
    private FacebookBean facebookBean = null;

    /**
     * Set by parse to 3 when an e-mail is present, 4 when it is absent, or -1 when the JSON has no
     * id. It stays 0 if parse is never reached.
     */
    private int status;

    public String responseError;

    public GetFacebookDetails(Activity caller, Handler handler, String url)
    {
        this.caller = caller;
        this.handler = handler;
        this.url = url;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(this.caller);
        mProgressDialog.setMessage(this.caller.getString(R.string.loading_message));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... arg0)
    {
        int result=0;
        try
        {
            ApiResponse apiResponse = WebInterface.doGet(url);

            Log.print("API GetFacebookDetails Parameters :: URL facebook ::" + url);
            Log.print("API GetFacebookDetails Response   :: " + apiResponse.response);

            // Any other status code becomes the result itself; for example, 404 selects the
            // unknown-URL alert in onPostExecute.
            if (apiResponse.code == HttpURLConnection.HTTP_OK)
            {
                if (apiResponse.response == null || apiResponse.response.equals(""))
                {
                    return -2;
                }

                result = parse(apiResponse.response);
            } else
            {
                result = apiResponse.code;
            }
        } catch (Exception e)
        {
            result = -3;
            Log.error(getClass()+" :: doInBackground()", e);
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);

        if(mProgressDialog!=null)
        {
            mProgressDialog.dismiss();
        }

        Message msg = new Message();
        msg.what = result;
        msg.arg1 = status;
        msg.obj   = facebookBean;

        // The Message is sent even after an alert is shown, so the handler must check what before
        // it uses obj.
        if (result != 0)
        {
            if (result == HttpURLConnection.HTTP_NOT_FOUND)
            {
                Utils.showAlert(caller,TAG,caller.getString(R.string.unknown_url), "OK");
            } else if (result == -1)
            {
                Utils.showAlert(caller,TAG,responseError, "OK");
            } else if(result == -2)
            {
                Utils.showAlert(caller,TAG,caller.getString(R.string.connection_problem), "OK");
            } else
            {
                Utils.showAlert(caller,TAG,caller.getString(R.string.connection_problem), "OK");
            }
        }

        handler.sendMessage(msg);
    }

    public int parse(String response)
    {
        int result=0;
        try
        {
            JSONObject jobj = new JSONObject(response);

            if(jobj.has("id"))
            {
                // status 3: profile found; status 4: profile found without e-mail
                status = 3;
                facebookBean = new FacebookBean();

                // getString throws if name, first_name or last_name is missing, which turns the
                // whole parse into -3 even though id was found.
                String id = jobj.getString("id");
                String name = jobj.getString("name");
                String first_name = jobj.getString("first_name");
                String last_name = jobj.getString("last_name");
                String email = "";

                if(jobj.has("email"))
                {
                    email = jobj.getString("email");
                }
                else
                {
                    status = 4;
                }

                String picture = jobj.optString("picture");

                // When picture is absent, optString returns an empty string and this constructor
                // throws. parse then returns -3 with facebookBean already created and status
                // already set.
                JSONObject jobjPicture = new JSONObject(picture);
                JSONObject jobjData = jobjPicture.getJSONObject("data");
                String url = jobjData.getString("url");

                facebookBean.id =  id;
                facebookBean.username = name;
                facebookBean.firstname = first_name;
                facebookBean.lastname = last_name;
                facebookBean.emailid = email;
                // Every "_q" in the URL becomes "_b"; for example, a name ending "pic_q.jpg"
                // becomes "pic_b.jpg".
                facebookBean.image = url.replace("_q","_b");
            }
            else
            {
                status = -1;
            }
        } catch (Exception e)
        {
            result = -3;
            Log.error(""+ getClass(), e);
            e.printStackTrace();
        }
        return result;
    }

}
