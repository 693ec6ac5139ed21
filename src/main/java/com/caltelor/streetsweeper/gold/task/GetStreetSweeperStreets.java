/*
 * Fetches the street list for one parent asset from the web service in the background and hands
 * the raw reply to a callback on the main thread. doInBackground reads the member key, user code
 * and employee id from login_data and the base address from membership_data, builds a JSON body
 * with the constructor's parent_asset_code, posts it with a 15-second connect timeout and closes
 * the client. onPostExecute passes the result on if a callback was supplied, and each instance can
 * be executed only once.
 */
package com.caltelor.streetsweeper.gold.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.caltelor.streetsweeper.RestClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStreetSweeperStreets extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;
    private String sKeyWordSavedValue;
    private String sStatusComment;
    private String sFacilityID;
    private String sLocationCode;
    private String sClassCode;
    private String parent_asset_code;
    private String sShowNotInspected;

    private String sParentID;
    String DirtyAuthResult ="";

    /**
     * Receives the reply text, or null or "" as described at the return below.
     */
    public interface FragmentCallback {
        void onTaskDone(String results);
    }

    /**
     * Only stores its arguments; all network work waits until execute() starts doInBackground.
     */
    public GetStreetSweeperStreets(Context context, String sFacilityID, String sLocationCode, String sClassCode, String sKeyWordSavedValue, String sShowNotInspected, String sParentID,String parent_asset_code, FragmentCallback fragmentCallback) {
        //constructor
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.sFacilityID = sFacilityID;
        this.sLocationCode = sLocationCode;
        this.sClassCode = sClassCode;
        this.sKeyWordSavedValue = sKeyWordSavedValue;
        this.sParentID = sParentID;
        this.sShowNotInspected = sShowNotInspected;
        this.parent_asset_code = parent_asset_code;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... urls) {
        // Creating HTTP client
        String result = "";

        SharedPreferences agile_key_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = agile_key_data.getString("memberKey", null);
        String user_code = agile_key_data.getString("userCode", null);
        // Missing preferences yield null, and JSONObject.put with a null value drops that key from
        // the body.
        String employeeId = agile_key_data.getString("employeeID", null);
            SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            String member_url = member_data.getString("member_url_web_services", null);

            ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
            // parent_id is always sent empty and mode is always BYLOCATION, so the lookup is
            // driven by parent_asset_code and employee_id.
            nameValuePairs.add(new BasicNameValuePair("parent_id", ""));
            nameValuePairs.add(new BasicNameValuePair("parent_asset_code", parent_asset_code));
            nameValuePairs.add(new BasicNameValuePair("mode", "BYLOCATION"));
            nameValuePairs.add(new BasicNameValuePair("employee_id", employeeId));

            HttpClient httpClient = new DefaultHttpClient();
            // connection timeout in milliseconds
            int timeoutConnection = 15000;

            // The 15-second limit applies to making the connection, not to reading the reply.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
                try {

                JSONObject json = new JSONObject();

            String methodPath = "CISService.svc/GetStreetSweeperStreets";
            // Plain concatenation, so the stored base address must end with a slash for the path
            // to join correctly.
            String httpPostUrl = member_url + "hwServices/" + methodPath;

                    HttpPost httpPost = new HttpPost(httpPostUrl);

                    // Copies each pair into the JSON object in insertion order; a later duplicate
                    // name would overwrite an earlier one.
                    for (BasicNameValuePair nameValuePair : nameValuePairs) {
                        json.put(nameValuePair.getName(), nameValuePair.getValue());
                    }
                StringEntity se = new StringEntity( json.toString());

                    httpPost.setEntity(se);
                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(httpPost);

                HttpEntity httpEntity = response.getEntity();
                    if (httpEntity != null) {
                        InputStream inputStream = httpEntity.getContent();
                        // Read response to string
                        result = RestClient.convertStreamToString(inputStream);
                    }

                }catch (JSONException e){

                } catch (ClientProtocolException e) {
                    result = null;
                } catch (IOException e) {
                    result = null;
                }
            // Runs after any of the caught failures as well as on success, releasing the client's
            // connections before the result is returned.
            httpClient.getConnectionManager().shutdown();

        // Returns null after a protocol or I/O failure, and "" after a JSON failure or when the
        // response has no entity.
        return result;
    }



    @Override
    protected void onPostExecute(String results) {
        // With no callback the result is dropped.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }

}
