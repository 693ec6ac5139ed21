/*
 * Fetches the signed-in user's default values from the member's web service and returns them as
 * text. doInBackground takes the member key and user code from login_data and the base URL from
 * membership_data. It posts them as a JSON object to the UserDefaultValues endpoint and wraps
 * whatever comes back under a UserProfile key. onPostExecute hands the string, unparsed, to the
 * callback on the UI thread. Nothing is shown to the user while it runs.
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

public class GetUserProfile extends AsyncTask<String, Void, String> {

    Context context;
    private FragmentCallback mFragmentCallback;
    private String sStatusComment;
    private String status;

    ProgressDialog progressDialog;
    String memberID;

    public GetUserProfile(Context context, FragmentCallback fragmentCallback) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
    }

    public interface FragmentCallback {
        /**
         * response is "" after a failed request or an empty entity; otherwise it is
         * {'UserProfile':<server body>}.
         */
        void onTaskDone(String response);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {

        // memberKey and userCode are null if login never stored them.
        SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefs.getString("memberKey", null);
        String userCode = prefs.getString("userCode", null);
        memberID = prefs.getString("memberID", null);

        SharedPreferences mcPrefs = context.getSharedPreferences("membership_data",	Context.MODE_PRIVATE);
        // The endpoint path is joined to this value directly, so it must end in a slash.
        String sWebServicesURL = mcPrefs.getString("member_url_web_services", null);

        String result = "";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        // The body looks like {"member_key":"k","user_code":"u"}; a value missing from preferences
        // is null, and put drops that key.
        nameValuePairs.add(new BasicNameValuePair("user_code", userCode));

        JSONObject holder = new JSONObject();
        Map<String, String> response = new HashMap<String, String>();

        HttpClient client = new DefaultHttpClient();
        // The 15000 ms limit covers connecting only.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpResponse httpResponse;

        try {
            HttpPost post = new HttpPost(sWebServicesURL + "hwServices/CISService.svc/UserDefaultValues");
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
                // The single-quoted key is accepted when the caller parses the text with org.json.
                result = "{'UserProfile':" + result + "}";
            }

        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        // Stays "" if any caught exception occurs first.
        return  result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        //notify the caller
        if (mFragmentCallback != null) {
            // Because this runs on the UI thread, the callback may update views directly.
            mFragmentCallback.onTaskDone(result);
        }
    }
}
