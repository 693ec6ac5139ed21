/*
 * Tells the GPS-tracker web service to switch sweeper tracking on or off for one asset, then
 * returns the reply together with the originating checkbox. StartStopTimeAdapter creates one per
 * checkbox change, passing the batch number, the row's record id and "1" or "0". doInBackground
 * fills most body fields with fixed or empty values, posts to GPSTracker with a 15-second connect
 * timeout and closes the client. Caught failures leave the result as "", so the callback cannot
 * tell an error from an empty reply by null.
 */
package com.caltelor.streetsweeper.gold.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.CompoundButton;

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

public class UpdateGpsTrackerOnOffFlag extends AsyncTask<String, Void, String> {

    Context context;
    ProgressDialog progressDialog;
    private FragmentCallback mFragmentCallback;
    private String rec_source;
    private String rec_source_no;
    private String asset_id;
    private String on_off_flag;
    /**
     * Held only so onPostExecute can hand it back, letting the caller revert the same box.
     */
    private CompoundButton check;

    /**
     * check is the same CompoundButton given to the constructor.
     */
    public interface FragmentCallback {
        void onTaskDone(String results, CompoundButton check);
    }

    private LatLng lLatLong;

    private double lLat;

    private double lLong;

    /**
     * rec_source is kept in a field, but the body's rec_source key is set to a fixed value below.
     */
    public UpdateGpsTrackerOnOffFlag(CompoundButton check, Context context, String rec_source, String rec_source_no, String asset_id, String on_off_flag, FragmentCallback fragmentCallback ) {
        this.context = context;
        this.mFragmentCallback = fragmentCallback;
        this.rec_source = rec_source;
        this.rec_source_no = rec_source_no;
        this.asset_id = asset_id;
        this.on_off_flag = on_off_flag;
        this.check = check;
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

        SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String member_url = member_data.getString("member_url_web_services", null);

        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
        nameValuePairs.add(new BasicNameValuePair("user_code", user_code));
        // Empty strings, unlike nulls, are kept by JSONObject, so these keys are sent with blank
        // values.
        nameValuePairs.add(new BasicNameValuePair("Address", ""));
        nameValuePairs.add(new BasicNameValuePair("rec_source_ref", ""));

        nameValuePairs.add(new BasicNameValuePair("Locality", ""));
        nameValuePairs.add(new BasicNameValuePair("PostalCode", ""));
        nameValuePairs.add(new BasicNameValuePair("StateName", ""));
        nameValuePairs.add(new BasicNameValuePair("CountryCode", ""));
        nameValuePairs.add(new BasicNameValuePair("Latitude", ""));
        nameValuePairs.add(new BasicNameValuePair("Longitude", ""));

        nameValuePairs.add(new BasicNameValuePair("Northernly", ""));
        nameValuePairs.add(new BasicNameValuePair("Easterly", ""));
        // TaskID is sent as "0".
        nameValuePairs.add(new BasicNameValuePair("TaskID", "0"));
        nameValuePairs.add(new BasicNameValuePair("ConditionCode", ""));
        nameValuePairs.add(new BasicNameValuePair("crew_id", ""));
        nameValuePairs.add(new BasicNameValuePair("rec_source", "UPDATE_GPS_TRACKER_SWEEPER_ON_OFF_STATUS"));
        nameValuePairs.add(new BasicNameValuePair("SvcType", "SWEEPER"));
        // Carries the batch number, which the adapter sends as "0" when none is stored.
        nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", rec_source_no));
        // "1" turns tracking on and "0" turns it off, matching the checkbox state.
        nameValuePairs.add(new BasicNameValuePair("on_off_flag", on_off_flag));
        nameValuePairs.add(new BasicNameValuePair("asset_id", asset_id));


        HttpClient httpClient = new DefaultHttpClient();
        // connection timeout in milliseconds
        int timeoutConnection = 15000;


        // Bounds only the connection attempt; no read timeout is set.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutConnection);
        try {

            JSONObject json = new JSONObject();


            // The base address is concatenated directly, so it must end with a slash.
            String httpPostUrl = member_url + "hwServices/CISService.svc/" + "GPSTracker";

            HttpPost httpPost = new HttpPost(httpPostUrl);

            for (BasicNameValuePair nameValuePair : nameValuePairs) {
                json.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            StringEntity se = new StringEntity( json.toString());

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse responseWS = httpClient.execute(httpPost);

            HttpEntity httpEntity = responseWS.getEntity();

            if (httpEntity != null) {
                InputStream inputStream = httpEntity.getContent();
                // Read response to string
                result = RestClient.convertStreamToString(inputStream);
            }

        }catch (JSONException e){

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
        // Runs after success and after every caught failure, releasing the client's connections.
        httpClient.getConnectionManager().shutdown();

        // "" after any caught failure or an entity-less reply; the adapter's JSON parse then
        // throws and no dialog appears.
        return result;
    }

    @Override
    protected void onPostExecute(String results) {
        if (mFragmentCallback != null) {
            // Passes back the stored checkbox so the callback can uncheck it on failure.
            mFragmentCallback.onTaskDone(results, this.check);
        }
    }

}
