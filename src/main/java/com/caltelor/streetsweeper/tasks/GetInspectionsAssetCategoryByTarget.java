/*
 * Loads inspection definitions for an asset, survey style and target type from the getInspections
 * service and saves each as an inspection row locally. The id of the last survey read goes to the
 * callback. onPreExecute raises a progress dialog. doInBackground reads the login and membership
 * preferences, posts the JSON body and wraps the reply. onPostExecute parses and stores the rows,
 * closes the dialog and calls onTaskDone. memberID is set during doInBackground and read
 * afterwards in onPostExecute.
 */
package com.caltelor.streetsweeper.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.caltelor.streetsweeper.db.DatabaseHandler;
import com.caltelor.streetsweeper.db.InspectionMaster;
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

public class GetInspectionsAssetCategoryByTarget extends AsyncTask<String, Void, String> {

    Context context;
    String memberID;
    ProgressDialog progressDialog;

    private String s_asset_id;
    private String s_category;
    private String type;

    private FragmentCallback mFragmentCallback;

    // callback notified with the loaded survey id when the task finishes
    public interface FragmentCallback {
        void onTaskDone(String result);
    }

    /**
     * The context must be able to show a dialog. s_asset_id, s_category and type become the
     * asset_id, survey_style and target_type request fields.
     */
    public GetInspectionsAssetCategoryByTarget(Context context,String s_asset_id,String s_category,String type,FragmentCallback fragmentCallback) {
        this.context = context;
        this.s_asset_id = s_asset_id;
        this.s_category = s_category;
        this.mFragmentCallback = fragmentCallback;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        // Indeterminate, blocking-style dialog that only onPostExecute closes.
        progressDialog = ProgressDialog.show(context, "", "Loading Inspection", true);
    }

    @Override
    protected String doInBackground(String... args) {

        SharedPreferences loginSP = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String MEMBER_KEY = loginSP.getString("memberKey", null);
        String USER_CODE = loginSP.getString("userCode", null);
        // Held in a field so each stored inspection row can carry it in onPostExecute.
        memberID = loginSP.getString("memberID", null);


        SharedPreferences sp = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String MEMBER_URL_SERVICES = sp.getString("member_url_web_services", null);

        String retval="";
        ArrayList<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", MEMBER_KEY));
        // survey_id and dept_id go out as empty strings.
        nameValuePairs.add(new BasicNameValuePair("survey_id",""));
        nameValuePairs.add(new BasicNameValuePair("dept_id",""));
        nameValuePairs.add(new BasicNameValuePair("user_code", USER_CODE));
        nameValuePairs.add(new BasicNameValuePair("asset_id", s_asset_id));
        nameValuePairs.add(new BasicNameValuePair("survey_style", s_category));
        // target_type is the only request field besides those the plain asset-and-category request
        // sends. If type is null, JSONObject.put removes the key, so the body then matches that
        // request.
        nameValuePairs.add(new BasicNameValuePair("target_type", type));

        final JSONObject json = new JSONObject();
        HashMap<String, String> dataMap = new HashMap<String, String>();


        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpEntity httpEntity = null;
        HttpResponse httpResponse = null;

        try {
            // Same endpoint as the lookup without a target type; only the body differs.
            HttpPost httpPost = new HttpPost(MEMBER_URL_SERVICES + "hwServices/CISService.svc/getInspections");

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
                // The reply array is wrapped as {'InspectionList':<reply>}, letting onPostExecute
                // parse it as an object; the single-quoted key is accepted by org.json.
                retval = "{" + "'InspectionList':" + retval + "}";
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        }
        // "" when there is no entity or the request or read throws, since both handlers drop the
        // exception.
        return retval;
    }

    @Override
    protected void onPostExecute(final String result) {
        String surveyIDget = "";
        try {
            Log.i("Read from server", result);
            // Parsing "" or a non-array reply throws JSONException, so no row is saved and "" is
            // passed on.
            JSONObject jsonrootObject = new JSONObject(result);


            JSONArray jsonArray = jsonrootObject.getJSONArray("InspectionList");
            for(int i=0; i< jsonArray.length(); i++) {

                String survey_id = jsonArray.getJSONObject(i).getString("survey_id").toString();
                // Replaced on every row, so the last survey wins: rows 4, 9 and 21 yield "21".
                // Because it is assigned before the remaining keys are read, a row that then fails
                // still has its id reported, though that row is never inserted.
                surveyIDget = survey_id;
                String survey_code = jsonArray.getJSONObject(i).getString("survey_code").toString();
                String survey_name = jsonArray.getJSONObject(i).getString("survey_name").toString();
                String dept_id = jsonArray.getJSONObject(i).getString("dept_id").toString();
                String intro_text = jsonArray.getJSONObject(i).getString("intro_text").toString();
                String survey_header = jsonArray.getJSONObject(i).getString("survey_header").toString();
                String survey_footer = jsonArray.getJSONObject(i).getString("survey_footer").toString();
                String survey_style = jsonArray.getJSONObject(i).getString("survey_style").toString();
                String survey_template = jsonArray.getJSONObject(i).getString("survey_template").toString();
                String task_id = jsonArray.getJSONObject(i).getString("task_id").toString();
                String asset_class_id = jsonArray.getJSONObject(i).getString("asset_class_id").toString();
                // getString throws on a missing key and turns numbers into text, such as 0 into
                // "0".
                String skip_asset_edit_flag = jsonArray.getJSONObject(i).getString("skip_asset_edit_flag").toString();


                // A fresh handler per row. Rows written before a failing one stay in the database.
                DatabaseHandler db = new DatabaseHandler(context);
                InspectionMaster record = new InspectionMaster(memberID, survey_id, survey_code,
                        survey_name, dept_id, intro_text, survey_header, survey_footer, "",
                        survey_style,  survey_template, task_id, asset_class_id,
                        skip_asset_edit_flag,"");
                db.addInspectionRow(record);

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Reached after success or a caught JSONException, so the dialog always closes first. The
        // callback gets only the last survey id or "", not a status.
        progressDialog.dismiss();
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(surveyIDget);
        }


    }
}
