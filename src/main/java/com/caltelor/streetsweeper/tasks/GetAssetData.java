/*
 * Sends an asset code, with the member key and employee id saved in shared preferences, as a JSON
 * POST to the member's GetAssets service, and hands the raw reply text to a callback. The
 * constructor stores the inputs. doInBackground makes the network call off the UI thread.
 * onPostExecute then delivers the result on the UI thread. No progress dialog is shown, and the
 * reply is neither parsed nor stored here.
 */
package com.caltelor.streetsweeper.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.caltelor.streetsweeper.utils.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAssetData extends AsyncTask<String, Void, String> {
    Context context;
    String DirtyAuthResult = "";
    ProgressDialog progressDialog;

    private String sAssetCode;
    private String sFacilityID;
    private String sClassCode;
    private String sLocationCode;
    private String sKeyWordSavedValue;
    private String sShowNotInspected;
    private String sStatusComment;


    private FragmentCallback mFragmentCallback;

    // callback notified with the server response when the task finishes
    public interface FragmentCallback {
        void onTaskDone(String result);
    }


    /**
     * The context is used on the background thread only to read shared preferences, and sAssetCode
     * becomes the asset_code field of the request.
     */
    public GetAssetData(Context context,String sAssetCode,FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;

        this.sAssetCode = sAssetCode;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... args) {
        // A key missing from preferences yields null, and JSONObject.put with a null value removes
        // that key, so such a field is left out of the body rather than sent as null.
        SharedPreferences loginSP = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String MEMBER_KEY = loginSP.getString("memberKey", null);
        String USER_CODE = loginSP.getString("userCode", null);
        String EMPLOYEE_ID = loginSP.getString("employeeID", null);

        SharedPreferences sp = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String MEMBER_URL_SERVICES = sp.getString("member_url_web_services", null);

        String retval = "";
        ArrayList<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", MEMBER_KEY));
        nameValuePairs.add(new BasicNameValuePair("asset_code", sAssetCode));
        nameValuePairs.add(new BasicNameValuePair("employee_id", EMPLOYEE_ID));


        HttpClient httpClient = new DefaultHttpClient();
        // 15000 ms, so a connection that cannot be opened within 15 seconds fails with an
        // IOException, and the task returns "".
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpEntity httpEntity = null;
        HttpResponse httpResponse = null;

        // Creating HTTP Post
        JSONObject json = new JSONObject();

        try {
            HttpPost httpPost = new HttpPost(MEMBER_URL_SERVICES + "hwServices/CISService.svc/GetAssets");
            // Copies the pairs into the JSON object, giving a body such as
            // {"member_key":...,"asset_code":...,"employee_id":...}.
            for (NameValuePair nvp : nameValuePairs) {
                json.put(nvp.getName(), nvp.getValue());
            }
            httpPost.setEntity(new StringEntity(json.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpResponse = httpClient.execute(httpPost);
            httpEntity = httpResponse.getEntity();
            // A reply with no entity leaves retval as "".
            if (httpEntity != null) {
                retval = RestClient.convertStreamToString(httpEntity.getContent());
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        }
        // Both catch blocks drop the exception, so "" is returned for a failed request or read as
        // well as for an empty reply.
        return retval;
    }

    @Override
    protected void onPostExecute(final String result) {

        // With a null callback the result is discarded.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(result);
        }

    }
}
