/*
 * Gathers the app's shared helpers: reading and resetting the login data kept in the "login_data"
 * preferences file, building request URLs from fixed prefixes and suffixes, sending form-encoded
 * POST and plain GET requests whose one-line JSON reply must carry status "ok", and launching
 * other installed packages or in-app screens with string extras. Login state hangs on the
 * loginValid flag. doLogin, getUsername and getPk read stored values only while it is true,
 * launchCredentials resets it, and logout empties both preference files and the database before
 * returning to LoginActivity. getSystemConfigurations fetches configuration once and marks it
 * loaded, and logout erases that mark.
 */
package com.caltelor.streetsweeper.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.caltelor.streetsweeper.LoginActivity;
import com.caltelor.streetsweeper.db.DatabaseHandler;
import com.caltelor.streetsweeper.inspection.InspectionForm;
import com.caltelor.streetsweeper.tasks.GetSystemConfig;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class includes some utilities and constants for a number of classes.
 */
public class Utils {
	
    /**
     * Log tag passed to every Log call in this class, so all of its messages can be filtered
     * together.
     */
    public static final String TAG = "ANDGRAM";

    /**
     * Target of the POST sent by doLogin; the remaining URL constants are either used as-is or
     * joined with an id by the create*Url helpers below.
     */
    public static final String LOGIN_URL = "https://api.example/HWSERVICES/CISService.svc/LoginDetail";
    public static final String LOGOUT_URL = "http://instagr.am/api/v1/accounts/logout/";
    public static final String TIMELINE_URL = "http://instagr.am/api/v1/feed/timeline/";
    public static final String POPULAR_URL = "http://instagr.am/api/v1/feed/popular/";
    public static final String UPLOAD_URL = "http://instagr.am/api/v1/media/upload/";
    public static final String CONFIGURE_URL = "https://instagr.am/api/v1/media/configure/";
    public static final String MEDIA_PREFIX = "http://instagr.am/api/v1/media/";

    /**
     * createUserTimelineUrl appends a user pk and a trailing slash to this prefix.
     */
    public static final String USERTIMELINE_PREFIX = "http://instagr.am/api/v1/feed/user/";
    //commands
    public static final String LIKE_POSTFIX = "/like/";
    /**
     * These suffixes go after a media id on MEDIA_PREFIX, so each create*Url helper yields prefix,
     * id, then the suffix with its leading and trailing slashes.
     */
    public static final String UNLIKE_POSTFIX = "/unlike/";
    public static final String COMMENT_POSTFIX = "/comment/";
    public static final String DELETE_POSTFIX = "/delete/";
    public static final String PERMALINK_POSTFIX = "/permalink/";

    /**
     * Private preferences file holding loginValid, username, password, pk and the truck asset
     * values read by startNewInspection; launchCredentials and logout empty it.
     */
    public static final String PREFS_NAME = "login_data";
    public static final String OUTPUT_DIR="andgram";
    public static final String OUTPUT_FILE="andgram.jpg";
    public static final String OUTPUT_FILE_PROCESSED="andgram_processed.jpg";

    public static final int UPLOAD_FROM_CAMERA = 3;
    public static final int SELECT_FROM_GALLERY = 4;

    public static final int CAMERA_PIC_REQUEST = 1;
    public static final int UPLOAD_FROM_GALLERY=2;
    public static final int IMAGE_CORNER_RADIUS=35;
    public static final int IMAGE_JPEG_COMPRESSION_QUALITY=75;
    public static final int IMAGE_BORDER=24;
    public static final int IMAGE_WIDTH = 612;
    public static final int IMAGE_HEIGHT = 612;
    
    /**
     * Second private preferences file; getSystemConfigurations writes JSA_VERIFICATION and the
     * SYSTEM_SETTINGS_LOADED marker here, and logout empties it.
     */
    public static final String MEMBERSHIP_INFO = "membership_data";
    

