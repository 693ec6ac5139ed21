/*
 * Records the device's GPS track on a map between a Start and a Stop, turns the track into a
 * distance, and then sends or shows the result. onCreate reads the login_data preferences to
 * choose a layout. For member code "TP" it also loads a route and its streets through
 * GetMemberData and GetStreetSweeperStreets. While blnStarted is set, onLocationChanged takes
 * fixes from the fused client and the platform location manager, appends them to sCoordinatesList
 * and draws red segments. Stop calls measureDistance first, because the confirmation dialogs and
 * SendTaskQuickNotification read the distance and address fields it fills.
 */
package com.caltelor.streetsweeper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caltelor.streetsweeper.Routes.RouteSelection;
import com.caltelor.streetsweeper.gold.StartStopTimeAdapter;
import com.caltelor.streetsweeper.gold.task.GetMemberData;
import com.caltelor.streetsweeper.gold.task.GetStreetSweeperStreets;
import com.caltelor.streetsweeper.gold.utils.RowItemGeneral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both LocationListener interfaces declare onLocationChanged(Location), so a single method
 * receives fused updates registered in onConnected and platform updates registered in onResume.
 * LocationSource only stores the callback that gotoMyLocation checks before it moves the camera.
 */
public class hwmSweeperMapActivity extends AppCompatActivity
        implements com.google.android.gms.maps.GoogleMap.OnCameraChangeListener,LocationListener,LocationSource,GoogleMap.OnMyLocationChangeListener,
        com.google.android.gms.location.LocationListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,OnMapReadyCallback {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so that
     * only this permission request re-runs the map setup.
     */
    private static final int REQUEST_FINE_LOCATION = 11;
	private GoogleMap mMap;	
	/**
	 * Set only in onMapReady once fine location is granted; while it is null, onResume and onPause
	 * skip the platform listener.
	 */
	private LocationManager locationManager;
	/**
	 * Fixed to GPS_PROVIDER in onMapReady and reused by onResume for the same provider.
	 */
	private String provider; 
	TextView titleUi, snippetUi,snippetTask, snippetCode, snippetAddress,snippetCrew;
	Location myLocation;
    ActionBar actionBar;
	public static String defaultModule,usercode;

	String sComments,sProjectDesc,sProjecCode,sDashboardMode,sTaskID,sAssetClassID,sTaskFromSpinner;
	
	public  static String memberKey,member_url_web_services;
	/**
	 * Rebuilt on each street list response and handed to a new StartStopTimeAdapter.
	 */
	private List<RowItemGeneral> rowItems;
	
	public static final String DATE_FORMAT_NOW = "yyyy/MM/dd";
	
	private ListView listView;
	private StartStopTimeAdapter adapter ;
	private GoogleApiClient locationClient;
    private String crew_id = "";
	/**
	 * Set by STOPGPS; SendTaskQuickNotification adds it to the POST as asset_id only when it is
	 * non-null and non-empty.
	 */
	private String global_asset_id;
    private LinearLayout assets_container;

    public String serviceType;

    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(2000) // 2 seconds
            .setFastestInterval(16) // 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Built in each onConnected call and set to null in onDestroy.
     */
    private LocationRequest locationRequest;

    public String tempTasks;
	/**
	 * Code of the route shown last; it starts empty so the first route response always loads its
	 * streets, and later responses reload only when the code changes.
	 */
	String current_partent_code = "";

    /**
     * Filled by measureDistance from reverse geocoding; the Asset dialog and street_sweeper_submit
     * turn null or "null" into "Address Not Available" before use.
     */
    private String sFirstAddress;
    private String sLastAddress;
	
	/**
	 * Recorded track as "lat,lng" pairs joined by "^", for example "34.1,-118.2^34.15,-118.25";
	 * Start empties it and measureDistance and the POST read it.
	 */
	private String sCoordinatesList;
	double latitude;
	double longitude;
	/**
	 * Previous recorded fix, which forms the start of the next red polyline segment.
	 */
	private Location lastLocation;
	LatLng currentmarkerposition;
	/**
	 * Set by activate and cleared by deactivate; gotoMyLocation follows the user only while it is
	 * non-null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Empty before the first point of a run and "^" after it, so the list never starts with a
	 * separator.
	 */
	private String separator;
	String memberCity, memberState;
	public String sCurrentCity = "";
	
	/**
	 * True between Start and Stop; only then are fixes appended and drawn.
	 */
	boolean blnStarted;

    String[] SavedFiles;
    ArrayList<String> stringArrayList;
    String action;
	
	private Button btn_start, btn_stop;
    String service_type;
    Bitmap mapBitmapDisplay;
	//------Google Maps
	SupportMapFragment mapFragment;
	Marker mMarker;
	Context mContext = this;
	hwmSweeperMapActivity item=null;
	String currentaddress;
	String currentcity ;
	String currentcounty ;
	String currentstreetnumber ;
	String currentneighborhood ;
	String currentpremise ;
	String currentstate ;
	String currentpostalcode ;
	String currentcountrycode ;
	Double currentlat ;
	Double currentlng ;


	MarkerOptions markerOptions;
	Marker lastOpenned = null;
	Boolean blnTraffic = false ;
	Marker tappedmarker;
	String markerID;

	
	/**
	 * Track length in miles from the last measureDistance, rounded to three decimals; the dialogs
	 * print it beside the feet and meter values.
	 */
	double dist;
	/**
	 * Track length in meters, derived from the unrounded miles and then rounded.
	 */
	double meterConversion ;
	/**
	 * Track length in feet, derived from the unrounded miles and then rounded; measureDistance
	 * returns it.
	 */
	double ftConversion ;
	double acreConversion ;
	LatLng latLng;
	/**
	 * Set to 1 by both reverse geocoding tasks.
	 */
	public int tapFlag = 0; // this will flag the google map tap
	public int intOnLoad = 0; // this will flag the google map on load
    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    boolean canGetLocation = false;
    String FILENAME_SAN_PU = "XML_SAN_PU";
    File get_FILENAME_SAN_PU;
	String townsList = "";	
    Location location;
    SubMenu subMenu1;
    //---------------- start & stop time action --------
    private String sStartDate;
    private String sEndDate;
    /**
     * Mirrors the stored loginValid flag read in onCreate; the confirmation dialogs offer SAVE
     * only when it is true.
     */
    Boolean blnAllowSave = false;
    Calendar c = Calendar.getInstance();
    /**
     * Formats start and end times as a short month name, day, four-digit year and 24-hour time.
     */
    SimpleDateFormat df = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
    Boolean loginValid = false;
    LinearLayout transparentbar;
    private LinearLayout transparent_panel;
    DecimalFormat format = new DecimalFormat("#.###");

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The steps below must run in order: preferences decide the layout, and the map arrives
		// later through onMapReady, so mMap is null until that callback runs.
		super.onCreate(savedInstanceState);

        blnStarted = false;
        setProgressBarVisibility(false);
        String FILENAME = "login_data";
        // loginValid sets whether saving is allowed, and memberCode chooses one of three paths
        // below; missing keys give false and "".
        SharedPreferences login_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        boolean loginValid = login_data.getBoolean("loginValid", false);
        blnAllowSave = false;
        if(loginValid){
            blnAllowSave = true;
        }
        String memberCode = login_data.getString("memberCode" , "");

		setContentView(R.layout.main_sweeper_activity);	
		SupportMapFragment mapFragment =
                (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		// Asynchronous: onMapReady receives the map later, so nothing in onCreate may use mMap.
		mapFragment.getMapAsync(this);

		ActivityCompat.invalidateOptionsMenu(this);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);  // Displays navigation arrow in actionbar

        // The fused client is built only when Play Services reports SUCCESS; otherwise
        // locationClient stays null, and Start, Stop and onDestroy skip it.
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resp == ConnectionResult.SUCCESS) {
            locationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // Connecting leads to onConnected, which registers fused location updates for this
            // activity.
            if (!locationClient.isConnected() || !locationClient.isConnecting()) {
                locationClient.connect();
            }
        } else {
            Toast.makeText(this, "Unable to Connect to Google Play Services. Play download the most recent version of Google Play Services from the Play Store.", Toast.LENGTH_LONG).show();
        }


        assets_container = (LinearLayout)findViewById(R.id.assets_container);
        transparent_panel = (LinearLayout) findViewById(R.id.transparent_panel);

        btn_start = (Button) findViewById(R.id.btn_START);
        btn_stop  = (Button) findViewById(R.id.btn_STOP);
        // Stop stays hidden until Start is pressed; the two buttons swap on each press.
        btn_stop.setVisibility(View.GONE);

        // Member code "WP" is compared in upper case and goes straight to RouteSelection with
        // route_id "0". The return ends onCreate before the buttons get listeners.
        if ("WP".equals(memberCode.toUpperCase())){

            final Intent intent = new Intent(hwmSweeperMapActivity.this, RouteSelection.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("route_id", "0");
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }

        // Member code "TP" is an exact match. It shows the street list and loads the crew's route,
        // and the list view is looked up only on this path.
        if ("TP".equals(memberCode)){
            assets_container.setVisibility(View.VISIBLE);
            btn_start.setVisibility(View.VISIBLE);

            // The list is made non-focusable and non-clickable so taps reach the row views that
            // StartStopTimeAdapter builds.
            listView = (ListView) findViewById(android.R.id.list);
            listView.setItemsCanFocus(true);
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            listView.setClickable(false);
            transparent_panel.setVisibility(View.GONE);
            getParentRoute();

        }else {
            // All other member codes hide the street list and show the transparent panel with only
            // Start and Stop.
            assets_container.setVisibility(View.GONE);
            transparent_panel.setVisibility(View.VISIBLE);
            btn_start.setVisibility(View.VISIBLE);
        }

        // Starts a run: empties the track and the separator so onLocationChanged begins a new
        // list, records the start time, reconnects the fused client and swaps the buttons.
        btn_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    blnStarted = true;
                    sStartDate = "";
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    sStartDate = df.format(new Date());
                    if(locationClient != null){
                        locationClient.connect();
                    }
                    //GPS
                    sCoordinatesList = "";
                    separator = "";

                    btn_start.setVisibility(View.GONE);
                    btn_stop.setVisibility(View.VISIBLE);
            }
            });

        // Ends a run. blnStarted is cleared first so that no more fixes are appended while the
        // track is measured. measureDistance then blocks on both reverse geocoding lookups before
        // the submit or the dialog reads their results.
        btn_stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                blnStarted = false;

                if(locationClient != null){
                locationClient.disconnect();
                }
                btn_stop.setVisibility(View.GONE);
                btn_start.setVisibility(View.VISIBLE);
                double totaldist = measureDistance();

                String FILENAME = "login_data";
                SharedPreferences login_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
                // The member code is read again at click time, so "TP" users submit at once while
                // others confirm in a dialog.
                String memberCode = login_data.getString("memberCode" , "");
                if ("TP".equals(memberCode)) {
                    street_sweeper_submit(Double.toString(totaldist));
                }else{
                    alertDialogShowMsg(Double.toString(totaldist));
                }
            }
        });

    }

    /**
     * Same reset as the Start button, without swapping buttons; the asset id is not kept here,
     * since STOPGPS records it.
     */
    public void STARTGPS(String global_assetID){
        blnStarted = true;
        sStartDate = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        sStartDate = df.format(new Date());
        if(locationClient != null){
            locationClient.connect();
        }
        //GPS
        sCoordinatesList = "";
        separator = "";
    }

    /**
     * Ends a run for one asset. The id is stored in global_asset_id so the POST can include it,
     * and non-"TP" users see the asset dialog, which has no email option.
     */
    public void STOPGPS(String global_assetID){
        blnStarted = false;
        this.global_asset_id = global_assetID;

        if (locationClient != null) {
        locationClient.disconnect();
        }


        double totaldist = measureDistance();

        String FILENAME = "login_data";
        SharedPreferences login_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        String memberCode = login_data.getString("memberCode" , "");
        if ("TP".equals(memberCode)) {
            street_sweeper_submit(Double.toString(totaldist));
        }else{
        alertDialogShowMsgAsset(Double.toString(totaldist), global_assetID);
        }


    }

    /**
     * Asks GetMemberData for "street_sweeper_zone" with the stored crew_id. It then takes the
     * first record's return_code as the route and loads its streets when the code is new.
     * SendTaskQuickNotification calls it again after each post for "TP" users.
     */
    public void getParentRoute(){

        String FILENAME = "login_data";
        SharedPreferences login_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        String crew_id = login_data.getString("crew_id" , null);

        new GetMemberData(this, "street_sweeper_zone", crew_id,
                new GetMemberData.FragmentCallback() {
                    public void onTaskDone(final String isResp) {

                        try {
                            JSONObject json;
                            String FILENAME = "login_data";
                            SharedPreferences login_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = login_data.edit();

                            // The response is a bare JSON array, so it is wrapped in an object to
                            // reach it by key, for example "[{...}]" becomes
                            // "{'MemberData':[{...}]}". An empty array makes getJSONObject(0)
                            // throw, which is caught below.
                            String jsonStr = "{'MemberData':" + isResp + "}";
                            json = new JSONObject(jsonStr);
                            JSONArray jArray = json.getJSONArray("MemberData");

                            String return_description = jArray.getJSONObject(0).getString("return_description").toString();
                            String return_code = jArray.getJSONObject(0).getString("return_code").toString();

                            if ("null".equals(return_code) || return_code == null) {
                                return;
                            }
                            // Reloading only on a changed code keeps the current list when a later
                            // refresh returns the same route.
                            if (!current_partent_code.equals(return_code)) {
                                current_partent_code = return_code;
                                actionBar.setTitle("Route: "+return_code);
                                getStreetNames(return_code); // population the list
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).execute();
    }

    /**
     * Fetches the route's child streets with only the asset code set and fills the list, one row
     * per element. A missing key in any element throws JSONException, so no adapter is set for
     * that response.
     */
    private void getStreetNames(String p_asset_code) {
        new GetStreetSweeperStreets(this, "", "", "", "", "", "", p_asset_code,
                new GetStreetSweeperStreets.FragmentCallback() {
                    public void onTaskDone(final String isResp) {

                        try {
                            JSONObject json;
                            String FILENAME = "login_data";
                            SharedPreferences login_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = login_data.edit();

                            String jsonStr = "{'GetChildAssets':" + isResp + "}";
                            json = new JSONObject(jsonStr);

                            JSONArray jArray = json.getJSONArray("GetChildAssets");

                            rowItems = new ArrayList<RowItemGeneral>();

                            for (int i = 0; i < jArray.length(); i++) {
                                String asset_id = jArray.getJSONObject(i).getString("asset_id").toString();
                                String asset_code = jArray.getJSONObject(i).getString("asset_code").toString();
                                String asset_desc = jArray.getJSONObject(i).getString("asset_desc").toString();
                                String last_inspected_date = jArray.getJSONObject(i).getString("last_inspected_date").toString();

                                // Each row keeps the asset code, the last inspected date, its
                                // index and description, and the asset id that the adapter's start
                                // and stop actions need.
                                RowItemGeneral item = new RowItemGeneral(asset_code,"ASSET",last_inspected_date,i ,asset_desc,"","","" ,"" ,asset_code ,"","","" ,"A","","","",asset_id,"","");
                                rowItems.add(item);

                            }

                            adapter = new StartStopTimeAdapter(hwmSweeperMapActivity.this, rowItems);
                            listView.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).execute();
    }

    /**
     * Shows the run summary: feet come from the argument, while meters and miles come from the
     * fields measureDistance just set. The end time is taken once when the dialog is built, and
     * the email text reuses it.
     */
    public void alertDialogShowMsg(final String totaldistn){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String datetimenow = df.format(new Date());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(hwmSweeperMapActivity.this);
        // Setting Dialog Title
        alertDialog.setTitle("Confirmation");
        // Setting Dialog Message
        alertDialog.setMessage(" Start Address: "+  sFirstAddress+ "\r\n Start Time: "+  sStartDate + "\r\n End Address: "+  sLastAddress +"\r\n End Time: "+ datetimenow + "\r\n Distance Traveled: "+ totaldistn+ " Feet\r\n Distance Traveled: "+ Double.toString(meterConversion) + " Meters\r\n Distance Traveled: "+ Double.toString(dist)+ " Miles");
        // On pressing Save button
        if (blnAllowSave){
        // Only logged-in users get SAVE; like the other buttons, it clears the drawn track from
        // the map.
        alertDialog.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mMap.clear();
                SendTaskQuickNotification sendTaskQuickNotification = new SendTaskQuickNotification(getBaseContext());
                // Arguments go in the order distance, start, end, first address, last address. The
                // task reads only indexes 0 and 3 and takes the last address and the coordinates
                // from the fields.
                sendTaskQuickNotification.execute(totaldistn,sStartDate,sEndDate,sFirstAddress,sLastAddress);
                //Close dialog
                dialog.cancel();
            }
        });
    }
        alertDialog.setNeutralButton("SEND EMAIL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mMap.clear();
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to mail apps; when no app can handle
                // it, the toast below is shown.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Caltelor Sweeper Distance:"+ sStartDate);
                intent.putExtra(Intent.EXTRA_TEXT, "Start Address: "+  sFirstAddress+ "\r\nStart Time: "+  sStartDate + "\r\nEnd Address: "+  sLastAddress +"\r\nEnd Time: "+ datetimenow + "\r\nDistance Traveled (Feet): "+ totaldistn+ "\r\nDistance Traveled (Meters): "+ Double.toString(meterConversion) + "\r\nDistance Traveled (Miles): "+ Double.toString(dist));
                try {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(hwmSweeperMapActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // On pressing Cancel button
        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mMap.clear();
                //Close dialog
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

  @Override
	public void onDestroy() {
		// Turn off periodic location updates if it's running
		if (locationClient != null) {
			// Fused updates can be removed only through a connected client; the client is then
			// dropped so no later callback uses it.
			if (locationClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(locationClient,this);
				locationClient.disconnect();
			}
			locationClient = null;
		}
		// Make the LocationRequest object null for garbage cleanup
		locationRequest = null;
		super.onDestroy();
	}
  
   
	/**
	 * Enables the my-location layer and registers this activity for camera changes, the same setup
	 * onMapReady does. setMyLocationEnabled needs fine location granted.
	 */
	private void setUpMap() {
        mMap.getUiSettings();
        mMap.setMyLocationEnabled(true);
        this.mMap.setOnCameraChangeListener(hwmSweeperMapActivity.this);

    }

	/**
	 * mMap stays null until onMapReady, so callers must check here before touching the map.
	 */
	private boolean checkReady() {
        if (mMap == null) {
            Toast.makeText(mContext, "Maps Not Ready. Please Wait.", Toast.LENGTH_SHORT).show();
            return false;
        }
	    return true;
    }
  
    public void onTrafficToggled(View view) {
    	if (!checkReady()) {
    	    return;
    	}
	    // The view must be a CheckBox; its checked state sets traffic directly.
	    mMap.setTrafficEnabled(((CheckBox)view).isChecked());
   }


	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
                // The home arrow enabled in onCreate closes this screen.
                case android.R.id.home:
                    finish();
                    return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	 }



    /**
     * The dialog cannot be dismissed by tapping outside it; only Yes logs out.
     */
    public void alertLogout()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(hwmSweeperMapActivity.this);
        // Setting Dialog Title
        alertDialog.setTitle("Logout");
        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to logout?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        logout();
                        Toast.makeText(hwmSweeperMapActivity.this, "Logged out" , Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Wipes both preference files and all web cookies, then returns to login. clear() empties
     * every key even after the named removals, and commit writes synchronously before the new
     * activity starts.
     */
    public void logout(){
        String FILENAME = "login_data";
        SharedPreferences login_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = login_data.edit();

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing the cookies also drops the "RESULTS" cookie that SendTaskQuickNotification
        // reads after a post.
        cookieManager.removeAllCookie();
        cookieManager.removeAllCookie();

        editor.remove("memberKey");
        editor.remove("memberID");
        editor.remove("employeeID");
        editor.remove("userCode");
        editor.remove("userName");
        editor.remove("loginValid");
        editor.remove("PM_DASHBOARD");
        editor.remove("PM_CHILD_ASSETS");
        editor.clear();
        editor.commit();

        FILENAME = "membership_data";
        SharedPreferences member_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = member_data.edit();

        editor1.remove("member_url");
        editor1.remove("member_url_inspections");
        editor1.remove("member_url_executive");
        editor1.remove("member_url_web_services");
        editor1.remove("userName");
        editor1.remove("membershipValid");

        editor1.clear();
        editor1.commit();

        logoutIntent();
    }

    public void logoutIntent(){
        // CLEAR_TOP and NEW_TASK together with finish() keep this screen from being reachable with
        // Back after logout.
        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {

		  	  // Adds two sub-menus after the inflated menu: an always-shown Logout entry and a
		  	  // "MENU" entry holding five map options.
		  	  getMenuInflater().inflate(R.menu.menu_main, menu);
		         
              SubMenu menu2 = menu.addSubMenu(String.valueOf(""));

              MenuItem pMenuItem = menu2.getItem();
              pMenuItem.setTitle("Logout");
              pMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

              pMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                  public boolean onMenuItemClick(MenuItem item) {
                      alertLogout();
                      return true;
                  }
              });

            CookieSyncManager.createInstance(this);
	        subMenu1 = menu.addSubMenu(String.valueOf(""));

	        // getItem(0) to getItem(4) below rely on this add order: Normal, Hybrid, Satellite,
	        // Terrain, Traffic.
	        subMenu1.add("Normal");
	        subMenu1.add("Hybrid");
	        subMenu1.add("Satellite");
	        subMenu1.add("Terrain");
	        subMenu1.add("Traffic");

	        pMenuItem = subMenu1.getItem();
	        pMenuItem.setTitle("MENU");
	        pMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		    
		    MenuItem item = subMenu1.getItem(0);
		      item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		    @Override
		    public boolean onMenuItemClick(MenuItem item) {
		    	mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    	return true;
		    	}
		    });
		    
		    item = subMenu1.getItem(1);
		      item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			    @Override
			    public boolean onMenuItemClick(MenuItem item) {
			    	mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			    	return true;
			    	}
		    });

            item = subMenu1.getItem(2);
		      item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			    @Override
			    public boolean onMenuItemClick(MenuItem item) {
			    	mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			    	return true;
			    	}
		    });
		    
		    item = subMenu1.getItem(3);
		      item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			    @Override
			    public boolean onMenuItemClick(MenuItem item) {
			    	mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			    	return true;
			    	}
		    });
		  
		    item = subMenu1.getItem(4);
		      item.setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			    @Override
			    public boolean onMenuItemClick(MenuItem item) {
			    	// Traffic flips on each tap, and blnTraffic remembers the state set through
			    	// this menu.
			    	if (blnTraffic){
				    	mMap.setTrafficEnabled(false);
				    	blnTraffic = false;
				    }else{
				    	mMap.setTrafficEnabled(true);
				    	blnTraffic = true;
				    	}

			    	return true;
			    	}
		    });


	      return true;
	  }

		private void checkGpsEnabled() {
			LocationManager lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
            // The alert appears when either the GPS or the network provider is off, not only when
            // both are.
            if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                showSettingsAlert();
            }
}

    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle("GPS Settings");
        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {

                // Opens the system location settings; nothing here checks the providers again
                // afterwards.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

            }
        });
        // On pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }


    @Override
	public void onPause() {
		super.onPause();
		// onResume registers the GPS listener again.
		if (locationManager != null) {
		locationManager.removeUpdates(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// locationManager is set only in onMapReady after mMap, so mMap is non-null here. Updates
		// come at most every 400 ms and only after a move of at least 1 m.
		if (locationManager != null) {
		mMap.setMyLocationEnabled(true);		
		locationManager.requestLocationUpdates(provider, 400, 1,this);
		}
	}

	@Override
    public void activate(OnLocationChangedListener listener)
    {
        mListener = listener;
    }

    @Override
    public void deactivate()
    {
        mListener = null;
    }

    
    // Converts a Google Maps Location to a Google Maps LatLng
    public static LatLng locationToLatLng(Location location)
    {
    	// A null location gives null, so callers get no LatLng before the first fix.
    	if(location != null){
        	return new LatLng(location.getLatitude(), location.getLongitude());
    	}else{return null;}
    }
    
	@Override
	public void onLocationChanged(Location location) {
		// Null fixes and fixes with accuracy of 1000 m or worse are ignored, neither recorded nor
		// used to move the camera.
		if ((location != null) && (location.getAccuracy() < 1000)){
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
	    	// Recording example: the first fix 34.1,-118.2 makes the list "34.1,-118.2" and the
	    	// separator "^"; the next fix 34.15,-118.25 makes it "34.1,-118.2^34.15,-118.25".
	    	if (blnStarted) {
	    		Calendar cal = Calendar.getInstance();
	    		double seconds = cal.get(Calendar.SECOND);
	    		if (String.valueOf(latitude) != ""){
                        sCoordinatesList = sCoordinatesList + separator + String.valueOf(latitude) + "," + String.valueOf(longitude);
	    		}
	    		
	    		// With no earlier fix, the segment starts and ends at the same point, so only
	    		// later fixes draw visible lines.
	    		if(this.lastLocation  == null){          
					this.lastLocation = location;
				}
				LatLng src = locationToLatLng(lastLocation);
				LatLng des = locationToLatLng(location);
				mMap.addPolyline(new PolylineOptions().add(src, des).width(3).color(Color.RED));
	 
	 
				lastLocation = location;
	    		separator = "^";
	    	}
	    	// Every accepted fix moves the camera, whether or not a run is being recorded.
	    	gotoMyLocation( latitude,longitude);
		}
		
	}

    /**
     * Sums the distance between each pair of consecutive stored points and returns feet. Also
     * reverse geocodes the first and last points and waits for each lookup, so sFirstAddress and
     * sLastAddress hold this run's addresses when this method returns. An empty list returns 0
     * and starts no lookups. A single point gives 0 distance, and both lookups use that point.
     */
    public double measureDistance(){
        LatLng firstLatLng;
        LatLng lastLatLng;

        dist = 0;
        meterConversion = 0;
        ftConversion = 0;
        acreConversion = 0;

        // The reset above means an empty track returns 0 and the dialogs then show 0 for all three
        // units.
        if("".equals(sCoordinatesList)){
            return ftConversion;
        }else{
        // The split uses an escaped caret because split takes a regular expression; each part is
        // "lat,lng".
        String splitText[] = sCoordinatesList.toString().trim().split("\\^");

            String firstCoord[] = splitText[0].split(",");
            firstLatLng = new LatLng(Double.parseDouble(firstCoord[0]), Double.parseDouble(firstCoord[1]));
            try {
                // get() blocks the calling thread until doInBackground returns its text; if it is
                // interrupted or fails, sFirstAddress keeps its earlier value.
                sFirstAddress = new ReverseGeocodingFirstCoordinates(getBaseContext()).execute(firstLatLng).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

        String lastCoord[] = splitText[splitText.length-1].split(",");
            lastLatLng = new LatLng(Double.parseDouble(lastCoord[0]), Double.parseDouble(lastCoord[1]));
            try {
                sLastAddress = new ReverseGeocodingLastCoordinates(getBaseContext()).execute(lastLatLng).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

        double lat1, lon1, lat2, lon2;
        // Points are summed in consecutive pairs, so n points give n-1 segments.
        for(int i=0;i<splitText.length-1;i++){

		    String splitCoord[] = splitText[i].split(",");
            String sLatitude = splitCoord[0];
            if (sLatitude != ""){

		    lat1 = Double.parseDouble(splitCoord[0]);
		    lon1 = Double.parseDouble(splitCoord[1]);

		    String splitCoord2[] = splitText[i+1].split(",");

            lat2 = Double.parseDouble(splitCoord2[0]);
		    lon2 = Double.parseDouble(splitCoord2[1]);

		    // haversine distance in miles
		    double dLat = Math.toRadians(lat2 - lat1);
		    double dLon = Math.toRadians(lon2 - lon1);

	        // Haversine with an Earth radius of 3958.75 miles. Example: two points 0.001 degrees
	        // of latitude apart give c of about 1.745e-5 rad, so about 0.0691 miles.
	        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
	        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1- a));
	        dist = dist + 3958.75 * c;
		    }
        }

            // Meters and feet come from the unrounded miles and each value is rounded alone:
            // 0.069093 miles gives 111.195 m, 364.811 ft and 0.069 miles.
            meterConversion = dist * 1609.34;
            ftConversion = 5280 * dist;

            meterConversion = roundThreeDecimals(meterConversion);
            dist = roundThreeDecimals(dist);
            ftConversion = roundThreeDecimals(ftConversion);

        return ftConversion;
        }
    }

    /**
     * Returns the cached latitude, refreshed from location only when that field is non-null.
     */
    public double getLatitude(){
        if(location != null){
            latitude = location.getLatitude();
        }
        return latitude;
    }

    /**
     * Returns the cached longitude, refreshed from location only when that field is non-null.
     */
    public double getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
        }
        return longitude;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Create the LocationRequest object
        locationRequest = LocationRequest.create();
        // Fused fixes come every 20 s, or as often as every 1 s when other apps ask for them, and
        // they reach onLocationChanged. Each connect, including every Start, registers again.
        locationRequest.setInterval(20000);
        // Set the fastest update interval to 1 second
        locationRequest.setFastestInterval(1000);
        // Use high accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Register the listener with Location Services
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    locationClient,
                    locationRequest,
                    this);
        } catch (SecurityException se) {
            // Location is not granted yet: disconnecting lets Start connect and register again.
            locationClient.disconnect();
        }
    }

    /**
     * Suspension is ignored; fused fixes stop until the next Start connects again.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Failure is ignored; without a connection, only the platform listener from onResume can feed
     * onLocationChanged.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Animates to street-level zoom 18, but only while a LocationSource callback is set.
     */
    private void gotoMyLocation(final double lat, final double lng) {
        if(mListener!=null){

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),
                    18));

        }
    }
   

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map is stored first because onResume, onLocationChanged and the menu handlers all
		// dereference mMap.
		mMap = googleMap;
        mMap.getUiSettings();

        mMap.setOnCameraChangeListener(hwmSweeperMapActivity.this);

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Without permission a request is made and this method ends; the location manager,
        // provider and first camera move stay unset until the grant calls it again.
        if (checkLocationPermissions()) {
            try {
                mMap.setMyLocationEnabled(true);

                locationManager = (LocationManager)
                        this.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // The provider is always GPS; the Criteria object does not take part in the
                // choice.
                provider = LocationManager.GPS_PROVIDER;

                // Getting Current Location
                myLocation = locationManager.getLastKnownLocation(provider);
                if (myLocation != null) {

                    double latitude = myLocation.getLatitude();
                    double longitude = myLocation.getLongitude();
                    LatLng location = new LatLng(latitude, longitude);
                    // Zoom 20 for the initial view; passing the fix to onLocationChanged may then
                    // animate to zoom 18 and, during a run, records it.
                    mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(location, 20));

                    onLocationChanged(myLocation);

                }

            }catch (SecurityException se){}
        }
    }

    /**
     * Background address lookup for the track's first point. onPreExecute shows a blocking
     * progress dialog on the activity, doInBackground asks the Geocoder for one result, and
     * onPostExecute stores the text in sFirstAddress.
     */
    private class ReverseGeocodingFirstCoordinates  extends AsyncTask<LatLng,Void,String> {

         Context mContext;
        ProgressDialog progressDialog;

        public ReverseGeocodingFirstCoordinates (Context context){
            super();
            mContext = context;
        }

        // Finding address using reverse geocoding
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmSweeperMapActivity.this, "", "Retrieving First Address", true);
        }

        protected String doInBackground(LatLng... params) {
            setProgressBarVisibility(true);

            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText="";

            try {
                // An IOException from the geocoder leaves addresses null, so the method returns ""
                // and leaves the current* address parts unchanged.
                addresses = geocoder.getFromLocation(latitude, longitude,1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(addresses != null && addresses.size() > 0 ){
                Address address = addresses.get(0);
                // With no address lines, the first part stays "", so the result starts with ", ".
                if(address.getMaxAddressLineIndex() >= 0){

                    addressText = address.getAddressLine(0);
                }

                addressText = String.format("%s, %s, %s",
                        addressText,
                        address.getLocality(),
                        address.getCountryName());


                // These shared current* fields are overwritten by whichever lookup finishes last,
                // first or last point.
                currentcity  = address.getLocality();
                currentcounty  = address.getSubAdminArea();
                currentstreetnumber = address.getSubThoroughfare();
                currentneighborhood = address.getSubLocality();
                currentpremise  = address.getAddressLine(0);
                currentstate = address.getAdminArea();
                currentpostalcode = address.getPostalCode();
                currentcountrycode = address.getCountryCode();
            }
            tapFlag = 1;
            currentlat = latitude ;
            currentlng = longitude;


            currentaddress = addressText;
            setProgressBarVisibility(false);

            return addressText;
        }

        protected void onPostExecute(String addressText) {
            super.onPostExecute(addressText);
            progressDialog.dismiss();
            sFirstAddress = addressText;
        }
    }

    /**
     * Same lookup as the first-point task for the track's last point; it differs only in the
     * dialog text and in storing the result in sLastAddress.
     */
    private class ReverseGeocodingLastCoordinates  extends AsyncTask<LatLng,Void,String> {

         Context mContext;
        ProgressDialog progressDialog;

        public ReverseGeocodingLastCoordinates (Context context){
            super();
            mContext = context;
        }

        // Finding address using reverse geocoding
         @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmSweeperMapActivity.this, "", "Retrieving Last Address", true);
        }

        protected String doInBackground(LatLng... params) {
            setProgressBarVisibility(true);

            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText="";

            try {
                addresses = geocoder.getFromLocation(latitude, longitude,1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(addresses != null && addresses.size() > 0 ){
                Address address = addresses.get(0);
                if(address.getMaxAddressLineIndex() >= 0){

                    addressText = address.getAddressLine(0);
                }

                addressText = String.format("%s, %s, %s",
                        addressText,
                        address.getLocality(),
                        address.getCountryName());


                currentcity  = address.getLocality();
                currentcounty  = address.getSubAdminArea();
                currentstreetnumber = address.getSubThoroughfare();
                currentneighborhood = address.getSubLocality();
                currentpremise  = address.getAddressLine(0);
                currentstate = address.getAdminArea();
                currentpostalcode = address.getPostalCode();
                currentcountrycode = address.getCountryCode();
            }
            tapFlag = 1;
            currentlat = latitude ;
            currentlng = longitude;


            currentaddress = addressText;
            setProgressBarVisibility(false);

            return addressText;
        }

        protected void onPostExecute(String addressText) {
            super.onPostExecute(addressText);
            progressDialog.dismiss();
            sLastAddress = addressText;
        }
    }


    /**
     * Posts a finished run to the member's GPSTracker service. It reads the URL, member key, user
     * code and crew id from preferences, and it reads the coordinates, last address and asset id
     * from activity fields at run time, so they must still hold the run being saved.
     */
    private class SendTaskQuickNotification  extends AsyncTask<String,Void,String> {

        Context mContext;
        ProgressDialog progressDialog;

        public SendTaskQuickNotification (Context context){
            super();
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(hwmSweeperMapActivity.this, "", "Sending Data", true);
        }

        protected String doInBackground(String... params) {

            String distance = params[0];
            String sFirstAddress = params[3];

            CookieSyncManager.createInstance(mContext);

            String FILENAME = "membership_data";
            SharedPreferences membership_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            String member_url_web_services = membership_data.getString("member_url_web_services", null);

            FILENAME = "login_data";
            SharedPreferences login_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            String memberKey = login_data.getString("memberKey" , null);
            String crew_id = login_data.getString("crew_id" , null);
            String memberID = login_data.getString("memberID" , null);
            String usercode = login_data.getString("userCode" , null);
            String employeeID = login_data.getString("employeeID" , null);
            String displayName = login_data.getString("userName" , null);
            // Form fields reuse the service's generic names: rec_source_ref carries the last
            // address, ConditionCode carries the "^"-joined coordinates, and rec_source_ref_no
            // carries the distance in feet.
            Boolean loginValid = login_data.getBoolean("loginValid" , true);

            ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();

            postValues.add(new BasicNameValuePair("member_key", memberKey));
            postValues.add(new BasicNameValuePair("user_code",usercode));

            postValues.add(new BasicNameValuePair("Address", sFirstAddress));
            postValues.add(new BasicNameValuePair("rec_source_ref",sLastAddress));
            postValues.add(new BasicNameValuePair("Locality", ""));
            postValues.add(new BasicNameValuePair("PostalCode", ""));
            postValues.add(new BasicNameValuePair("StateName", ""));
            postValues.add(new BasicNameValuePair("CountryCode", ""));
            postValues.add(new BasicNameValuePair("Latitude", ""));
            postValues.add(new BasicNameValuePair("Longitude", ""));
            postValues.add(new BasicNameValuePair("Northernly","" ));
            postValues.add(new BasicNameValuePair("Easterly",""));
            postValues.add(new BasicNameValuePair("TaskID", "0"));
            postValues.add(new BasicNameValuePair("SvcType","STREETS"));
            postValues.add(new BasicNameValuePair("ConditionCode", sCoordinatesList));  // GPS coordinate string
            postValues.add(new BasicNameValuePair("rec_source", "SWEEPER"));
            postValues.add(new BasicNameValuePair("rec_source_ref_no", distance));
            postValues.add(new BasicNameValuePair("crew_id", crew_id));
            postValues.add(new BasicNameValuePair("status_code", "ON"));
            if(global_asset_id != null && !"".equals(global_asset_id)){
                postValues.add(new BasicNameValuePair("asset_id", global_asset_id));
            }
            // make the POST request
            RestClient.getInstance().sendJson(postValues, member_url_web_services + "hwServices/CISService.svc/GPSTracker");

            //getting cookie to get the result of the output
            return CookieManager.getInstance().getCookie("RESULTS");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Toast.makeText(mContext,result, Toast.LENGTH_LONG).show();

            String FILENAME = "login_data";
            SharedPreferences login_data = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
            String memberCode = login_data.getString("memberCode" , null);

            // For "TP" users the route is fetched again after each post, so the street list
            // reflects the new data.
            if ("TP".equals(memberCode)) {
                getParentRoute();
            }
        }

    }



    public boolean isLocationChanged(double v1,double v2,double v3,double v4){
        // True when either pair differs, for example (1, 1, 2, 3) gives true because 2 differs
        // from 3.
        if((v1!=v2)||(v3!=v4)){
            return true;
        }else{
            return false;
        }
    }

    // utility function
    public double roundThreeDecimals(double d) {
        // US symbols force "." as the decimal point so Double.valueOf can parse the text in any
        // device locale. "#.###" has no grouping, so 111.19508 becomes "111.195" and 0.0690934
        // becomes "0.069".
        return Double.valueOf(new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US)).format(d));
    }



   /**
    * Asset version of the summary dialog without the email option. The parameter id is only shown
    * here; SAVE posts whatever global_asset_id STOPGPS stored.
    */
   public void alertDialogShowMsgAsset(final String totaldistn, final String global_asset_id){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String datetimenow = df.format(new Date());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(hwmSweeperMapActivity.this);
        // Setting Dialog Title
        alertDialog.setTitle("Confirmation");

        // Replacing the field, not a local copy, means SAVE also posts "Address Not Available".
        if( "null".equals(sFirstAddress) || sFirstAddress == null){
            sFirstAddress = "Address Not Available";
        }
        if( "null".equals(sLastAddress) || sLastAddress == null){
            sLastAddress = "Address Not Available";
        }
        // Setting Dialog Message
        alertDialog.setMessage(" Start Address: "+  sFirstAddress+ "\r\n Start Time: "+  sStartDate + "\r\n End Address: "+  sLastAddress +"\r\n End Time: "+ datetimenow + "\r\n Distance Traveled: "+ totaldistn+ " Feet\r\n Distance Traveled: "+ Double.toString(meterConversion) + " Meters\r\n Distance Traveled: "+ Double.toString(dist)+ " Miles");
        // On pressing Save button
        if (blnAllowSave){
            alertDialog.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mMap.clear();
                    SendTaskQuickNotification sendTaskQuickNotification = new SendTaskQuickNotification(getBaseContext());
                    sendTaskQuickNotification.execute(totaldistn,sStartDate,sEndDate,sFirstAddress,sLastAddress);
                    //Close dialog
                    dialog.cancel();
                }
            });
        }


        // On pressing Cancel button
        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mMap.clear();
                //Close dialog
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Posts at once without a dialog and without checking blnAllowSave, after the same address
     * substitution as the asset dialog.
     */
    public void street_sweeper_submit(String distanceFeet){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String datetimenow = df.format(new Date());

        if( "null".equals(sFirstAddress) || sFirstAddress == null){
            sFirstAddress = "Address Not Available";
        }
        if( "null".equals(sLastAddress) || sLastAddress == null){
            sLastAddress = "Address Not Available";
        }
        SendTaskQuickNotification sendTaskQuickNotification = new SendTaskQuickNotification(getBaseContext());
        sendTaskQuickNotification.execute(distanceFeet,sStartDate,sEndDate,sFirstAddress,sLastAddress);

    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Returns true only when fine location is already granted; otherwise it starts the system
     * request and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkLocationPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();
            return false;
        }
    }

    private void requestPermissions() {
        // The request code ties the system's reply to the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
                this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                REQUEST_FINE_LOCATION
        );
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A denial asks again only while the system would still show the request, so a refusal
        // with never-ask-again ends it.
        if (requestCode == REQUEST_FINE_LOCATION) {
            // An empty result array, which the system gives when the request is cancelled, counts
            // as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted: onMapReady runs again and sets up the location manager,
                // provider and my-location layer.
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // User refused to grant permission, ask again.
                checkLocationPermissions();

            }
        }
    }

}
