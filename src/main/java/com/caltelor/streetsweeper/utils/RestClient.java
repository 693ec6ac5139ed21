/*
 * Gathers the network and screen-capture helpers used by the app: a single eagerly created
 * instance, a long list of server endpoint paths, a connectivity check, two JSON POST routines and
 * two routines that save the current window as a JPEG. Both POST routines follow the same path:
 * they copy name-value pairs into one flat JSON object, post it with JSON headers and pass the
 * response body to convertStreamToString. getMemberData also stores its reply in the static
 * authResult field. The HTTP calls run synchronously, so the calling thread waits until the server
 * answers, the connection times out or an exception is thrown.
 */
package com.caltelor.streetsweeper.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RestClient {

    // Singleton instance
    private static RestClient instance = new RestClient();

    // Prefs name constant
    public final static String PREFS_NAME = "hiperweb_prefs";
    /**
     * Directory and file names kept as plain constants; nothing in this class reads them.
     */
    public final static String OUTPUT_DIR = "hipermage";
    public final static String OUTPUT_FILE = "hipermage";
    public final static String OUTPUT_FILE_PROCESSED = "hipermage_processed.jpg";

    Context mContext;

    /**
     * Most endpoints are relative paths with no scheme or host, so a caller must prefix a base
     * URL, as getMemberData does with MEMBER_DATA. MEMBERSHIP_URL, REQUEST_LOGIN, IMAGE_INFO_URL
     * and UPLOAD_URL_TEST are already absolute and can be passed straight to sendJson.
     */
    public final static String UPLOAD_URL = "hwServices/WSUploadForm.aspx";
    public final static String LOGIN_URL = "hwServices/CISService.svc/LoginDetail";
    public final static String MEMBERSHIP_URL = "http://service.example/hwServices/CISService.svc/MobileRegistration";
    public final static String GPSURL = "hwServices/CISService.svc/GPSTracker";
    public final static String REGISTRATION_URL = "hwServices/CISService.svc/RegistrationDetail";

    public final static String REQUEST_LOGIN = "http://service.example/hwServices/CISService.svc/RegisterRequestDemo";

    public final static String MEMBER_DATA = "hwServices/CISService.svc/MemberData";
    public final static String MEMBER_DATA_A = "hwServices/CISService.svc/MemberDataA";

    public final static String GET_USER_PROFILE = "hwServices/CISService.svc/UserDefaultValues";
    public final static String GET_ROUTE_DATA = "hwServices/CISService.svc/GetRouteData";

    public final static String COMPLETE_ROUTE_STOP = "hwServices/CISService.svc/CompleteRouteStop";
    public final static String CHECK_TRIP_WEIGHT = "hwServices/CISService.svc/CheckTripWeight";
    public final static String ADD_TASK_TO_WORK_ORDER = "hwServices/CISService.svc/AddTaskToWorkOrder";
    public final static String GET_WORK_ORDER_DETAIL = "hwServices/CISService.svc/GetWorkOrderDetail";


    public final static String GET_SERVICE_TYPE_TASKS = "hwServices/CISService.svc/GetTaskByServiceType";
    public final static String CALCULATE_TOTAL_LOAD_WEIGHT = "hwServices/CISService.svc/CalculateTotalLoadWeight";
    public final static String CREATE_TRIP = "hwServices/CISService.svc/CreateTrip";
    public final static String ADD_UPDATE_TRIP_DETAIL = "hwServices/CISService.svc/AddUpdateTripDetail";
    public final static String UPDATE_TRIP = "hwServices/CISService.svc/UpdateTrip";

    public final static String POST_PARTS = "hwServices/CISService.svc/AddPartsToWorkOrder";
    public final static String POST_PARTS_BARCODE_SCAN = "hwServices/CISService.svc/AddPartsToWorkOrderBarcodeScan";
    public final static String PICK_PART_FROM_WAREHOUSE = "hwServices/CISService.svc/PickPartFromWarehouse";
    public final static String TRANSFER_FROM_VIRTUAL_WAREHOUSE = "hwServices/CISService.svc/TransferFromVirtualWarehouse";
    public final static String GET_PARTS = "hwServices/CISService.svc/GetParts";
    public final static String GET_PARTS_A = "hwServices/CISService.svc/GetPartsA";
    public final static String UPDATE_INVENTORY = "hwServices/CISService.svc/UpdateInventoryData";
    public final static String GET_PART_DETAIL = "hwServices/CISService.svc/GetPartDetail";
    public final static String GET_FEATURE_LAYERS = "hwServices/CISService.svc/GetGISLayers";
    public final static String GET_GIS_SETUP = "hwServices/CISService.svc/GetGISSetup";
    public final static String GET_GIS_DYNAMIC_DATA = "hwServices/CISService.svc/GetDynamicData";
    public final static String GET_GIS_ASSET_QUERY = "hwServices/CISService.svc/GetGISAssetQuery";
    public final static String SAVE_GIS_CONDITION = "hwServices/CISService.svc/SaveConditionsGIS";

    public final static String JOB_COST_SUMMARY = "hwServices/CISService.svc/JobCostSummary";
    public final static String GET_PICKED_PARTS = "hwServices/CISService.svc/GetPickedParts";
    public final static String DELETE_PICKED_PART = "hwServices/CISService.svc/DeletePickedPart";
    public final static String GET_ASSIGNED_PARTS = "hwServices/CISService.svc/GetAssignedParts";
    public final static String UPDATE_DEVICE_ID = "hwServices/CISService.svc/UpdateHiperWebUserDeviceID";

    public final static String GET_ROUTE_DETAIL_CREW_LIST = "hwServices/CISService.svc/GetCrewRouteDetailData";

    public final static String GET_SYSTEM_CONFIG = "hwServices/CISService.svc/GetSystemConfig";
    public final static String UPDATE_ASSET_STATUS = "hwServices/CISService.svc/UpdateAssetStatus";
    public final static String UPDATE_WORK_ORDER_DETAIL = "hwServices/CISService.svc/UpdateWorkOrderDetail";
    public final static String SAVE_ODOMETER_READING = "hwServices/CISService.svc/SaveOdometerReading";
    public final static String GET_WORK_ORDERS = "hwServices/CISService.svc/GetWorkOrders";
    public final static String TAG_ASSETS = "hwServices/CISService.svc/TagAssets";
    public final static String GET_ASSETS = "hwServices/CISService.svc/GetAssets";
    public final static String GET_IMAGES = "hwServices/CISService.svc/GetImages";
    public final static String GET_NAMEPLATEDATA= "hwServices/CISService.svc/GetNamePlateData";
    public final static String SAVE_NAMEPLATEDATA = "hwServices/CISService.svc/SaveNamePlateData";
    public final static String DELETE_VALUES = "hwServices/CISService.svc/DeleteValues";

    public final static String VERIFY_WORK_ACCESS = "hwServices/CISService.svc/VerifyAsset";
    public final static String CHECK_WORK_ORDER_ACCESS = "hwServices/CISService.svc/CheckWorkOrderAccess";

    public final static String GET_MESSAGES = "hwServices/CISService.svc/GetMessages";
    public final static String SEND_MESSAGES = "hwServices/CISService.svc/SendMessages";
    public final static String MEMBER_DATA_CSR = "hwServices/CISService.svc/updateCSRMemberData";

    /**
     * Built by joining a host prefix and a relative service path when the class loads, giving one
     * absolute URL.
     */
    public final static String IMAGE_INFO_URL = "http://test-service.example/" + "hwServices/CISService.svc/FileUploadInfoAndroid";

    public final static String UPLOAD_URL_TEST = "http://10.0.2.2:2793/FileStreamUpload.aspx";

    public final static String SAVE_STATUS = "hwServices/CISService.svc/SaveStatusLog";
    public final static String CREATE_WORK_ORDER = "hwServices/CISService.svc/CreateWorkOrder";
    public final static String CREATE_SERVICE_REQUEST = "hwServices/CISService.svc/ServiceRequest";

    public final static String GET_ASSETS_PAVEMENT = "hwServices/CISService.svc/GetPavementAssets";
    public final static String GET_ASSET_CLASS = "hwServices/CISService.svc/GetAssetClass";
    public final static String GET_ASSET_CONDIIONS = "hwServices/CISService.svc/GetAssetConditions";
    public final static String SAVE_ASSET_CONDITION = "hwServices/CISService.svc/saveConditionsByAssetList";
    public final static String SAVE_ASSET_CONDITION_PAVEMENT = "hwServices/CISService.svc/saveConditionsByAssetListPavement";

    public final static String GET_INSPECTIONS = "hwServices/CISService.svc/getInspections";

    public final static String GET_INSPECTION_RESPONSES = "hwServices/CISService.svc/getInspectionResponses";
    public final static String GET_INSPECTION_QUESTIONS = "hwServices/CISService.svc/getInspectionQuestions";

    public final static String DOES_INSPECTION_EXIST = "hwServices/CISService.svc/DoesInspectionExist";

    public final static String SAVE_INSPECTION_RESULTS_PAVEMENT = "hwServices/CISService.svc/saveInspectionResultsPavement";

    public final static String SAVE_INSPECTION_RESULTS = "hwServices/CISService.svc/saveInspectionResults";
    public final static String SEARCH_WORK_HISTORY = "hwServices/CISService.svc/SearchWorkHistory";
    public final static String GET_LAST_INSPECTED_DATE = "hwServices/CISService.svc/LastInspectedDate";

    public final static String SAVE_IMG_FILENAME = "hwServices/CISService.svc/SaveImageFilename";
    public final static String ASSET_ASSIGN_BARCODE = "hwServices/CISService.svc/AssetAssignBarcode";
    public final static String GET_ASSIGNED_BARCODE = "hwServices/CISService.svc/GetAssignedBarcode";

    public final static String GET_ODOMETER_READING = "hwServices/CISService.svc/GetOdometerReading";
    public final static String GET_TRIP = "hwServices/CISService.svc/GetTrip";
    public final static String SAVE_SORT_ORDER_LIST = "hwServices/CISService.svc/SaveSortOrderList";

    public final static String SAVE_JSA = "hwServices/CISService.svc/SaveJSA";

    public final static String SAVE_CONDITIONS_LIST = "hwServices/CISService.svc/SaveConditionsList";
    public final static String GET_ASSET_INSPECTION_RESULTS = "hwServices/CISService.svc/GetAssetInspectionResults";
    public final static String GET_OVERALL_ASSET_RATING = "hwServices/CISService.svc/GetOverallAssetConditionRating";

    public final static String REGISTER_PROPERTYOWNER = "hwServices/CISService.svc/RegisterPropertyOwner";

    /**
     * The four request codes have distinct values 1 to 4, so comparing a returned code against
     * them tells the cases apart.
     */
    public static final int CAMERA_PIC_REQUEST = 1;
    public static final int UPLOAD_FROM_GALLERY = 2;
    public static final int UPLOAD_FROM_CAMERA = 3;
    public static final int SELECT_FROM_GALLERY = 4;
    /**
     * Written by getMemberData, which resets it to null before each request. It holds the most
     * recent member-data reply, or null if that request failed or the reply had no body.
     */
    public static String authResult;

    public static final String TAG = "HiperWeb";
    /**
     * Image size, corner, border and JPEG quality values are plain constants. The screenshot
     * methods here use their own fixed quality of 90, not IMAGE_JPEG_COMPRESSION_QUALITY.
     */
    public static final int IMAGE_WIDTH = 612;
    public static final int IMAGE_HEIGHT = 612;
    public static final int IMAGE_CORNER_RADIUS = 35;
    public static final int IMAGE_BORDER = 24;
    public static final int IMAGE_JPEG_COMPRESSION_QUALITY = 75;

    //Private constructor to help prevent instantiation
    private RestClient() { }


    //Get instance of RestClient
    public static RestClient getInstance() {
        // The instance is created in the static initializer, so this never returns null. Only
        // sendJson needs it, because every other method is static.
        return instance;
    }


    // To check if user connected to internet or not
    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which this method reports
        // as offline. A network still connecting also counts as online, so a true result does not
        // promise that a request will succeed.
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        } else {
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
    }

    // To sent json string to server
    public String sendJson(ArrayList<NameValuePair> nameValuePairs, String urlString) {
        // A new client is made on every call, so no connections or cookies are shared between
        // requests. The timeout of 15000 ms (15 seconds) covers only establishing the connection.
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        // Pairs are copied into one flat JSON object. If two pairs share a name, put overwrites
        // the earlier one, so the last value wins. For example, ("a","1") then ("a","2") sends
        // {"a":"2"}.
        JSONObject holder = new JSONObject();
        String result = null;
        try {
            // urlString is used exactly as given, so relative endpoint constants must already be
            // joined to a base URL.
            HttpPost post = new HttpPost(urlString);
            for (NameValuePair pair : nameValuePairs) {
                holder.put(pair.getName(), pair.getValue());
            }
            StringEntity entity = new StringEntity(holder.toString());
            post.setEntity(entity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // The body is read whatever the HTTP status, so an error page from the server comes
            // back as an ordinary string. A response with no entity leaves result null.
            HttpResponse response = httpClient.execute(post);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                result = convertStreamToString(resEntity.getContent());
                Log.i("Read from server", result);
            }
        } catch (JSONException | IOException e) {
            // Failures leave the result null
        }
        // The result is null if the response had no body or a JSON or I/O exception was thrown.
        // Otherwise it is the full body, with each line ending in a newline.
        return result;
    }

    /**
     * Converts InputStream to String
     *
     * @param is InputStream to convert
     * @return Returns the string representation of the InputStream
     */
    public static String convertStreamToString(InputStream is) {
        // The reader decodes bytes with the platform default charset and splits on any line
        // terminator. Each line is re-joined with "\n", so "a\r\nb" becomes "a\nb\n" and an empty
        // stream gives "".
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            // If a read fails partway, the loop stops and the text read so far is still returned,
            // because the exception is only printed.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The stream is closed in finally, so it is closed whether reading succeeds or fails.
            // A close failure is printed and does not change the returned text.
            try {
                is.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    // To get member data from server
    public static String getMemberData(String key, String request, String baseUrl) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The server receives exactly two keys, giving a body like
        // {"member_key":"k1","member_request":"r1"} for key "k1" and request "r1".
        nameValuePairs.add(new BasicNameValuePair("member_key", key));
        nameValuePairs.add(new BasicNameValuePair("member_request", request));

        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        JSONObject holder = new JSONObject();
        // Clearing the shared field first means a failed request returns null rather than an
        // earlier reply left in authResult.
        authResult = null;
        try {
            HttpPost post = new HttpPost(baseUrl + MEMBER_DATA);

            for (NameValuePair pair : nameValuePairs) {
                holder.put(pair.getName(), pair.getValue());
            }
            StringEntity entity = new StringEntity(holder.toString());
            post.setEntity(entity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(post);
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                // process the response
                authResult = convertStreamToString(resEntity.getContent());
                Log.i("Read from server", authResult);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON parse error: " + e.toString());
        } catch (UnsupportedEncodingException | ClientProtocolException e) {
            // Ignored; null is returned
        } catch (IOException e) {
            Log.e(TAG, "HttpPost error: " + e.toString());
        }


        // The returned value is read back from the static field, so after the call authResult
        // holds this same reply or null.
        return authResult;
    }

    public static Bitmap takeAssetScreenShot(Activity activity, String fileName) {
        // The folder sits under the external storage root, and mkdirs creates any missing parent
        // folders. Its boolean result is not checked, so a folder that cannot be created surfaces
        // later as an IOException when the file is written.
        File sdCard = Environment.getExternalStorageDirectory();
        String FILE_PATH = sdCard.toString();
        File file = new File(FILE_PATH, "/appname/media/HiperWeb Assets/");
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        // The name is fileName plus ".jpg". An existing file with that name is overwritten,
        // because FileOutputStream truncates it.
        File imageFile = new File(file, fileName + ".jpg");

        String mPath = imageFile.getAbsolutePath();
        // The decor view is the whole window, including any system bar area drawn into it. Its
        // drawing cache is turned on only long enough to build it and make a Bitmap from it, then
        // turned off again.
        View v1 = activity.getWindow().getDecorView();
        v1.setDrawingCacheEnabled(true);
        v1.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        FileOutputStream fout = null;
        // The bitmap is written as JPEG at quality 90 out of 100. The toast appears only if
        // compress, flush and close all finish without an exception. On an exception the stream is
        // left as it was and the error is only printed.
        if (bitmap != null) {
            try {
                imageFile.createNewFile();
                fout = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();
                Toast.makeText(activity, "Screenshot Taken Successfully",
                        Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final String[] strings = new String[] {mPath};
        // Trigger the media scanner to update the media database for single file
        MediaScannerConnection.scanFile(activity, strings, null, new MediaScannerConnection.OnScanCompletedListener() {

            public void onScanCompleted(String path, Uri uri) {
            }
        });

        // The captured bitmap is returned whether or not it was saved, so callers cannot tell from
        // the return value that the file exists.
        return bitmap;
    }

    /**
     * The bitmap is written to strFilePath exactly as given, so the caller chooses both folder and
     * name. The folder created below is used only to build the path that is scanned.
     */
    public static Bitmap takeScreenShot(Activity activity, String strFilePath) {
        File sdCard = Environment.getExternalStorageDirectory();
        String FILE_PATH = sdCard.toString();

        // Force media scanner to scan for new files
        File file2 = new File(FILE_PATH, "/appname/media/app images/");
        if (!file2.isDirectory()) {
            file2.mkdirs();
        }

        // The scanned path is a fixed file name inside the app images folder. It does not depend
        // on strFilePath, and it is scanned before the capture and write take place.
        File imageFile = new File(file2, "hey.jpg");

        String mPath = imageFile.getAbsolutePath();
        final String[] strings = new String[] {mPath};
        // Trigger the media scanner to update the media database for single file
        MediaScannerConnection.scanFile(activity, strings, null, new MediaScannerConnection.OnScanCompletedListener() {

            public void onScanCompleted(String path, Uri uri) {
            }
        });

        View v1 = activity.getWindow().getDecorView();
        v1.setDrawingCacheEnabled(true);
        v1.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        // file2 is reused to point at the caller's path. Only createNewFile is called on it here,
        // so the parent folders of strFilePath must already exist for the write to succeed.
        file2 = new File(strFilePath);

        FileOutputStream fout = null;
        // This follows the same JPEG write as takeAssetScreenShot, at quality 90. The toast shows
        // only on success, and exceptions are printed.
        if (bitmap != null) {
            try {
                file2.createNewFile();
                fout = new FileOutputStream(file2);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();
                Toast.makeText(activity, "Screenshot Taken Successfully",
                        Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The bitmap is returned even if the write failed.
        return bitmap;
    }


}
