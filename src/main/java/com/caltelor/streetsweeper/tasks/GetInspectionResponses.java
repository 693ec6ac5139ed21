/*
 * Downloads the answer choices of one survey from the getInspectionResponses service and saves
 * each as a row in the local database, behind a progress dialog. onPreExecute shows the dialog.
 * doInBackground reads the login and membership preferences, posts the JSON request and wraps the
 * reply. onPostExecute parses and inserts the rows, then reports "SUCCESS" or "" through
 * onTask3Done. memberID is set in doInBackground and read in onPostExecute, which AsyncTask runs
 * afterwards.
 */
package com.caltelor.streetsweeper.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.caltelor.streetsweeper.db.DatabaseHandler;
import com.caltelor.streetsweeper.db.InspectionAnswerMaster;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInspectionResponses extends AsyncTask<String, Void, String> {
    Context context;
    String memberID;
    ProgressDialog progressDialog;

    private String survey_id;

    private FragmentCallback mFragmentCallback;

    // callback notified when the responses have been stored
    public interface FragmentCallback {
        void onTask3Done(String result);
    }

    /**
     * The context must be able to host the progress dialog and also supplies preferences and the
     * database. survey_id becomes the survey_id request field.
     */
    public GetInspectionResponses(Context context,String survey_id,FragmentCallback fragmentCallback) {
        this.context = context;
        this.survey_id = survey_id;
        this.mFragmentCallback = fragmentCallback;
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate dialog that stays open until onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(context, "", "Loading Inspection", true);
    }

    @Override
    protected String doInBackground(String... args) {

        SharedPreferences loginSP = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String MEMBER_KEY = loginSP.getString("memberKey", null);
        String USER_CODE = loginSP.getString("userCode", null);
        // Stored in a field because onPostExecute writes it into every saved answer row.
        memberID = loginSP.getString("memberID", null);

        SharedPreferences sp = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String MEMBER_URL_SERVICES = sp.getString("member_url_web_services", null);



        String retval="";
        ArrayList<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", MEMBER_KEY));
        // Empty survey_answer_id and survey_question_id are sent beside the real survey_id. A null
        // preference value would make JSONObject.put drop that key entirely.
        nameValuePairs.add(new BasicNameValuePair("survey_answer_id",""));
        nameValuePairs.add(new BasicNameValuePair("survey_question_id",""));
        nameValuePairs.add(new BasicNameValuePair("user_code", USER_CODE));
        nameValuePairs.add(new BasicNameValuePair("survey_id", survey_id));


        final JSONObject json = new JSONObject();
        HashMap<String, String> dataMap = new HashMap<String, String>();


        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpEntity httpEntity = null;
        HttpResponse httpResponse = null;

        try {
            HttpPost httpPost = new HttpPost(MEMBER_URL_SERVICES + "hwServices/CISService.svc/getInspectionResponses");

            for (NameValuePair nvp : nameValuePairs) {
                json.put(nvp.getName(), nvp.getValue());
            }

            httpPost.setEntity(new StringEntity(json.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            httpResponse = httpClient.execute(httpPost);
            httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                retval = RestClient.convertStreamToString(httpEntity.getContent());
                // The bare reply is wrapped as {'InspectionResponses':<reply>}, a single-quoted
                // key that org.json accepts, so the answers can be read with getJSONArray.
                retval = "{" + "'InspectionResponses':" + retval + "}";
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        }
        // "" on any request or read failure, or when the reply has no entity, because the
        // exceptions are caught and dropped.
        return retval;
    }

    @Override
    protected void onPostExecute(final String result) {
        // Stays "" unless every answer was read and stored.
        String status = "";
        try {
            Log.i("Read from server", result);
            // Parsing "" or a reply that is not an array throws JSONException before any row is
            // saved, so the callback gets "".
            JSONObject jsonrootObject = new JSONObject(result);


            JSONArray jsonArray = jsonrootObject.getJSONArray("InspectionResponses");
            for(int i=0; i< jsonArray.length(); i++) {

                // Each key must be present or getString throws. Numeric values come back as their
                // text, for example 3 as "3".
                String survey_answer_id = jsonArray.getJSONObject(i).getString("survey_answer_id").toString();
                String survey_answer_name = jsonArray.getJSONObject(i).getString("survey_answer_name").toString();
                String survey_question_id = jsonArray.getJSONObject(i).getString("survey_question_id").toString();
                String list_value = jsonArray.getJSONObject(i).getString("list_value").toString();
                String survey_answer_response_style = jsonArray.getJSONObject(i).getString("survey_answer_response_style").toString();
                String answer_sort_order = jsonArray.getJSONObject(i).getString("answer_sort_order").toString();
                String condition_code = jsonArray.getJSONObject(i).getString("condition_code").toString();
                String DefaultValue = jsonArray.getJSONObject(i).getString("DefaultValue").toString();


                // One DatabaseHandler per answer. A row that throws stops the loop, but earlier
                // rows remain saved: with four answers and the second missing condition_code, one
                // row is stored and status stays "".
                DatabaseHandler db = new DatabaseHandler(context);
                // The empty string fills the one position not read from the reply.
                InspectionAnswerMaster record = new InspectionAnswerMaster(memberID, survey_answer_id, survey_answer_name,
                        survey_question_id, list_value, survey_answer_response_style,  answer_sort_order, condition_code,
                        "",DefaultValue);
                db.addInspectionResponseRow(record);

            }
            // Set only once every answer is saved. An empty array sets it too, with no rows
            // written.
            status = "SUCCESS";

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Placed after the catch so the dialog closes whether parsing succeeded or threw
        // JSONException.
        progressDialog.dismiss();
        if (mFragmentCallback != null) {
            // "SUCCESS", or "" when the download failed or the reply could not be read.
            mFragmentCallback.onTask3Done(status);
        }


    }
}
