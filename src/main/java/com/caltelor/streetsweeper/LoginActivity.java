/*
 * Signs a user in to a member-specific web service and routes them to the app's main screen. On
 * creation it requests runtime permissions. It then either skips the form, when both a stored
 * membership flag and a stored login flag are true, or resets the local database. A login runs in
 * a background task that first posts the member code to a registration endpoint to learn the
 * member's web-service base URL. It then posts member code, user code and password as JSON to that
 * URL. On a "success" reply it saves the returned profile into the "login_data" preferences, loads
 * user permissions into "membership_data" and opens the main screen.
 */
package com.caltelor.streetsweeper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.caltelor.streetsweeper.Routes.RouteSelection;
import com.caltelor.streetsweeper.db.DatabaseHandler;
import com.caltelor.streetsweeper.tasks.GetUserProfile;
import com.caltelor.streetsweeper.tasks.UpdateDeviceID;
import com.caltelor.streetsweeper.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  LoginActivity extends AppCompatActivity{
    private static final String TAG = "ANDGRAM";
    /**
     * Request code passed with the permission request in GetPermission.
     */
    protected static final int REQUEST_CODE_RESOLUTION = 1;

    private ActionBar actionbar;
    /**
     * Upper-cased member code typed by the user, set by getLoginAccess.onPreExecute on the UI
     * thread and read later by doInBackground and saveLoginInfo, which stores it as memberCode.
     */
    private String member;
    EditText txtPassword = null;
    EditText txtUsername = null;
    EditText txtMember = null;
    /**
     * Activity-wide client; after a successful login its cookie store is handed to saveLoginInfo.
     * The two POST requests each build their own separate client.
     */
    DefaultHttpClient httpClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Runs on every launch, before any network work; the request is made only if at least one
        // permission is missing.
        GetPermission();
        actionbar = getSupportActionBar();
        getSupportActionBar().setHomeButtonEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setTitle("");
        ActivityCompat.invalidateOptionsMenu(this);
        txtMember = (EditText) findViewById(R.id.txtMember);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        httpClient = new DefaultHttpClient();
        SharedPreferences membershipSP = getSharedPreferences("membership_data",MODE_PRIVATE);
        boolean membershipValid = membershipSP.getBoolean("membershipValid", false);
        String sMemberURL     	  = membershipSP.getString("member_url_web_services", null); // returns null if not found

        SharedPreferences loginSP = getSharedPreferences("login_data",MODE_PRIVATE);
        String memberKey = loginSP.getString("defaultModule", null);
        memberKey = loginSP.getString("memberKey", null);
        Boolean loginValid = loginSP.getBoolean("loginValid", false);

        SharedPreferences userSP = getSharedPreferences("user_data",MODE_PRIVATE);
        String townsListAsJSONString = userSP.getString("townsList", null);
        Boolean isTownsListValid = userSP.getBoolean("isTownsListValid", false);

        // Both flags must be true to skip the form. membershipValid is set by getMembershipData on
        // a "success" reply, and loginValid by saveLoginInfo. Otherwise the local tables are
        // dropped and recreated, so the next login starts from an empty database.
        if (membershipValid &&  loginValid) {
            openMainActivity();
        }else{
            DatabaseHandler db = new DatabaseHandler(this);
            db.dropTables();
            db.createTables();
        }
    }

    /**
     * Writes the login reply fields into "login_data" and sets loginValid true, which onCreate
     * later uses to bypass the form. memberCode comes from the member field rather than a
     * parameter, so onPreExecute must have run first. commit() writes synchronously, so the values
     * are readable as soon as this returns; the shown code only ever returns true.
     */
    public boolean saveLoginInfo(CookieStore resultsCookies, String result_memberKey, final String result_memberID, final String result_memberName, final String result_employeeID, final String result_user_code, final String result_userName, final String result_password, final String result_default_module, final String result_sState, final String result_sCity, String crew_id){
        SharedPreferences login_info = getSharedPreferences("login_data",MODE_PRIVATE);
        SharedPreferences.Editor login_info_editor = login_info.edit();
        login_info_editor.putBoolean("loginValid", true);
        login_info_editor.putString("memberKey", result_memberKey);
        login_info_editor.putString("memberName", result_memberName);
        login_info_editor.putString("memberID", result_memberID);
        login_info_editor.putString("memberCode", member);
        login_info_editor.putString("employeeID", result_employeeID);
        login_info_editor.putString("userCode", result_user_code);
        login_info_editor.putString("userName", result_userName);
        login_info_editor.putString("password", result_password);
        login_info_editor.putString("defaultModule", result_default_module);
        login_info_editor.putString("memberState", result_sState);
        login_info_editor.putString("memberCity", result_sCity);
        login_info_editor.putString("crew_id", crew_id);
        login_info_editor.commit();
        return true;
    }

    /**
     * Called at the start of each login and each membership lookup, so a failed attempt leaves
     * loginValid false and onCreate shows the form again. It touches only the "login_data"
     * preferences file.
     */
    public void clearCookies(){

        // Clear the stored login data and mark the login as invalid
        SharedPreferences login_info = getSharedPreferences("login_data",MODE_PRIVATE);
        SharedPreferences.Editor login_info_editor = login_info.edit();
        // Within one editor, clear() is applied before any put at commit time, so loginValid=false
        // survives while every other login key is removed.
        login_info_editor.clear();
        login_info_editor.putBoolean("loginValid", false);
        login_info_editor.commit();
    }

    /**
     * Takes a View so it can serve as a click handler. The base context passed in is later used
     * for the welcome toast.
     */
    public void doLogin(View v)
    {
        new getLoginAccess(getBaseContext()).execute();
    }

    /**
     * Logs out: reads memberCode, clears web cookies, empties both the "login_data" and
     * "membership_data" files, writes loginValid=false back, then routes to a screen the same way
     * openMainActivity does.
     */
    public void doFree(View v)
    {
        SharedPreferences prefs = getSharedPreferences("login_data",MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Must be read before the clear below, because memberCode is gone after that commit; the
        // default "" keeps toUpperCase from failing on a missing key.
        String memberCode = prefs.getString("memberCode", "");
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeAllCookie();
        prefsEditor.remove("memberKey");
        prefsEditor.remove("memberID");
        prefsEditor.remove("memberCode");
        prefsEditor.remove("employeeID");
        prefsEditor.remove("userCode");
        prefsEditor.remove("userName");
        prefsEditor.remove("loginValid");
        // clear() takes effect over the individual removes above, so the whole file is emptied on
        // commit.
        prefsEditor.clear();
        prefsEditor.commit();

        prefs = getSharedPreferences("membership_data",MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.remove("member_url");
        prefsEditor.remove("member_url_inspections");
        prefsEditor.remove("member_url_executive");
        prefsEditor.remove("member_url_web_services");
        prefsEditor.remove("userName");
        prefsEditor.remove("membershipValid");
        prefsEditor.clear();
        prefsEditor.commit();

        // A fresh editor after the commit writes loginValid=false into the now-empty file, the
        // same state clearCookies leaves.
        SharedPreferences loginSP = getSharedPreferences("login_data",MODE_PRIVATE);
        SharedPreferences.Editor login_info_editor = loginSP.edit();
        login_info_editor.putBoolean("loginValid", false);
        login_info_editor.commit();

        // Member code "WP", compared after upper-casing so "wp" also matches, opens route
        // selection with route_id "0". Any other code, including empty, opens the map screen; only
        // that branch finishes this activity.
        if("WP".equals( memberCode.toUpperCase())){
            Intent myIntent = new Intent(LoginActivity.this, RouteSelection.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle extras = new Bundle();
            extras.putString("route_id","0");
            myIntent.putExtras(extras);
            startActivity(myIntent);
        }
        else {
            Intent myIntent =new Intent(LoginActivity.this, hwmSweeperMapActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * Same routing rule as the end of doFree, keyed on the memberCode saved by saveLoginInfo.
     * Reached from onCreate on a valid stored login, from the profile callback after a login, and
     * from sendRegistrationToServer.
     */
    public void openMainActivity(){
        SharedPreferences loginSP = getSharedPreferences("login_data",MODE_PRIVATE);
        if("WP".equals( loginSP.getString("memberCode", "").toUpperCase())){
            Intent myIntent = new Intent(LoginActivity.this, RouteSelection.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle extras = new Bundle();
            extras.putString("route_id","0");
            myIntent.putExtras(extras);
            startActivity(myIntent);
        }
        else {
            Intent myIntent =new Intent(LoginActivity.this, hwmSweeperMapActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * Login in three steps: onPreExecute reads the fields on the UI thread, doInBackground does
     * the membership lookup and login POST off it, and onPostExecute parses and stores the reply
     * back on the UI thread. An empty string from doInBackground covers every failure (invalid
     * membership, offline, no body, caught exception) and leads to the invalid-credentials dialog.
     */
    private class getLoginAccess extends AsyncTask<String, String, String>
    {
        String authResult;
        JSONObject json;
        public Context mContext;
        String memberKey = null;
        String memberID = null;
        String employeeID = null;
        String employeeName = null;
        String memberName = null;
        String defaultModule = null;
        /**
         * Filled from the reply in onPostExecute; they stay null when the reply gives the text
         * "null" for state or city.
         */
        String sState = null;
        String sCity = null;
        private ProgressDialog progressDialog;
        CookieStore resultsCookies;
        String password, username, usercode,member_url_web_services;
        String crew_id;
        public getLoginAccess(Context c)
        {
            this.mContext = c;
        }
        @Override
        protected void onPreExecute() {
            // Member code and user code are upper-cased before sending, while the password is sent
            // as typed. Writing the outer member field lets saveLoginInfo store the same value
            // later.
            member = txtMember.getText().toString().toUpperCase();
            password = txtPassword.getText().toString();
            username = txtUsername.getText().toString();
            usercode = username.toUpperCase();
            // Indeterminate and non-cancelable by default; it is dismissed in onPostExecute on
            // each return path.
            progressDialog = ProgressDialog.show(LoginActivity.this, "", "Logging in...", true);
        }
        @Override
        protected String doInBackground(String... params)
        {
            authResult = "";
            // Login data is reset, then getMembershipData forces membershipValid false, so the
            // check below reflects only this attempt's registration reply.
            clearCookies();
            // Runs its own network request synchronously, which is allowed here because this is
            // the background thread.
            getMembershipData(mContext, member);
            SharedPreferences membershipSP = getSharedPreferences("membership_data",MODE_PRIVATE);
            String sMemberURL_web_services  = membershipSP.getString("member_url_web_services", null) ;
            boolean membershipValid = membershipSP.getBoolean("membershipValid", false);
            if(!membershipValid)
            {
                authResult = "";
                return authResult;
            }
            // Checked only after the membership lookup; an offline device yields the same empty
            // result as a rejected login.
            if(!Utils.isOnline(getApplicationContext()))
            {
                authResult = "";
                return authResult;
            }
            ArrayList <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_code", member));
            nameValuePairs.add(new BasicNameValuePair("user_code", usercode));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            HttpClient httpclient = new DefaultHttpClient();
            // 15,000 ms limit on establishing the connection.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
            json = new JSONObject();
            try
            {
                // The stored base URL is joined directly to the service path, so the stored value
                // must end with "/" for a well-formed address.
                HttpPost httppost = new HttpPost(sMemberURL_web_services+"hwServices/CISService.svc/LoginDetail");

                // Copies the pairs into one JSON object, giving a body with member_code, user_code
                // and password keys.
                for (NameValuePair nvp : nameValuePairs) {
                    json.put(nvp.getName(), nvp.getValue());
                }
                StringEntity se = new StringEntity(json.toString());
                // 6. set httpPost Entity
                httppost.setEntity(se);
                // 7. Set some headers to inform server about the type of the content
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                // A reply without a body leaves authResult empty, which is handled like a failed
                // login.
                if( entity != null ) {
                    authResult = RestClient.convertStreamToString(entity.getContent());
                }
                else
                {
                    authResult = "";
                }
            }
            catch(JSONException j) {Log.e(TAG, "JSON parse error: " + j.toString());}
            catch(UnsupportedEncodingException e) {}
            catch(ClientProtocolException f) {}
            catch(IOException f) {
                // Each caught failure leaves authResult as the empty string set at the top, so
                // onPostExecute reports invalid credentials.
                Log.e(TAG, "HttpPost error: " + f.toString());
            }

            return authResult;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Non-empty text is parsed as a JSON object. A missing key makes getString throw
            // JSONException, which is only printed below before the progress dialog closes.
            if(!"".equals(result)) {
                try {
                    Log.i("Read from server", "login response received");
                    JSONObject jObject = new JSONObject(result);
                    final String result_memberKey = jObject.getString("member_key");
                    final String result_memberID = jObject.getString("member_id");
                    final String result_memberName = jObject.getString("member_name");
                    final String result_employeeID = jObject.getString("employee_id");
                    final String result_userName = jObject.getString("employee_name");
                    final String result_default_module = jObject.getString("default_module");
                    crew_id = jObject.getString("crew_id");

                    // getString returns a JSON null as the text "null", so that text is filtered
                    // out and the field keeps its previous value.
                    if(!"null".equals(jObject.getString("city")) && jObject.getString("city") != null)
                        sCity = jObject.getString("city");
                    if(!"null".equals(jObject.getString("state")) && jObject.getString("state") != null)
                        sState = jObject.getString("state");
                    final String result_return_message = jObject.getString("return_message");
                    // Comparison is exact and case-sensitive. Any other message, e.g. "Success",
                    // shows the invalid-credentials dialog.
                    if (result_return_message.equals("success"))
                    {
                        // Tables are rebuilt before saving so the new session starts empty.
                        DatabaseHandler db = new DatabaseHandler(LoginActivity.this);
                        db.dropTables();
                        db.createTables();
                        resultsCookies = httpClient.getCookieStore();
                        // saveLoginInfo returns true in the shown code, so this branch runs after
                        // every "success" reply.
                        if(saveLoginInfo(resultsCookies, result_memberKey, result_memberID, result_memberName, result_employeeID, usercode, result_userName, password,result_default_module, sState, sCity, crew_id))
                        {
                            Toast.makeText(mContext,"Welcome to Excellence " +result_userName,  Toast.LENGTH_LONG).show();
                            SharedPreferences store = getSharedPreferences("login_data",MODE_PRIVATE);
                            memberKey = store.getString("memberKey", null);
                            store = getSharedPreferences("membership_data",MODE_PRIVATE);
                            member_url_web_services = store.getString("member_url_web_services", null) ;
                            // Navigation waits for this callback, so the main screen opens only
                            // after the profile request completes.
                            new GetUserProfile(LoginActivity.this,new GetUserProfile.FragmentCallback() {
                                @Override
                                public void onTaskDone(String response) {
                                    try {
                                        // Each UserProfile entry becomes a "membership_data"
                                        // preference keyed by table_code with value record_code. A
                                        // later entry with the same table_code overwrites an
                                        // earlier one, and an empty array stores nothing.
                                        JSONArray jArray = new JSONObject(response).getJSONArray("UserProfile");
                                        for (int i = 0; i < jArray.length(); i++)
                                        {
                                            String permissionValue = jArray.getJSONObject(i).getString("record_code");
                                            String permissionKey = jArray.getJSONObject(i).getString("table_code");
                                            SharedPreferences membershipSP = getSharedPreferences("membership_data",MODE_PRIVATE);
                                            SharedPreferences.Editor membership_editor = membershipSP.edit();
                                            membership_editor.putString(permissionKey, permissionValue);
                                            membership_editor.commit();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Outside the try, so the main screen still opens when the
                                    // profile reply fails to parse.
                                    openMainActivity();
                                }
                            }).execute();
                        }
                    }
                    else
                    {
                        alertDialogInvalidCredentials();
                        // The early return skips the dismiss at the end, so the dialog is closed
                        // here instead.
                        progressDialog.dismiss();
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // Reached for every empty result from doInBackground, whatever the cause.
                alertDialogInvalidCredentials();
                Log.e(TAG, "Cookie error");
            }

            // On success the screen change happens later in the profile callback, so this dismiss
            // runs first.
            progressDialog.dismiss();
        }
    }

    /**
     * Resolves a member code to its service URLs through a registration endpoint, synchronously on
     * the calling thread, so it must not run on the UI thread. membershipValid is forced false
     * first and becomes true only on a "success" reply. Any exception or empty body therefore
     * leaves it false.
     */
    public void getMembershipData(Context c, String memberCode)
    {
        JSONObject json;
        clearCookies();
        getSharedPreferences("membership_data",MODE_PRIVATE).edit().putBoolean("membershipValid", false).commit();
        ArrayList <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("member_code", memberCode.toUpperCase()));

        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000);
        json = new JSONObject();
        try
        {
            // Falls back to the built-in address when "membership_data" has no registration_url
            // key, as after doFree clears that file.
            HttpPost httppost = new HttpPost(getSharedPreferences("membership_data",MODE_PRIVATE)
                    .getString("registration_url", "httpS://registration.example/hwServices/CISService.svc/MobileRegistration"));

            for (NameValuePair nvp : nameValuePairs) {
                json.put(nvp.getName(), nvp.getValue());
            }
            StringEntity se = new StringEntity(json.toString());
            // 6. set httpPost Entity
            httppost.setEntity(se);
            // 7. Set some headers to inform server about the type of the content
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // 8. Execute POST request to the given URL
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            if(entity != null)
            {
                // Every backslash is stripped before parsing, so an escaped slash such as "\/"
                // inside a URL becomes "/".
                JSONObject jObject = new JSONObject(RestClient.convertStreamToString(entity.getContent()).replace("\\", ""));
                // All five keys are required. A missing one throws JSONException, which is
                // swallowed, and membershipValid stays false.
                final String member_url = jObject.getString("member_url");
                final String member_url_inspections = jObject.getString("member_url_inspections");
                final String member_url_executive = jObject.getString("member_url_executive");
                final String member_url_web_services = jObject.getString("member_url_web_services");
                final String result_return_message = jObject.getString("return_message");
                SharedPreferences membershipSP = getSharedPreferences("membership_data",MODE_PRIVATE);
                SharedPreferences.Editor membership_editor = membershipSP.edit();
                if (result_return_message.equals("success"))
                {
                    httpClient.getCookieStore();
                    membership_editor.putBoolean("membershipValid", true);
                    membership_editor.putString("member_url", member_url);
                    membership_editor.putString("member_url_inspections", member_url_inspections);
                    membership_editor.putString("member_url_executive", member_url_executive);
                    membership_editor.putString("member_url_web_services", member_url_web_services);
                    membership_editor.commit();
                } else {
                    // Rewritten false so a non-success reply ends in the same state as the reset
                    // at the top.
                    membership_editor.putBoolean("membershipValid", false);
                    membership_editor.commit();
                }
            }
        }
        catch(JSONException e) {}
        catch(final IOException e) {}
    }

    /**
     * Builds a non-cancelable dialog with the given title and text. Its single "Try Again" button
     * only closes it, leaving the user on the form.
     */
    public void alertDialogError(String message, String description){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(message);
        builder.setMessage(description)
                .setCancelable(false)
                .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Sends the device token only when both the token and the stored web-services URL are non-null
     * and not the text "null". Either way it ends by opening the main screen, after the update
     * task's callback in the first case.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences membershipSP = getSharedPreferences("membership_data",MODE_PRIVATE);
        String sMemberURL  = membershipSP.getString("member_url_web_services", null) ; // returns null if not found

        if(!(token == null) && !"null".equals(token) && !(sMemberURL == null) && !"null".equals(sMemberURL))
        {
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Logging in...", true);
            new UpdateDeviceID(this,token,new UpdateDeviceID.FragmentCallback() {
                @Override
                public void onTaskDone(String response) {
                    progressDialog.dismiss();
                    openMainActivity();
                }
            }).execute();
        }
        else {
            openMainActivity();
        }
    }
    /**
     * Fixed-text variant of alertDialogError. Back can't dismiss it, so the user must tap "Try
     * Again".
     */
    public void alertDialogInvalidCredentials(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Credentials");
        builder.setMessage("Invalid User ID or Password")
                .setCancelable(false)
                .setNegativeButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Requests all five permissions in one call whenever any one of them is missing.
     */
    public void GetPermission()
    {
        String[] PERMISSIONS = {
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.FOREGROUND_SERVICE
        };
        if (!hasPermission(this, PERMISSIONS))
        {
            ActivityCompat.requestPermissions(this,PERMISSIONS, REQUEST_CODE_RESOLUTION);
        }
    }
    /**
     * Returns false at the first permission not granted. A null context, a null array, or no
     * arguments at all all return true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

}
