/*
 * Asks the member's web service for one system configuration value and hands the raw answer back
 * to the caller on the UI thread. doInBackground reads the member key and the web-services base
 * URL from saved preferences, then posts them with the requested config name as a JSON body. It
 * wraps the response text under a SystemConfig key. onPostExecute passes that string, unparsed, to
 * the callback together with the context. No dialog is shown while the request runs.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemConfig extends AsyncTask<String, Void, String> {

    Context context;
    private FragmentCallback mFragmentCallback;
    private String sStatusComment;
    private String status;
    /**
     * Name of the setting to look up, sent as hw_config_value.
     */
    private String _hwConfigValue;

    ProgressDialog progressDialog;
    String memberID;


    public GetSystemConfig(Context context, String sHWConfigValue, FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this._hwConfigValue = sHWConfigValue;
    }

    public interface FragmentCallback {
        /**
         * response is "" when the request failed or returned no entity; otherwise it is text of
         * the form {'SystemConfig':<server body>} for the caller to parse.
         */
        void onTaskDone(Context context, String response);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {

        // Keys that were never stored read as null.
        SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefs.getString("memberKey", null);
        String userCode = prefs.getString("userCode", null);
        memberID = prefs.getString("memberID", null);

        SharedPreferences mcPrefs = context.getSharedPreferences("membership_data",	Context.MODE_PRIVATE);
        // The endpoint path is appended with no separator, so this base URL has to end with a
        // slash.
        String sWebServicesURL = mcPrefs.getString("member_url_web_services", null);

        String result = "";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        // Only these two fields make up the body, for example
        // {"member_key":"k","hw_config_value":"name"}; a null member key is dropped by put.
        nameValuePairs.add(new BasicNameValuePair("hw_config_value", _hwConfigValue));

        JSONObject holder = new JSONObject();
        Map<String, String> response = new HashMap<String, String>();

        HttpClient client = new DefaultHttpClient();
        // Only establishing the connection is limited, to 15000 ms.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpResponse httpResponse;

        try {
            HttpPost post = new HttpPost(sWebServicesURL + "hwServices/CISService.svc/GetSystemConfig");
            for (NameValuePair nameValuePair : nameValuePairs) {
                holder.put(nameValuePair.getName(), nameValuePair.getValue());
            }

            post.setEntity(new StringEntity(holder.toString()));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            httpResponse = client.execute(post);
            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {
                result = RestClient.convertStreamToString(entity.getContent());
                // Wrapping gives the caller an object with a fixed key, whatever shape the
                // server's body has; org.json accepts the single-quoted key.
                result = "{'SystemConfig':" + result + "}";
            }


        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        // Stays "" if any caught exception occurs before the body is read.
        return  result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        //notify the caller
        if (mFragmentCallback != null) {
            // The callback runs on the UI thread and gets back the context this task was created
            // with.
            mFragmentCallback.onTaskDone(context, result);
        }
    }
}
