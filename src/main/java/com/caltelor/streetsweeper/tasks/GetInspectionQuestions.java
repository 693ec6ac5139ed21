/*
 * Downloads the question list for one survey from the getInspectionQuestions service and stores
 * each question as a row in the local database, with a progress dialog showing meanwhile.
 * onPreExecute opens the dialog on the UI thread. doInBackground reads the login and membership
 * preferences, posts the request and wraps the reply. onPostExecute parses and inserts the rows,
 * then reports "SUCCESS" or "" through onTask2Done. memberID is written in doInBackground and read
 * in onPostExecute, which AsyncTask runs after it.
 */
package com.caltelor.streetsweeper.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.caltelor.streetsweeper.db.DatabaseHandler;
import com.caltelor.streetsweeper.db.InspectionQuestionMaster;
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

public class GetInspectionQuestions extends AsyncTask<String, Void, String> {
    Context context;
    String memberID;
    ProgressDialog progressDialog;

    private String survey_id;

    private FragmentCallback mFragmentCallback;

    // callback notified when the questions have been stored
    public interface FragmentCallback {
        void onTask2Done(String result);
    }

    /**
     * The context hosts the progress dialog, so it must be one that can show a dialog, such as an
     * Activity; it also supplies the preferences and the database.
     */
    public GetInspectionQuestions(Context context,String survey_id,FragmentCallback fragmentCallback) {
        this.context = context;
        this.survey_id = survey_id;
        this.mFragmentCallback = fragmentCallback;
    }

    @Override
    protected void onPreExecute() {
        // The final true makes the dialog indeterminate; it stays up until onPostExecute dismisses
        // it.
        progressDialog = ProgressDialog.show(context, "", "Loading Inspection", true);
    }

    @Override
    protected String doInBackground(String... args) {

        SharedPreferences loginSP = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String MEMBER_KEY = loginSP.getString("memberKey", null);
        String USER_CODE = loginSP.getString("userCode", null);
        // Kept in a field, not a local, because onPostExecute tags every inserted question with
        // it.
        memberID = loginSP.getString("memberID", null);

        SharedPreferences sp = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String MEMBER_URL_SERVICES = sp.getString("member_url_web_services", null);

        String retval="";
        ArrayList<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("member_key", MEMBER_KEY));
        // An empty survey_question_id is sent together with the given survey_id. Pairs whose value
        // is null are dropped by JSONObject.put instead of being sent.
        nameValuePairs.add(new BasicNameValuePair("survey_question_id",""));
        nameValuePairs.add(new BasicNameValuePair("survey_id", survey_id));
        nameValuePairs.add(new BasicNameValuePair("user_code", USER_CODE));

        final JSONObject json = new JSONObject();
        HashMap<String, String> dataMap = new HashMap<String, String>();


        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpEntity httpEntity = null;
        HttpResponse httpResponse = null;

        try {
            HttpPost httpPost = new HttpPost(MEMBER_URL_SERVICES + "hwServices/CISService.svc/getInspectionQuestions");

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
                // Wraps the reply as {'InspectionQuestions':<reply>} so onPostExecute can read it
                // as a keyed JSONObject; org.json accepts the single-quoted key. A reply of
                // [{...},{...}] then yields an array of two entries.
                retval = "{" + "'InspectionQuestions':" + retval + "}";
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        }
        // "" when the request fails, the read fails or there is no entity, since both catch blocks
        // discard the exception.
        return retval;
    }

    @Override
    protected void onPostExecute(final String result) {
        // Stays "" unless every question was read and stored.
        String status = "";
        try {
            Log.i("Read from server", result);
            // An empty result, or a reply that is not a JSON array, throws JSONException here or
            // at getJSONArray. That skips every insert and leaves status "".
            JSONObject jsonrootObject = new JSONObject(result);


            JSONArray jsonArray = jsonrootObject.getJSONArray("InspectionQuestions");
            for(int i=0; i< jsonArray.length(); i++) {

                // getString throws if the key is absent and returns numbers as text, so a numeric
                // id 7 arrives as "7".
                String survey_question_id = jsonArray.getJSONObject(i).getString("survey_question_id").toString();
                String survey_question_code = jsonArray.getJSONObject(i).getString("survey_question_code").toString();
                String survey_question = jsonArray.getJSONObject(i).getString("survey_question").toString();
                String survey_style = jsonArray.getJSONObject(i).getString("survey_style").toString();
                String sort_order = jsonArray.getJSONObject(i).getString("sort_order").toString();
                String question_type = jsonArray.getJSONObject(i).getString("question_type").toString();
                String comment_field_label = jsonArray.getJSONObject(i).getString("comment_field_label").toString();
                String internal_numeric_field = jsonArray.getJSONObject(i).getString("internal_numeric_field").toString();
                String require_answer_to_question = jsonArray.getJSONObject(i).getString("require_answer_to_question").toString();
                String q_email_recepients = jsonArray.getJSONObject(i).getString("q_email_recepients").toString();
                String comment_field_enabled = jsonArray.getJSONObject(i).getString("comment_field_enabled").toString();
                String survey_id_FK = jsonArray.getJSONObject(i).getString("survey_id_FK").toString();


                // A new DatabaseHandler is made for each row. Rows inserted before a later row
                // throws stay stored even though status ends as "". For example, if the third of
                // five rows lacks sort_order, two rows are stored and the callback gets "".
                DatabaseHandler db = new DatabaseHandler(context);
                // Empty strings fill the two constructor positions not taken from the reply.
                InspectionQuestionMaster record = new InspectionQuestionMaster(memberID, survey_question_id, survey_question_code,
                        survey_question,survey_style,  sort_order, question_type, comment_field_label,
                        "",internal_numeric_field,require_answer_to_question,q_email_recepients,
                        comment_field_enabled,"",survey_id_FK);
                db.addInspectionQuestionRow(record);

            }
            // Reached only after every row is inserted. An empty array also ends here, giving
            // "SUCCESS" with nothing stored.
            status = "SUCCESS";

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Runs after both the success path and a caught JSONException, so the dialog is closed
        // before the callback fires in either case.
        progressDialog.dismiss();
        if (mFragmentCallback != null) {
            // "SUCCESS", or "" when the download failed or the reply could not be read.
            mFragmentCallback.onTask2Done(status);
        }


    }
}
