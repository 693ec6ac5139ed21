/*
 * Fetches the inspection definitions for one asset class from the member's web service and stores
 * each one as a local row. onPreExecute shows a blocking progress dialog on the UI thread.
 * doInBackground posts a JSON body built from saved login and membership preferences and returns
 * the response text wrapped under an InspectionList key. onPostExecute parses that text, writes
 * one InspectionMaster per array element through DatabaseHandler, then dismisses the dialog and
 * tells the caller the survey_id it reached last. memberID is written in doInBackground and read
 * in onPostExecute, so it depends on AsyncTask running them in that order.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInspections extends AsyncTask<String, Void, String> {

    /**
     * Used on the UI thread to show the dialog and open the database, and on the worker thread to
     * read preferences.
     */
    Context context;
    private FragmentCallback mFragmentCallback;
    /**
     * Sent as asset_class_id in the request, and also used as the fallback for any returned row
     * whose asset class is blank.
     */
    private String assetClassId;

    ProgressDialog progressDialog;
    /**
     * Filled from login_data in doInBackground and stamped on every stored row in onPostExecute.
     */
    String memberID;

    public GetInspections(Context context, String asset_class_id, FragmentCallback fragmentCallback) {
        this.context = context;
        this.assetClassId = asset_class_id;
        this.mFragmentCallback = fragmentCallback;
    }

    public interface FragmentCallback {
        /**
         * Receives the survey_id of the last array element reached, or "" when the response could
         * not be parsed or held no rows.
         */
        void onTaskDone(String inspection_id);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and has an empty title; it stays up until onPostExecute
        // dismisses it.
        progressDialog = ProgressDialog.show(context, "",
                "Loading Inspection", true);
    }

    @Override
    protected String doInBackground(String... arg0) {

        // Missing keys read as null, and JSONObject.put with a null value removes the key, so such
        // fields are left out of the request body rather than sent empty.
        SharedPreferences prefs = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String memberKey = prefs.getString("memberKey", null);
        String sEmpCode = prefs.getString("userCode", null);
        memberID = prefs.getString("memberID", null);

        SharedPreferences mcPrefs = context.getSharedPreferences("membership_data",	Context.MODE_PRIVATE);
        String sWebServicesURL = mcPrefs.getString("member_url_web_services", null);

        String result = "";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
        // survey_id and dept_id are always sent as empty strings, so apart from the member and
        // user the only filter is the asset class.
        nameValuePairs.add(new BasicNameValuePair("survey_id", ""));
        nameValuePairs.add(new BasicNameValuePair("dept_id", ""));
        nameValuePairs.add(new BasicNameValuePair("user_code", sEmpCode));
        nameValuePairs.add(new BasicNameValuePair("asset_class_id", assetClassId));

        JSONObject holder = new JSONObject();
        Map<String, String> response = new HashMap<String, String>();

        HttpClient client = new DefaultHttpClient();
        // This limits only how long establishing the connection may take (15000 ms); no read
        // timeout is set here.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpResponse httpResponse;

        try {
            HttpPost post = new HttpPost(sWebServicesURL + "hwServices/CISService.svc/getInspections");
            // The loop copies each pair into one flat JSON object, for example
            // {"member_key":"k","survey_id":"","dept_id":"","user_code":"u","asset_class_id":"12"}.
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

                // wrap the returned array so it can be read as an object
                result = "{'InspectionList':" + result + "}";
            }
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        // If any caught exception occurs before the body is read, result stays "". onPostExecute
        // then fails to parse it, so no rows are stored and the callback gets "".
        return  result;
    }

    @Override
    protected void onPostExecute(String result) {

        String _inspection_id = "";

        try {
            Log.i("Read from server", result);
            // The wrapped text has the form {'InspectionList':[...]}, and org.json accepts the
            // single-quoted key when parsing it.
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("InspectionList");
            for(int i=0; i < jsonArray.length(); i++) {
                // survey_id is assigned first in each pass. If a later getString throws on a
                // missing key, the callback still receives this row's id, and rows before it are
                // already saved.
                _inspection_id = jsonArray.getJSONObject(i).getString("survey_id").toString();
                String _survey_code	= jsonArray.getJSONObject(i).getString("survey_code").toString();
                String _survey_name	= jsonArray.getJSONObject(i).getString("survey_name").toString();
                String _dept_id	= jsonArray.getJSONObject(i).getString("dept_id").toString();
                String _intro_text	= jsonArray.getJSONObject(i).getString("intro_text").toString();
                String _survey_header	= jsonArray.getJSONObject(i).getString("survey_header").toString();
                String _survey_footer	= jsonArray.getJSONObject(i).getString("survey_footer").toString();
                String _survey_template	= jsonArray.getJSONObject(i).getString("survey_template").toString();
                String _survey_style = jsonArray.getJSONObject(i).getString("survey_style").toString();
                String _task_id	= jsonArray.getJSONObject(i).getString("task_id").toString();
                String _asset_class_id	= jsonArray.getJSONObject(i).getString("asset_class_id").toString();
                String _skip_asset_flag	= jsonArray.getJSONObject(i).getString("skip_asset_edit_flag").toString();
                String _additional_prompts = "";

                //populate asset class ID if it is empty
                if("".equals(_asset_class_id) || _asset_class_id == null || "null".equals(_asset_class_id)) {
                    // getString turns a JSON null into the text "null", which is why that string
                    // is treated as blank alongside "".
                    _asset_class_id = assetClassId;
                }

                DatabaseHandler db = new DatabaseHandler(context);
                InspectionMaster inspectionMasterRecord;
               // The arguments follow InspectionMaster's constructor order: an empty string comes
               // after _survey_footer, and _survey_style precedes _survey_template, the reverse of
               // the order they are read above.
               inspectionMasterRecord = new InspectionMaster(memberID,_inspection_id,_survey_code,_survey_name,_dept_id,
                       _intro_text,_survey_header,_survey_footer,"",_survey_style,_survey_template,
                       _task_id,_asset_class_id, _skip_asset_flag, _additional_prompts);
                // Each element opens its own DatabaseHandler and inserts one row; whether a
                // repeated survey_id replaces or adds a row is decided inside addInspectionRow.
                db.addInspectionRow(inspectionMasterRecord);
            }

        } catch (JSONException e) {
            // Parsing stops at the first bad element, and rows already inserted are kept.
            e.printStackTrace();
        }

        // This is reached after a JSONException as well as on success, so a parse failure does not
        // leave the dialog open.
        progressDialog.dismiss();

        //notify the caller
        if (mFragmentCallback != null) {
            mFragmentCallback.onTaskDone(_inspection_id);
        }
    }
}
