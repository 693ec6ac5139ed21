/*
 * Sends one member-data request off the UI thread and returns the reply as text. Credentials come
 * from the login_data preferences, the base address from membership_data, and the constructor's
 * request and filter strings complete the body. doInBackground does the network work;
 * onPostExecute, back on the main thread, forwards its result to the callback if one was given.
 * Like any AsyncTask, an instance can be executed only once.
 */
package com.caltelor.streetsweeper.gold.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.caltelor.streetsweeper.RestClient;
import com.google.android.gms.maps.model.LatLng;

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

/**
 * Posts member_key, member_request, member_request_filter and user_code as one JSON object to
 * MemberDataA. The raw response body goes to the callback, or null when the request fails.
 */
public class GetMemberData  extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;
    private String member_request;
    private String member_request_filter;

    /**
     * results is the response body, null after a protocol or I/O failure, or "" when JSON building
     * fails or the reply has no entity.
     */
    public interface FragmentCallback {
        void onTaskDone(String results);
    }

    private LatLng lLatLong;

    private double lLat;

    private double lLong;

    public GetMemberData(Context context, String member_request, String member_request_filter, FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.member_request = member_request;
        this.member_request_filter = member_request_filter;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... urls) {

        // Creating HTTP client
        String result = "";
        // A missing preference gives null, and JSONObject.put with a null value leaves that key
        // out of the body rather than sending it empty.
        SharedPreferences agile_key_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = agile_key_data.getString("memberKey", null);
        String user_code = agile_key_data.getString("userCode", null);
        SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url = member_data.getString("member_url_web_services", null);

        // A staging list whose pairs are copied into the JSON body below in this order.
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("member_request", member_request));

        nameValuePairs.add(new BasicNameValuePair("member_request_filter", member_request_filter));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));

        HttpClient httpClient = new DefaultHttpClient();
        // connection timeout in milliseconds
        int timeoutConnection = 15000;

        // The 15000 ms limit covers only establishing the connection; no read timeout is set, so a
        // stalled response can block this background thread.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
        try {

            JSONObject json = new JSONObject();


            // The path is appended directly, so the stored base address must end with a slash.
            String httpPostUrl = member_url + "hwServices/CISService.svc/MemberDataA";

            HttpPost httpPost = new HttpPost(httpPostUrl);

            for (BasicNameValuePair nameValuePair : nameValuePairs) {
                json.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity( json.toString());

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity httpEntity = response.getEntity();

            // With no entity the result stays "".
            if (httpEntity != null) {
                InputStream inputStream = httpEntity.getContent();
                // Read response to string
                result = RestClient.convertStreamToString(inputStream);
            }

        } catch (JSONException e) {

        } catch (ClientProtocolException e) {
            result = null;
        } catch (IOException e) {
            result = null;
        }


        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        // Without a callback the result is simply discarded.
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(results);
        }
    }

}
