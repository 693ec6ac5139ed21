/*
 * Registers a device identifier for the logged-in employee with the member's web service. The
 * constructor keeps the identifier and the callback. doInBackground reads the member key and
 * employee ID from login_data and the base URL from membership_data, then posts the three values
 * as one JSON object to the UpdateHiperWebUserDeviceID endpoint. It returns the response body as
 * is. onPostExecute hands that string to the callback on the UI thread; unlike GetSystemConfig and
 * GetUserProfile, the text is not wrapped under a key.
 */
package com.caltelor.streetsweeper.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.caltelor.streetsweeper.utils.RestClient;
import com.google.android.gms.maps.model.LatLng;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDeviceID extends AsyncTask<String, Void, String> {

    private double lLong;
    private double lLat;
    private String member_request;
    private LatLng lLatLong;
    Context context;
    private FragmentCallback mFragmentCallback;
    /**
     * Sent unchanged as device_id.
     */
    private String _device_id;

    ProgressDialog progressDialog;

    public UpdateDeviceID(Context context,String device_id,  FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this._device_id = device_id;
    }

    public interface FragmentCallback {
        /**
         * response is the raw server body, or "" when the request failed or returned no entity.
         */
        void onTaskDone(String response);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {

        SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefs.getString("memberKey", null);
        // The employee is identified by employeeID, not by the userCode the profile and inspection
        // requests send; the value is null if login never stored it.
        String employeeID = prefs.getString("employeeID", null);

        SharedPreferences mcPrefs = context.getSharedPreferences("membership_data",	Context.MODE_PRIVATE);
        String sWebServicesURL = mcPrefs.getString("member_url_web_services", null);

        String result = "";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        nameValuePairs.add(new BasicNameValuePair("employee_id", employeeID));
        // The body looks like {"member_key":"k","employee_id":"7","device_id":"d"}; any null value
        // is dropped by put.
        nameValuePairs.add(new BasicNameValuePair("device_id", _device_id));

        HttpClient client = new DefaultHttpClient();
        // Only establishing the connection is limited, to 15000 ms.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpResponse httpResponse;
        JSONObject holder = new JSONObject();

        try {
            HttpPost post = new HttpPost(sWebServicesURL + "hwServices/CISService.svc/UpdateHiperWebUserDeviceID");
            for (NameValuePair nameValuePair : nameValuePairs) {
                holder.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            // Building the StringEntity is the step that can throw UnsupportedEncodingException.
            post.setEntity(new StringEntity(holder.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            httpResponse = client.execute(post);
            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
            }

        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        // "" if any caught exception occurs or there is no entity.
        return  result;
    }

    @Override
    protected void onPostExecute(String result) {


        //notify the caller
        if (mFragmentCallback != null) {
            // The callback runs on the UI thread.
            mFragmentCallback.onTaskDone(result);
        }
    }
}