    private DatabaseHandler dbhand;
    /**
     * Instance method, so a Utils object is needed to call it; a null argument throws
     * NullPointerException from matches.
     */
    public boolean isNumeric(String str)
    {
        // The whole string must match: optional sign, optional integer digits, optional dot, then
        // at least one digit. So "-3.5", "+.5" and "42" pass, while "5.", "1e3" and "" fail.
        return str.matches("[-+]?\\d*\\.?\\d+");
    }
    /**
     * Handles removing keyboard when not needed
     * @param act whatever activity needs to remove keyboard
     */
    public static void hideKeyboard(Activity act)
    {
        // Changes only the window's soft input mode so the keyboard stays hidden for this window;
        // it does not call the input method service to dismiss a keyboard already showing.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Checks if device is online to perform network tasks
     * @param c app context in order to access net data
     * @return true if online, false otherwise
     */
    public static boolean isOnline(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null here, which is treated as offline instead of dereferenced.
        if (connectivityManager.getActiveNetworkInfo() == null){
            return false;
        }
        // Returns true while a connection is still being set up, so "online" can be reported
        // before traffic can actually flow.
        return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public static String createUserTimelineUrl(String user_pk){
        // For example, pk "123" gives the prefix followed by "123/".
        return USERTIMELINE_PREFIX + user_pk +"/";
    }
    public static String getUserPk(Context context){
        // Returns the stored pk only while loginValid is true; after logout or launchCredentials
        // it returns null even if a pk value were still present.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.getBoolean("loginValid", false)){
            return settings.getString("pk",null);
         }
        else return null;
    }
    
    // compares references, not string contents
    public static boolean areAllEqual(String value, String...stringsToTest){
        // With no strings to test the loop never runs and the result is true; a null value matches
        // only null entries.
        for(String test:stringsToTest){
            if (test !=  value) return false;
        }
        return true;

    }

    public static String createDeleteUrl(String media_id){
        // For example, id "42" yields MEDIA_PREFIX + "42/delete/".
        return MEDIA_PREFIX + media_id+DELETE_POSTFIX;

    }


    public static String createLikeUrl(String media_id){
        return MEDIA_PREFIX + media_id+LIKE_POSTFIX;

    }
    public static String createUnlikeUrl(String media_id){
        return MEDIA_PREFIX + media_id+UNLIKE_POSTFIX;
    }
    public static String createCommentUrl(String media_id){
        return MEDIA_PREFIX + media_id+COMMENT_POSTFIX;
    }
    public static String createPermalinkUrl(String media_id){
        return MEDIA_PREFIX + media_id+PERMALINK_POSTFIX;
    }
    /**
     * Copies in 1024-byte chunks until read reports end of stream; any exception ends the copy
     * silently, so the caller cannot tell a partial copy from a full one, and neither stream is
     * closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              // read may fill less than the buffer, so only count bytes are written.
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }

    /**
     * Resets User login information
     * Sends user to login Activity
     * @param context needs an app context to in order to log out User
     */
    public static void launchCredentials(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // clear drops every key, including the stored username and password, and loginValid is
        // then written as false explicitly so later checks read false.
        editor.clear();
        editor.putBoolean("loginValid",false);
        // commit writes synchronously, so the reset flag is stored before LoginActivity starts and
        // reads it.
        editor.commit();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities above
        // an existing LoginActivity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Grabs username / login name from sharedPreferences
     * @param context needs an app context to in order to access shared preferences
     * @return the login name of the current user
     */
    public static String getUsername(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Same gate as getPk: the name is returned only while loginValid is true, otherwise null.
        if (settings.getBoolean("loginValid", false)){
            return settings.getString("username",null);
        }
        else return null;
    }


    public static String getPk(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.getBoolean("loginValid", false)){
            return settings.getString("pk",null);
        }
        else return null;
    }
    //handles creating a new session and returns true if login was successful
    /**
     * Logs in with the stored credentials
     * @param context an app context in order to access shared preferences
     * @param client  client used to log in
     * @return true if this was completed successfully, false otherwise.
     */
    public static boolean doLogin(Context context, DefaultHttpClient client){
        Log.i(TAG, "Doing login");
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Without a valid login the user is sent to the login screen and the method falls through
        // to return false without any network call.
        if (!settings.getBoolean("loginValid", false)){
            launchCredentials(context);
        }
        else{
            String username = settings.getString("username","");
            String password = settings.getString("password","");

            // The body is form-encoded in UTF-8 with the stored username and password and a fixed
            // device_id value.
            HttpPost lp=new HttpPost(LOGIN_URL);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();

            pairs.add(new BasicNameValuePair("username", username));
            pairs.add(new BasicNameValuePair("password", password));
            pairs.add(new BasicNameValuePair("device_id","0000"));
            try{
                lp.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                HttpResponse response = client.execute(lp);
                int statusCode = response.getStatusLine().getStatusCode();
                // Only HTTP 200 counts; any other status is logged and ends in false.
                if(statusCode==200){
                    HttpEntity entity = response.getEntity();
                    // A 200 reply with no entity is taken as success, so true is returned without
                    // checking any status field.
                    if (entity != null) {
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(entity.getContent(), "UTF-8"));
                        // Only the first line of the body is parsed; a null line becomes "" so
                        // JSONObject throws JSONException, which the catch below turns into false.
                        String line = rd.readLine();
                        JSONTokener tokener = new JSONTokener(line == null ? "" : line);
                        JSONObject json = new JSONObject(tokener);

                        Log.i(TAG, "JSON: " + json.toString());
                        // getString throws JSONException when "status" is missing, which also ends
                        // in false; any value other than "ok" is logged and returns false.
                        if (json.getString("status").equals("ok")) {

                            return true;
                        }
                        else{
                            Log.e(TAG, "JSON status not ok: "+ json.getString("status"));
                            return false;
                        }
                         
                    }
                    else return true;
                }
                else{
                    Log.i(TAG, "Login HTTP status fail");
                }  
            }
            catch(IOException e){
                Log.e(TAG,"HttpPost error: " + e.toString());
            }
            catch(JSONException e){
                Log.e(TAG,"JSON parse error: " + e.toString());
            }
        }
        return false;

    }

