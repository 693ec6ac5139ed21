/*
 * Central place for the app's server constants and JSON-over-HTTP calls. Request codes, endpoint
 * paths, image sizing values and preference and file names sit in static fields, while the methods
 * post data to those endpoints. sendJson and getMemberData both turn name-value pairs into one
 * flat JSON object, POST it with JSON headers, and read the whole reply as text through
 * convertStreamToString. Most endpoint constants are relative paths that a caller appends to a
 * base URL, as getMemberData does with MEMBER_DATA; a few hold complete URLs. isOnline is a
 * separate check that callers can run before any request.
 */
package com.caltelor.streetsweeper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestClient {
	
	// Request codes for image selection and upload
	public static final int CAMERA_PIC_REQUEST = 1;
	public static final int UPLOAD_FROM_GALLERY = 2;
	public static final int UPLOAD_FROM_CAMERA = 3;
	public static final int SELECT_FROM_GALLERY = 4; 
	
	/**
	 * Shared result of the last getMemberData call. It is reset to null at the start of each call
	 * and set to the reply text only when a response body arrives, so it stays null after any
	 * failure.
	 */
	public static String authResult;
	// URL paths for specific REST API's
	public static final String REGISTRATION_URL = "hwServices/CISService.svc/RegistrationDetail";
	public static final String LOGIN_URL = "hwServices/CISService.svc/LoginDetail";
	public static final String MEMBERSHIP_URL = "httpS://services.example/hwServices/CISService.svc/MobileRegistration";
	public static final String CREATE_SERVICE_REQUEST = "hwServices/CISService.svc/ServiceRequest";
	public static final String CREATE_WORK_ORDER = "hwServices/CISService.svc/CreateWorkOrder";
	public static final String GET_ASSETS = "hwServices/CISService.svc/GetAssets";
	public static final String MEMBER_DATA = "hwServices/CISService.svc/MemberData";
	public static final String GPSURL = "hwServices/CISService.svc/GPSTracker";
	
	public static final String GET_SERVICE_TYPE_TASKS = "hwServices/CISService.svc/GetTaskByServiceType";
	public static final String GET_GIS_SETUP = "hwServices/CISService.svc/GetGISSetup";
	public static final String GET_FEATURE_LAYERS = "hwServices/CISService.svc/GetGISLayers";
		
	public static final String MAP_DATA = "hwServices/CISService.svc/MapData";
	public static final String UPLOAD_URL_TEST = "http://10.0.2.2:2793/FileStreamUpload.aspx";
	public static final String UPLOAD_URL = "filestream.aspx";
		
	public static final String SAVE_IMG_FILENAME = "hwServices/CISService.svc/SaveImageFilename";
	
	public static final String IMAGE_INFO_URL = "http://imaging.example/hwServices/CISService.svc/FileUploadInfoAndroid";
	
	public static final String GET_CUSTOMER_FACILITIES = "hwServices/CISService.svc/GetCustomerFacilities";
	public static final String GET_FACILITY_TYPE = "hwServices/CISService.svc/GetLandUseType";
	public static final String REGISTER_PROPERTYOWNER = "https://services.example/hwServices/CISService.svc/RegisterPropertyOwner";
	public static final String MEMBER_DATA_A = "hwServices/CISService.svc/MemberDataA";
	public static final String MEMBER_DATA_CSR = "hwServices/CISService.svc/updateCSRMemberData";
	public static final String EMAIL_NEW_REGISTRATION = "https://services.example/hwServices/CISService.svc/SendEmailNewRegistrationEmail";
	
	public static final String GET_INTERCEPTORS = "hwServices/CISService.svc/GetInterceptors";
	public static final String GET_INTERCEPTOR_DATA = "hwServices/CISService.svc/GetInterceptorData";
	public static final String SAVE_FOG_MANIFEST = "hwServices/CISService.svc/SaveManifest";
	public static final String EMAIL_QUALIFIED_VENDORS = "https://services.example/hwServices/CISService.svc/SendQualifiedVendorsEmail";
	public static final String SAVE_SORT_ORDER_LIST = "hwServices/CISService.svc/SaveSortOrderList";
	
	public static final String GET_STREET_SWEEPER_STREETS = "hwServices/CISService.svc/GetStreetSweeperStreets";
	
	public static final String PREFS_NAME = "hiperweb_prefs";
	
	public static final int IMAGE_HEIGHT = 612;
	public static final int IMAGE_WIDTH = 612;
	public static final int IMAGE_BORDER = 24;
	public static final int IMAGE_CORNER_RADIUS = 35;
	public static final int IMAGE_JPEG_COMPRESSION_QUALITY = 75;
	
	public static final String TAG = "HiperWeb";
	public static final String OUTPUT_DIR = "hipermage";
	public static final String OUTPUT_FILE = "hipermage";
	public static final String OUTPUT_FILE_PROCESSED = "hipermage_processed.jpg";
    
    Context mContext;
    
    // Class constructor (private)
    private RestClient() {}
    
    // Singleton. One instance per application.
    private static RestClient instance = new RestClient();
    
    /**
     * 
     * @return the RestClient singleton instance
     */
    public static RestClient getInstance() {
    	return instance;
    }
    
    /**
     * Returns true if there is internet connectivity, false otherwise.
     */
    public static boolean isOnline(Context ctx) {
    	ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	// getActiveNetworkInfo returns null when no network is active, which is reported as
    	// offline; otherwise a network that is still connecting also counts as online.
    	if (cm.getActiveNetworkInfo() == null) {
    		return false;
    	} else {
    		return cm.getActiveNetworkInfo().isConnectedOrConnecting();
    	}
    }
    
    /**
     * Posts the pairs as a JSON object to url, which must be complete since nothing is prepended.
     * Returns the response body text, or null when there is no body or a JSON or I/O error occurs;
     * other runtime exceptions reach the caller. The request runs synchronously on the calling
     * thread, and only a connection timeout is set, so a slow reply can still block.
     */
    public String sendJson(final ArrayList<NameValuePair> nameValuePairs, String url) {
       HttpClient httpclient = new DefaultHttpClient();
       HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); // 15 seconds connection timeout
       Results results = new Results();
       String strResp = null;
       
       JSONObject mJsonObj = new JSONObject();
       
       try {
           HttpPost httppost = new HttpPost(url);
           // Iterate through name-value pairs
           Iterator<NameValuePair> it = nameValuePairs.iterator();
           while(it.hasNext()) {
        	   NameValuePair pair = it.next();
        	   // JSONObject.put replaces an existing key, so with duplicate names the last pair
        	   // wins: pairs (a,1) then (a,2) give {"a":"2"}. Every value goes in as a string.
        	   mJsonObj.put(pair.getName(), pair.getValue());  // add param
           } // end while
           
           StringEntity se = new StringEntity( mJsonObj.toString(), "UTF-8");
           httppost.setEntity(se);
           httppost.setHeader("Accept", "application/json");
           httppost.setHeader("Content-type", "application/json");
           HttpResponse resp = httpclient.execute(httppost);
           HttpEntity respEntity = resp.getEntity();
           if(respEntity != null)
           {
        	   //Save cookie in the app
        	   InputStream instream = respEntity.getContent();
        	   // CookieSyncManager.getInstance expects createInstance to have run earlier in the
        	   // process, otherwise it throws IllegalStateException.
        	   CookieSyncManager.getInstance().sync();
        	   CookieManager cookieManager = CookieManager.getInstance();
        	   // Clears the value under "RESULTS" before the body is read, then saves the full
        	   // reply text there, so the last reply is also reachable through CookieManager.
        	   cookieManager.setCookie("RESULTS", "");
        	   String ln = RestClient.convertStreamToString(instream);
        	   Log.i("Read from server", ln);
        	   cookieManager.setCookie("RESULTS", ln);
        	   strResp = ln;
           }
         }
        catch(JSONException ex) {return strResp;}
        catch (IOException ex) {return strResp;}
        
        return strResp;
	}
    
    /**
     * Reads the stream line by line with the platform default charset and appends \n after every
     * line, so "a\r\nb" becomes "a\nb\n" and an empty stream gives "". A read error is printed and
     * the text read so far is returned; the stream is closed in every case.
     */
    public static String convertStreamToString(java.io.InputStream is) {
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	StringBuilder sb = new StringBuilder();
    	String line = null;
    	try {

    		while ((line = reader.readLine()) != null) {
    			sb.append(line + "\n");
    		}

    	}
    	catch (IOException e) {
    		e.printStackTrace();
    	} 
    	finally {
    		try {
    			is.close();
    		}
    		catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	return sb.toString();
    }
    
    /**
     * Static variant that posts member_key and member_request to baseUrl + MEMBER_DATA, publishing
     * the reply text in authResult as well as returning it. Unlike sendJson it does not touch
     * cookies. JSON and I/O errors are logged, while encoding and protocol errors are dropped
     * silently because their catches come first; all of them leave null.
     */
    public static String getMemberData(String member_key, String member_request, String baseUrl){
    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("member_key", member_key));  
		nameValuePairs.add(new BasicNameValuePair("member_request",member_request));  
        
        HttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15000); // 15 seconds connection timeout
        JSONObject mJsonObj = new JSONObject();
        // Cleared first so that a failed request cannot return the reply of an earlier call.
        authResult = null;
        try {
            HttpPost httppost = new HttpPost(baseUrl + MEMBER_DATA);
            
            // Iterate through name-value pairs
            Iterator<NameValuePair> it = nameValuePairs.iterator();
            while(it.hasNext()) {
            	NameValuePair pair = it.next();
            	mJsonObj.put(pair.getName(), pair.getValue());  // add param
            } // end while
            
            StringEntity se = new StringEntity( mJsonObj.toString(), "UTF-8");
            httppost.setEntity(se);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            HttpResponse resp = httpclient.execute(httppost);
            HttpEntity respEntity = resp.getEntity();
            if(respEntity != null)
            {
            	   InputStream instream = respEntity.getContent();
            	   String ln = RestClient.convertStreamToString(instream);
            	   Log.i("Read from server", ln);
            	   RestClient.authResult = ln;
            		  
            }

        } catch(JSONException ex) {
            Log.e(TAG, "JSON parse error: " + ex.toString());
        } catch (UnsupportedEncodingException ex) {
        } catch (ClientProtocolException ex) {
        } catch (IOException ex) {
            Log.e(TAG, "HttpPost error: " + ex.toString());
        } // end try/catch
    	return authResult;
    }

}