    /**
     * Same request and reply checks as doLogin, but for any URL and form pairs, returning the raw
     * first line of the reply on success and null on every failure path.
     */
    public static String doRestfulPost(DefaultHttpClient client, String url, List<NameValuePair> pairs, Context ctx){
    	HttpPost lp = new HttpPost(url);
    	
    	try{
            lp.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = client.execute(lp);
            int statusCode = response.getStatusLine().getStatusCode();
            if(statusCode==200){
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    BufferedReader rd = new BufferedReader(
                            new InputStreamReader(entity.getContent(), "UTF-8"));
                    String line = rd.readLine();
                    JSONTokener tokener = new JSONTokener(line == null ? "" : line);
                    JSONObject json = new JSONObject(tokener);

                    Log.i(TAG, "JSON: " + json.toString());
                    if (json.getString("status").equals("ok")) {

                        // Returns the unparsed line rather than the JSONObject, so callers parse
                        // it again themselves.
                        return line;
                    }
                    else{
                        Log.e(TAG, "JSON status not ok: "+ json.getString("status"));
                        return null;
                    }
                }
                else return null;
            }
            else{
                // Any non-200 status is logged with this message whatever the URL, then null is
                // returned.
                Log.i(TAG, "Login HTTP status fail");
            }
        }
        catch(IOException e){
            Log.e(TAG, "HttpPost error: " + e.toString());
        }
        catch(JSONException e){
            Log.e(TAG, "JSON parse error: " + e.toString());
        }
        return null;
    }
    /**
     * Handles a generic HTTP get request
     * @param client client used to perform GET
     * @param url URL to get from
     * @return data returned from URL
     */
    public static String doRestfulGet(DefaultHttpClient client,String url, Context ctx){
        String lines = null;
        Log.i(TAG, "Image fetch");

        // When offline, a toast is shown and null is returned without sending a request.
        if (!Utils.isOnline(ctx)){
            Toast.makeText(ctx, "No connection to Internet.\nTry again later",Toast.LENGTH_SHORT).show();
            Log.i(TAG, "No internet!");

        }
        else{

            HttpGet get = new HttpGet(url );
            try {

                HttpResponse response = client.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                if(statusCode==200){
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(entity.getContent(), "UTF-8"));
                        lines = rd.readLine();
                        // Unlike the POST helpers, the line is passed straight to the tokener; a
                        // null or malformed line raises an exception that the broad catch below
                        // turns into null.
                        JSONTokener tokener = new JSONTokener(lines);
                        JSONObject json = new JSONObject(tokener);

                        Log.i(TAG, "JSON: " + json.toString());
                        // A reply whose status is not "ok" shows a toast and discards the body, so
                        // the caller sees null just as for a network error.
                        if (!json.getString("status").equals("ok")) {
                            Toast.makeText(ctx,"Network activity did not return ok", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "JSON status not ok: "+ json.getString("status"));
                            lines = null;
                        }
                    }
                    else{
                        Toast.makeText(ctx,"Improper data returned from Instagram",Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "instagram returned bad data");
                        lines = null;
                    }


                }
                else{
                    // Non-200 responses also produce a toast and null.
                    Toast.makeText(ctx,"Action failed.",Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Return status code bad.");
                        lines = null;

                }
            }
            catch(Exception ex){
                // Catches every exception, including JSON and runtime errors, so this method
                // reports failure only by returning null.
                ex.printStackTrace();
                lines = null;

            }
        }
        return lines;
    }
    
    
    /**
     * Runs the GetSystemConfig task only while SYSTEM_SETTINGS_LOADED is not "YES"; the method
     * returns at once and the results are stored later by the callback. After logout clears the
     * marker, the next call fetches again.
     */
    public void getSystemConfigurations(final Context ctx) {
    	SharedPreferences membership_info = ctx.getSharedPreferences(MEMBERSHIP_INFO, Context.MODE_PRIVATE);
        String system_settings = membership_info.getString("SYSTEM_SETTINGS_LOADED", "");
      	
        if(!"YES".equals(system_settings)) {
        	GetSystemConfig task = new GetSystemConfig(ctx,"JSA_VERIFICATION", new GetSystemConfig.FragmentCallback() {
				
				@Override
				public void onTaskDone(Context context, String response) {
					try {
						JSONObject jsonResponse = new JSONObject(response);
						JSONArray jsonMainNode = jsonResponse.getJSONArray("SystemConfig");
						// Each array element overwrites JSA_VERIFICATION, so with two elements the
						// second one's return_message is kept; an empty array writes nothing,
						// leaving the marker unset so the next call fetches again.
						for(int i=0;i<jsonMainNode.length();i++ ){
							String jsaVerification = jsonMainNode.getJSONObject(i).getString("return_message");
							
							SharedPreferences member_data = context.getSharedPreferences(MEMBERSHIP_INFO, Context.MODE_PRIVATE);
							 
						       SharedPreferences.Editor membershipEditor = member_data.edit();
						       membershipEditor.putString("JSA_VERIFICATION", jsaVerification);
						       membershipEditor.putString("SYSTEM_SETTINGS_LOADED", "YES");
						       // Commits once per element; the value and the loaded marker are
						       // written together so the marker never appears without a value.
						       membershipEditor.commit();
						}
						
					} catch (JSONException e) {
						// On a parse failure nothing is stored and the marker stays unset, so a
						// later call retries the fetch.
						e.printStackTrace();
					}
						
				}
			});
        	// The task is started with no string parameters; its key and callback were given to
        	// the constructor.
        	task.execute(new String[0]);
      	}
    }
    
    
    
    public void startNewActivity(Context context, String packageName, String memberCode, String userCode, String password) { 
        // Null means the package is not installed or has no launcher activity, and then the else
        // branch opens the package's store page instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName); 
        if (intent != null) { 
            // We found the activity now start the activity 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The launcher intent's action is replaced with ACTION_SEND and its type set to
            // text/plain, and the member code, user code and password travel as extras to the
            // other package.
            intent.setAction(Intent.ACTION_SEND); 
            Bundle webServiceBundle = new Bundle();
            webServiceBundle.putString("member_code",memberCode); 
            webServiceBundle.putString("user_code",userCode); 
            webServiceBundle.putString("password",password); 

            // put into intent
             intent.putExtras(webServiceBundle);

           
            intent.setType("text/plain"); 
            context.startActivity(intent); 
           
        } else { 
            // Bring user to the market
            intent = new Intent(Intent.ACTION_VIEW); 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The store page is located from the package name alone; no extras are passed on this
            // path.
            intent.setData(Uri.parse("market://details?id=" + packageName)); 
            context.startActivity(intent); 
        } 
    } 
    public void startNewInspection(Context context, String action) { 
    	 
    	 
    	// Truck asset values come from the login preferences and default to "" when absent, so the
    	// form can open with blank asset fields.
    	SharedPreferences loginData = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
    	String truckAssetId = loginData.getString("truck_asset_id", "");
    	
    	String truckAssetCode = loginData.getString("truck_asset_code", "");
    	 
    	String truckAssetDesc = loginData.getString("truck_asset_desc", "");
    	
    	
    	Intent newIntent = new Intent(context,InspectionForm.class);
	    Bundle extras = new Bundle();
	    // The form receives module "ASSET", the caller's action and the truck asset; task and work
	    // order ids are blank, and crew_name reuses the asset code.
	    extras.putString("module", "ASSET");
	    extras.putString("action", action);
	    extras.putString("task_id", "");
	    extras.putString("wo_rec_id", "");
	   	extras.putString("wo_id", "");
	   	extras.putString("asset_id", truckAssetId);
	   	extras.putString("asset_code", truckAssetCode);
	   	extras.putString("asset_desc", truckAssetDesc);
	   	extras.putString("asset_class_id", "");
	   	extras.putString("crew_name", truckAssetCode);
	   	newIntent.putExtras(extras);
	   	// CLEAR_TOP with SINGLE_TOP reuses an InspectionForm already in the task, removing the
	   	// activities above it and handing it the new extras, instead of creating a second copy.
	   	newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	   	context.startActivity(newIntent);
    } 
    
    /**
     * Same launch pattern as startNewActivity, but forwards the member key, URLs and job details
     * as extras in place of the password.
     */
    public void startHiperWebApp(Context context, String packageName,  String memberKey, String userCode, String memberUrlPhoto,String memberUrlWebServices, 
    		String serviceType, String jobCode, String wosoId, String module) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName); 
        if (intent != null) { 
            // We found the activity now start the activity 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND); 
            Bundle webServiceBundle = new Bundle();
            webServiceBundle.putString("member_key",memberKey); 
            webServiceBundle.putString("user_code",userCode); 
            webServiceBundle.putString("member_url_photo",memberUrlPhoto);
            webServiceBundle.putString("member_url_web_services",memberUrlWebServices);
            webServiceBundle.putString("servicetype",serviceType);
            webServiceBundle.putString("jobcode",jobCode);
            webServiceBundle.putString("wosoid",wosoId);
            webServiceBundle.putString("module",module);
           

            // put into intent
             intent.putExtras(webServiceBundle);

           
            intent.setType("text/plain"); 
            context.startActivity(intent); 
           
        } else { 
            // Bring user to the market
            intent = new Intent(Intent.ACTION_VIEW); 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName)); 
            context.startActivity(intent); 
        } 
    } 
    
    /**
     * Runs in a fixed order: empty the login preferences, empty the membership preferences, drop
     * the database tables, then show the login screen.
     */
    public void logout(final Context context) { 
    	
    	SharedPreferences logoutPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor logoutEditor = logoutPreferences.edit();
    	logoutEditor.remove("PRE");
    	logoutEditor.remove("POST");
    	logoutEditor.remove("CURRENT_DASHBOARD");
		logoutEditor.remove("truck_asset_id");
		logoutEditor.remove("truck_asset_code");
		logoutEditor.remove("truck_asset_desc");
		logoutEditor.remove("member_key");
		logoutEditor.remove("user_rec_id");
		logoutEditor.remove("first_name");
		logoutEditor.remove("last_name");
		logoutEditor.remove("phone_no");
		logoutEditor.remove("e_mail");
		logoutEditor.remove("confirmation_id");
		logoutEditor.remove("request_status");
		logoutEditor.remove("SYSTEM_SETTINGS_LOADED");
		logoutEditor.remove("USER_SETTINGS_LOADED");
    	logoutEditor.remove("global_trip_id");
    	logoutEditor.remove("JSA_VERIFICATION");
		
		    
		// An editor's clear is applied before its removals at commit, whatever the call order, so
		// every key in the login file is gone afterwards; loginValid is not rewritten, and the
		// getters then read its default false.
		logoutEditor.clear();
		logoutEditor.commit();
    	
    	SharedPreferences membershipPreferences = context.getSharedPreferences(MEMBERSHIP_INFO, Context.MODE_PRIVATE);
    	SharedPreferences.Editor membershipEditor = membershipPreferences.edit();
    	
		membershipEditor.remove("member_url");
		membershipEditor.remove("member_url_inspections");
		membershipEditor.remove("member_url_executive");
		membershipEditor.remove("member_url_web_services");
		membershipEditor.remove("DEF_INV_MOBILE_MENU");
		membershipEditor.remove("userName");
		membershipEditor.remove("membershipValid");
		
		// As above, every key in the membership file is removed, including SYSTEM_SETTINGS_LOADED,
		// so configuration is fetched again after the next login.
		membershipEditor.clear();
       	membershipEditor.commit();

       	
       	// Tables are dropped on the calling thread before LoginActivity starts.
       	new DatabaseHandler(context).dropTables();

       	Intent newIntent = new Intent(context,LoginActivity.class);
       	// Adds the same flags as launchCredentials so an existing LoginActivity is brought forward
       	// with the activities above it cleared.
       	newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
		    	
    } 
    
    /**
     * Same extras and fallback as startHiperWebApp, aimed at whichever package name the caller
     * passes.
     */
    public void startUploadApp(Context context, String packageName,  String memberKey, String userCode, String memberUrlPhoto,String memberUrlWebServices, 
    		String serviceType, String jobCode, String wosoId, String module) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName); 
        if (intent != null) { 
            // We found the activity now start the activity 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND); 
            Bundle webServiceBundle = new Bundle();
            webServiceBundle.putString("member_key",memberKey); 
            webServiceBundle.putString("user_code",userCode); 
            webServiceBundle.putString("member_url_photo",memberUrlPhoto);
            webServiceBundle.putString("member_url_web_services",memberUrlWebServices);
            webServiceBundle.putString("servicetype",serviceType);
            webServiceBundle.putString("jobcode",jobCode);
            webServiceBundle.putString("wosoid",wosoId);
            webServiceBundle.putString("module",module);

            // put into intent
             intent.putExtras(webServiceBundle);

           
            intent.setType("text/plain"); 
            context.startActivity(intent); 
           
           
        } else { 
            // Bring user to the market
            intent = new Intent(Intent.ACTION_VIEW); 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName)); 
            context.startActivity(intent); 
        } 
    } 
    
    public void startTrackerApp(Context context, String packageName, String appMainClass,  String memberKey, String userCode, String memberUrlPhoto,String memberUrlWebServices, 
    		String serviceType, String jobCode, String wosoId, String module, String action, String filterValue) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName); 
        if (intent != null) { 
        	
        	// An empty appMainClass keeps the package's launcher activity; any other value points
        	// the intent at that class inside the package.
        	if(!"".equals(appMainClass)){
        		ComponentName cn = new ComponentName(packageName,appMainClass );
        		intent.setComponent(cn);
        	}
        	
            // We found the activity now start the activity 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND); 
            Bundle webServiceBundle = new Bundle();
            webServiceBundle.putString("member_key",memberKey); 
            webServiceBundle.putString("user_code",userCode); 
            webServiceBundle.putString("member_url_photo",memberUrlPhoto);
            webServiceBundle.putString("member_url_web_services",memberUrlWebServices);
            webServiceBundle.putString("servicetype",serviceType);
            webServiceBundle.putString("jobcode",jobCode);
            webServiceBundle.putString("wosoid",wosoId);
            webServiceBundle.putString("module",module);
            // Adds action and filter_value on top of the extras sent by startUploadApp.
            webServiceBundle.putString("action",action);
            webServiceBundle.putString("filter_value",filterValue);

            // put into intent
             intent.putExtras(webServiceBundle);

           
            intent.setType("text/plain"); 
            context.startActivity(intent); 
           
           
        } else { 
            // Bring user to the market
            intent = new Intent(Intent.ACTION_VIEW); 
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName)); 
            context.startActivity(intent); 
        } 
    } 
    
    /**
     * Draws the source bitmap onto a new ARGB_8888 bitmap of the same size, writes the current
     * local time over it in blue 35-pixel text, saves that as a JPEG and returns the drawn copy.
     */
    public static Bitmap timestampItAndSave(Bitmap toEdit){
        final float textSize = 35.0f;
        Bitmap dest = Bitmap.createBitmap(toEdit.getWidth(),toEdit.getHeight(), Bitmap.Config.ARGB_8888);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String date = dateFormat.format(cal.getTime());
        Canvas cs = new Canvas(dest);
        Paint tPaint = new Paint();
        tPaint.setTextSize(textSize);
        tPaint.setColor(Color.BLUE);
        tPaint.setStyle(Paint.Style.FILL);
        // measureText returns the width of "yY", not a height; that width plus 15 becomes the text
        // baseline, so the stamp sits near the top-left, 20 pixels from the left edge.
        float height = tPaint.measureText("yY");
        cs.drawBitmap(toEdit, 0f, 0f, tPaint);
        float x_coord = 20f;
        cs.drawText(date, x_coord, height+15f, tPaint);
        try {
            // The file goes in the external storage root, named "timestamped" followed by the
            // formatted date with no extension, so two calls within the same second target the
            // same name.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory()
                + "/timestamped" + date));
            dest.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
			// If the file cannot be opened the result is null, but an IOException while
			// compressing or closing still returns the drawn bitmap.
			return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dest;
    }


}
