/*
 * Records a vehicle's GPS track on a map and reports the distance travelled. START or STARTGPS
 * clears the shared track string and raises blnStarted; each accepted location from the fused
 * client then reaches onLocationChanged, which appends it to sCoordinatesList and draws a red
 * segment from the previous one. STOP or STOPGPS disconnects the client, lets measureDistance sum
 * haversine distances and reverse-geocode the end points into sFirstAddress and sLastAddress, then
 * uploads through SendTaskQuickNotification, which reloads the crew's street list. measureDistance
 * must run before an upload so the addresses and distances belong to the same run.
 */
package com.caltelor.streetsweeper.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.RestClient;
import com.caltelor.streetsweeper.gold.task.GetMemberData;
import com.caltelor.streetsweeper.gold.utils.RowItemGeneral;
import com.caltelor.streetsweeper.hwmSweeperMapActivity;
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
 * Serves both as the map, whose own view is placed into the inflated layout, and as the listener
 * for the map, the platform location manager and the fused location client. A single
 * onLocationChanged method satisfies both LocationListener interfaces. Of the many callbacks,
 * onLocationChanged, onMapReady and onConnected are the ones that act here.
 */
public class hwStreetSweeperFragment extends SupportMapFragment implements GoogleMap.OnCameraChangeListener,
        LocationListener, LocationSource, GoogleMap.OnMyLocationChangeListener,
        com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {

    static Activity activity;

    public int tapFlag;
    public int intOnLoad = 0;
    public String tempTasks;
    public String serviceType;
    private GoogleMap mMap;
    private GoogleApiClient locationClient;
    TextView titleUi, snippetUi;
    TextView snippetAddress;
    TextView snippetTask;
    TextView snippetCode;
    TextView snippetCrew;
    String current_partent_code = "";
    /**
     * Miles travelled in the last measured run, rounded to three decimals; 0 when the track was
     * empty.
     */
    double dist;
    private LocationManager locationManager;
    private String provider;
    private LocationSource.OnLocationChangedListener mListener;
    private FragmentManager fragmentManager;

    public String sCurrentCity = "";

    String FILENAME_SAN_PU = "XML_SAN_PU";
    String[] SavedFiles;
    File get_FILENAME_SAN_PU;

    public interface MyInterface {
        void onTrigger();
    }

    MyInterface mCallback;

    static String[] imageIDs = null;

    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(2000L) // 2 seconds
            .setFastestInterval(16)// 16 ms
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;

    Location myLocation;    // initialize location variable
    Location location;

    private static final int REQUEST_FINE_LOCATION = 11;
    private LocationRequest locationRequest;

    /**
     * Last location drawn while a run is active; the next red segment starts from it.
     */
    private Location lastLocation;

    private LinearLayout LL;
    private LinearLayout llAssetInfo;
    public static String defaultModule, memberKey, usercode;
    private static String route_detail_id;

    public static String member_url_web_services;
    private LinearLayout.LayoutParams LOparamsTask;
    double latitude;    // latitude
    double longitude;    // longitude

    String townsList = "";
    Context mContext;

    LinearLayout transparentbar;
    private LinearLayout transparent_panel;
    hwmSweeperMapActivity item = null;
    private List<RowItemGeneral> rowItems;

    private TextView txtFacilityName;
    private TextView txtContainerNo;
    private TextView txtContainerSize;
    private TextView txtContainerNotes;

    Marker lastOpenned = null;

    private ImageView iconClose;
    private Button btn_start;
    private Button btn_stop;
    private Button btnUpload;
    private Button btnSkipStop;
    private  Button btnStopCompleted;
    private EditText edLoadWeight;
    private EditText editComments;

    private LinearLayout assets_container;
    boolean blnStarted;

    private  StartStopTimeRecycleViewAdapter adapter;
    RecyclerView listView;
    Boolean blnTraffic = false;

    /**
     * Meters and feet for the last measured run, filled by measureDistance and shown beside dist
     * in the confirmation dialogs.
     */
    double meterConversion;
    double ftConversion;
    double acreConversion;

    // Calendar class gets your local date and time
    Calendar c = Calendar.getInstance();
    // SimpleDateFormat class lets you format the date and time
    SimpleDateFormat df = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");

    /**
     * Start of the current run, formatted with df as month, day, year and 24-hour time; sent with
     * each upload.
     */
    private String sStartDate;
    private String sEndDate;
    String action;

    /**
     * Asset id handed to STOPGPS; when it is non-empty, the upload adds it as an asset_id field.
     */
    private String global_asset_id;

    String service_type;
    Boolean loginValid = false;
    Boolean blnAllowSave = false;
    private static Boolean blnGoBack;
    public static final String DATE_FORMAT_NOW = "yyyy/MM/dd";
    DecimalFormat format = new DecimalFormat("#.###");
    private String asset_code1;
    private String wo_id;
    private  String so_id;
    private String wo_type = "";
    private  String module_code1 = "";
    /**
     * Track of the current run as "lat,lng" pairs joined by "^", for example "1.5,2.5^1.6,2.5". It
     * is null before the first run and empty right after a start.
     */
    private String sCoordinatesList;
    Parcelable state;
    private String lfopComment;
    /**
     * Text placed before the next point: empty for the first point of a run and "^" after it.
     */
    private  String separator;
    private String service_type_code = "";
    private String rec_source_ref = "";
    View v = null;
    private boolean doubleBackToExitPressedOnce = false;
    private String conditions_list="";
    private String qand = "";
    private String trip_id = "";
    private  String crew_id = "";
    private String route_id;
    private  String sACTION;
    String sTaskID;
    String sTaskFromSpinner;
    String sProjectDesc;
    ArrayList<String> stringArrayList;
    String sProjecCode;
    String sAssetClassID;

    private String sFirstAddress;
    private String sLastAddress;
    Double currentlat;
    Double currentlng;
    String currentaddress;
    String currentstreetnumber;
    String currentcity;
    String currentcounty;
    String currentneighborhood;
    String currentpremise;
    String currentstate;
    String currentpostalcode;
    String currentcountrycode;
    LatLng latLng;
    LatLng currentmarkerposition;
    Bitmap mapBitmapDisplay;
    static private ProgressBar mProgress;
    static private ProgressBar mProgressAttachment;

    ActionBar actionBar;
    Marker mMarker;
    GetMemberData.FragmentCallback mTab1Callback;
    SupportMapFragment mapFragment;
    String markerID;
    MarkerOptions markerOptions;
    String memberCity;
    String memberState;
    String sComments;
    String sDashboardMode;
    SubMenu subMenu1;
    Marker tappedmarker;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or a process restart.
     */
    public hwStreetSweeperFragment() {
    }

    /**
     * No arguments are set here, so crew_id stays "" and the street list is requested with an
     * empty crew id.
     */
    public static hwStreetSweeperFragment newInstance() {
        return new hwStreetSweeperFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reached both by the fused client's updates and by the last known location from onMapReady.
     * Locations also arrive while no run is active; in that case they are not recorded.
     */
    @Override
    public void onLocationChanged(Location location) {
        // getAccuracy is a radius in meters, so a reading reported as 1200 m, or exactly 1000 m,
        // is dropped, as is a missing one. Nothing is recorded or drawn for it.
        if (location == null || location.getAccuracy() >=1000) {
            return;
        }
        Double lat = location.getLatitude();
        Double lng = location.getLongitude();
        // Points are kept only between START and STOP.
        if (blnStarted) {
            final Calendar c = Calendar.getInstance();
            int seconds = c.get(Calendar.SECOND);
                if (String.valueOf(lat) != "") {
                    // separator is empty before the first point of a run and "^" afterwards, so the
                    // list never starts with a separator.
                    sCoordinatesList = sCoordinatesList + separator + String.valueOf(lat) + "," + String.valueOf(lng);
                }
            // DRAW LINE HERE
            if (lastLocation == null) {
                // When no earlier location has been drawn, the first segment starts and ends at
                // this one.
                lastLocation = location;
            }
            LatLng fromLatLng = locationToLatLng(lastLocation);
            LatLng toLatLng = locationToLatLng(location);

            // Segments stay on the map and build up the route line. The buttons of the
            // confirmation dialogs call mMap.clear() to remove them.
            mMap.addPolyline(new PolylineOptions()
                    .add(fromLatLng, toLatLng)
                    .width(3)
                    .color(android.graphics.Color.RED));

            // Advancing the previous location after drawing makes the next segment continue from
            // here, so the line stays connected.
            lastLocation = location;
            gotoMyLocation(lat, lng);
            // From here on, each further point gets a "^" prefix.
            separator = "^";
        } else {
            gotoMyLocation(lat, lng);
        }
    }

    /**
     * Converts a location to map coordinates; a null location gives null.
     */
    public static LatLng locationToLatLng(Location location){
        if (null != location) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    /**
     * Builds the layout around the map's own view, wires the START and STOP buttons and loads the
     * crew's street list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(com.caltelor.streetsweeper.R.layout.fragment_sweeper_activity, container, false);
        FrameLayout frameLayout = (FrameLayout) v.findViewById(com.caltelor.streetsweeper.R.id.container);
        // Index 0 puts the map beneath the layout's other children, so the buttons and the list
        // draw over it. The fragment found under the container id must be this class, or the cast
        // fails. getMapAsync later calls onMapReady.
        frameLayout.addView(view, 0);
        ((hwStreetSweeperFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(com.caltelor.streetsweeper.R.id.container))
                .getMapAsync(this);

        // Without arguments, crew_id keeps its initial "".
        Bundle args = getArguments();
        if (args != null) {
            crew_id = args.getString("crew_id");
        }

        // Locations are not recorded until START sets this flag.
        blnStarted = false;

        // A valid login adds the SAVE button to both confirmation dialogs; without it, that button
        // is left out. street_sweeper_submit does not check this flag.
        SharedPreferences prefsUser = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
        Boolean loginValid = Boolean.valueOf(prefsUser.getBoolean("loginValid", false));
        if (loginValid) {
            blnAllowSave = true;
        } else {
            blnAllowSave = false;
        }
        String memberID = prefsUser.getString("memberCode", "");

        final int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        // When Play services is unavailable, locationClient stays null. START and STOP then skip
        // connect and disconnect, no fused updates arrive, and only the last known location from
        // onMapReady reaches onLocationChanged.
        if (status == ConnectionResult.SUCCESS) {
            // Create a new location client, using the enclosing class to
            // handle callbacks.
            locationClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // Connecting now lets onConnected request updates before any run starts; those
            // locations pass through onLocationChanged without being recorded.
            if (!locationClient.isConnected() || !locationClient.isConnecting()) {
                locationClient.connect();
            }
        } else {
            Toast.makeText(getActivity(), "Unable to Connect to Google Play Services. Play download the most recent version of Google Play Services from the Play Store.", Toast.LENGTH_LONG).show();
        }

        assets_container = (LinearLayout) v.findViewById(R.id.assets_container);
        transparent_panel = (LinearLayout) v.findViewById(com.caltelor.streetsweeper.R.id.transparent_panel);
        btn_start = (Button) v.findViewById(com.caltelor.streetsweeper.R.id.btn_START);
        btn_stop = (Button) v.findViewById(com.caltelor.streetsweeper.R.id.btn_STOP);
        // The screen opens in the stopped state, with START shown and STOP hidden.
        btn_stop.setVisibility(View.GONE);
        assets_container.setVisibility(View.VISIBLE);
        btn_start.setVisibility(View.VISIBLE);
        listView = (RecyclerView) v.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setClickable(false);
        transparent_panel.setVisibility(View.GONE);
        // Fills the street list for crew_id; the request finishes later in GetMemberData's
        // callback.
        getParentRoute();

        // Start Start Stop
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // START marks the run active and stamps its start time. It reconnects the fused
                // client, which does nothing while that client is still connected or connecting,
                // and then clears the track.
                blnStarted = true;
                sStartDate = "";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                sStartDate = df.format(new Date());
                if (locationClient != null) {
                    locationClient.connect();
                }
                // An empty list with an empty separator means the first point of the run begins
                // the string without a leading "^".
                sCoordinatesList = "";
                separator = "";
                // Swapping the buttons keeps exactly one of START and STOP visible.
                btn_start.setVisibility(View.GONE);
                btn_stop.setVisibility(View.VISIBLE);
            }
        });

        // Stop GPS Start and Stop
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the flag drops, later locations are ignored. Disconnecting ends fused
                // updates until the next START connects again, and onConnected then requests them
                // anew.
                blnStarted = false;
                if (locationClient != null) {
                    locationClient.disconnect();
                }
                btn_stop.setVisibility(View.GONE);
                btn_start.setVisibility(View.VISIBLE);

                // measureDistance must come before the upload, because it fills sFirstAddress,
                // sLastAddress and the converted distances that the submit path reads. The feet
                // value is sent as text such as "364.812".
                double totaldist = measureDistance();
                String memberCode = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberCode", "");
                street_sweeper_submit(Double.toString(totaldist));
            }
        });
        // End Start and Stop
        return v;
    }

    private void checkGpsEnabled(){
        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        // -  Get GPS provider status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
            // - Get network provider status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Turns the current track into a distance and, as a side effect, resolves the first and last
     * points to addresses. It returns feet and leaves miles in dist and meters in meterConversion.
     * With a null or empty track all three are 0, and sFirstAddress and sLastAddress keep their
     * earlier values.
     */
    public double measureDistance() {
        double totaldist = 0;
        dist = 0;
        meterConversion = 0;
        ftConversion = 0;
        acreConversion = 0;
        // "".equals(null) is false, so a null track falls through to the null check and is
        // skipped, just as "" is.
        if ("".equals(sCoordinatesList) == false && sCoordinatesList != null)
        {
            // 3958.75 is a mean Earth radius in miles; 5280 feet and 1609.34 meters per mile
            // convert the result.
            final double EarthRadiusinMiles = 3958.75;
            final double MiletoFeet = 5280;
            final double MiletoMeters = 1609.34;
            double latitudeStart, latitudeEnd;
            double latdifference, longdifference;
            double longitudeStart, longitudeEnd;
            double c, a;

            String coordinates = sCoordinatesList;

            // split takes a regular expression, in which a bare ^ anchors at the start, so it is
            // escaped to split on the literal separator. A track of n points gives n strings.
            String[] polylineCoordinatesStringCollection = coordinates.toString().trim().split("\\^");

            // The first point is parsed here only to reverse-geocode the start address.
            String[] stringcurrentCoord = polylineCoordinatesStringCollection[0].split(",");
            LatLng currentmarkerposition = new LatLng(Double.parseDouble(stringcurrentCoord[0]), Double.parseDouble(stringcurrentCoord[1]));

            // Both reverse lookups run in the background and are waited for, so sFirstAddress and
            // sLastAddress hold this run's addresses before the upload starts. With a single
            // point, both look up the same position, the loop below does not run, and the
            // distance is 0.
            try {
                sFirstAddress = new ReverseGeocodingFirstCoordinates(getActivity()).execute(currentmarkerposition).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

            // The last string marks the end of the run; with one point it equals the first.
            String[] stringLastCoord = polylineCoordinatesStringCollection[polylineCoordinatesStringCollection.length - 1].split(",");
            LatLng lastmarkerposition = new LatLng(Double.parseDouble(stringLastCoord[0]), Double.parseDouble(stringLastCoord[1]));
            try {
                sLastAddress = new ReverseGeocodingLastCoordinates(getActivity()).execute(lastmarkerposition).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // Sum of the central angles between consecutive points (haversine)
            for (int i = 0; i < polylineCoordinatesStringCollection.length - 1; i++) {
                String[] stringcurrentCoord1 = polylineCoordinatesStringCollection[i].split(",");
                if (stringcurrentCoord1[0] != "") {
                    latitudeStart = Double.parseDouble(stringcurrentCoord1[0]);
                    longitudeStart = Double.parseDouble(stringcurrentCoord1[1]);
                    String[] stringcurrentCoord2 = polylineCoordinatesStringCollection[i + 1].split(",");
                    latitudeEnd = Double.parseDouble(stringcurrentCoord2[0]);
                    longitudeEnd = Double.parseDouble(stringcurrentCoord2[1]);
                    latdifference = Math.toRadians(latitudeEnd - latitudeStart);
                    longdifference = Math.toRadians(longitudeEnd - longitudeStart);
                    // a is the haversine of the central angle, and c turns it back into an angle.
                    // Example: two points 0.001 degrees of latitude apart on one meridian give c
                    // of about 0.0000174533 rad.
                    a = (Math.sin(latdifference / 2) * Math.sin(latdifference / 2)) +
                            Math.cos(Math.toRadians(latitudeStart)) * Math.cos(Math.toRadians(latitudeEnd)) *
                                    (Math.sin(longdifference / 2) * Math.sin(longdifference / 2));
                    c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                    totaldist += c;
                }
            }
            // Angle times radius gives the arc length; in the example, 0.0000174533 × 3958.75 ≈
            // 0.0690932 miles.
            dist = EarthRadiusinMiles * totaldist; //Miles
            meterConversion = MiletoMeters * dist; //Miles to Meters converstion
            ftConversion = MiletoFeet * dist; //Miles to Feet coversion

            // Rounding comes after both conversions, so feet and meters derive from the unrounded
            // miles. The example becomes 0.069 miles, 364.812 feet and 111.194 meters.
            meterConversion = roundThreeDecimals(meterConversion);
            dist = roundThreeDecimals(dist);
            ftConversion = roundThreeDecimals(ftConversion);

        }
        // Feet is the figure the stop paths upload; it is 0 for an empty track.
        return ftConversion;
    }

    /**
     * Starts a run the way the START button does, for code that holds this fragment; the buttons
     * are left unchanged.
     */
    public void STARTGPS(String asset_id){
        blnStarted = true;
        sStartDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        sStartDate = df.format(new Date());
        if (locationClient != null) {
            locationClient.connect();
        }
        sCoordinatesList = "";
        separator = "";
    }

    /**
     * Stops a run like the STOP button, but first stores asset_id so the upload carries it. The
     * buttons are left unchanged, and global_asset_id keeps this value until the next STOPGPS call
     * replaces it.
     */
    public void STOPGPS(String asset_id){
        blnStarted = false;
        global_asset_id = asset_id;
        if (locationClient != null) {
            locationClient.disconnect();
        }
        double totaldist = measureDistance();
        String memberCode = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("memberCode", "");
        street_sweeper_submit(Double.toString(totaldist));
    }

    /**
     * Reloads the street list for the crew id taken from this fragment's arguments.
     */
    public void getParentRoute(){
        getStreetNamesByCrew(crew_id);
    }

    /**
     * Called once the map requested through getMapAsync is ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings();
        mMap.setOnCameraChangeListener(this);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        LocationManager service = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);

        boolean enabledGPS = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean enabled = service
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Without fine location permission, this starts a permission request and skips both the
        // location layer and the first camera move, so the map keeps its default camera.
        if (checkLocationPermissions()) {
            try {
                mMap.setMyLocationEnabled(true);
                locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                provider = LocationManager.GPS_PROVIDER;
                // Only the GPS provider's cached location is read. It is null when that provider
                // has none, and the camera then stays where it is.
                myLocation = locationManager.getLastKnownLocation(provider);

                if (myLocation != null) {
                    double latitude = myLocation.getLatitude();
                    double longitude = myLocation.getLongitude();
                    LatLng latLng = new LatLng(latitude, longitude);
                    // Zoom 20 gives a close, street-level view centered on the location.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
                    // The location goes through the same accuracy filter as live updates, and it
                    // is not recorded unless a run is already active.
                    onLocationChanged(myLocation);
                }
            } catch (SecurityException e) {

            }

        }
    }

    private void gotoMyLocation(double lat, double lon) {
    }

    /**
     * Shows the run summary. msg is the feet figure, the other units come from meterConversion and
     * dist, and the end time is taken now. SAVE, present only with a valid login, uploads; SEND
     * EMAIL opens a mail chooser with the same text; CANCEL closes. Each button clears the drawn
     * route.
     */
    public void alertDialogShowMsg(String msg) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = df.format(new Date());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this.getActivity());

        // set title
        alertDialogBuilder.setTitle("Confirmation");
        // set dialog message
        alertDialogBuilder
                .setMessage(" Start Address: " + sFirstAddress + "\r\n Start Time: " + sStartDate + "\r\n End Address: " + sLastAddress + "\r\n End Time: " + currentDateandTime + "\r\n Distance Traveled: " + msg + " Feet" + "\r\n Distance Traveled: " + Double.toString(meterConversion) + " Meters" + "\r\n Distance Traveled: " + Double.toString(dist) + " Miles");
        if (blnAllowSave) {
            alertDialogBuilder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mMap.clear();
                    // The five values are passed in the order distance, start time, end time,
                    // start address, end address, which SendTaskQuickNotification reads by index.
                    new SendTaskQuickNotification(getActivity()).execute(msg, sStartDate, sEndDate, sFirstAddress, sLastAddress);
                    dialog.cancel();
                }
            });
        }
        alertDialogBuilder.setNeutralButton("SEND EMAIL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mMap.clear();
                Intent Email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to mail apps; the body repeats the
                // dialog's summary.
                Email.setType("message/rfc822");
                Email.putExtra(Intent.EXTRA_SUBJECT, "Caltelor Sweeper Distance:" + sStartDate);
                Email.putExtra(Intent.EXTRA_TEXT, "Start Address: " + sFirstAddress + "\r\nStart Time: " + sStartDate + "\r\nEnd Address: " + sLastAddress + "\r\nEnd Time: " + currentDateandTime + "\r\nDistance Traveled (Feet): " + msg + "\r\nDistance Traveled (Meters): " + Double.toString(meterConversion) + "\r\nDistance Traveled (Miles): " + Double.toString(dist));
                try {
                    startActivity(Intent.createChooser(Email, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        mMap.clear();
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * The pattern "#.###" keeps up to three decimals, with DecimalFormat's default half-even
     * rounding. For example 364.8125 becomes 364.812, and 2.5 stays 2.5. US symbols write the '.'
     * that valueOf reads.
     */
    public double roundThreeDecimals(double d) {
        DecimalFormat threeDForm = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(threeDForm.format(d));
    }

    /**
     * A shorter variant of alertDialogShowMsg without the email button. It first replaces missing
     * addresses with a placeholder so that the summary and any upload show readable text.
     */
    public void alertDialogShowMsgAsset(String msg, String asset_id) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = df.format(new Date());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this.getActivity());

        // set title
        alertDialogBuilder.setTitle("Confirmation");
        // Covers both a field that was never filled and the text "null".
        if ("null".equals(sFirstAddress) || sFirstAddress == null) {
            sFirstAddress = "Address Not Available";
        }
        if ("null".equals(sLastAddress) || sLastAddress == null) {
            sLastAddress = "Address Not Available";
        }
        // set dialog message
        alertDialogBuilder
                .setMessage(" Start Address: " + sFirstAddress + "\r\n Start Time: " + sStartDate + "\r\n End Address: " + sLastAddress + "\r\n End Time: " + currentDateandTime + "\r\n Distance Traveled: " + msg + " Feet" + "\r\n Distance Traveled: " + Double.toString(meterConversion) + " Meters" + "\r\n Distance Traveled: " + Double.toString(dist) + " Miles");
        if (blnAllowSave) {
            alertDialogBuilder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mMap.clear();
                    new SendTaskQuickNotification(getActivity()).execute(msg, sStartDate, sEndDate, sFirstAddress, sLastAddress);
                    dialog.cancel();
                }
            });
        }
        alertDialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mMap.clear();
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * Uploads the run at once, with no confirmation dialog and no login check; msg is the distance
     * in feet as text. Missing addresses are replaced first, as in alertDialogShowMsgAsset.
     */
    public void street_sweeper_submit(String msg) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = df.format(new Date());
        if ("null".equals(sFirstAddress) || sFirstAddress == null) {
            sFirstAddress = "Address Not Available";
        }
        if ("null".equals(sLastAddress) || sLastAddress == null) {
            sLastAddress = "Address Not Available";
        }
        new SendTaskQuickNotification(getActivity()).execute(msg, sStartDate, sEndDate, sFirstAddress, sLastAddress);
    }

    @Override
    public void onDestroy() {
        // Updates are removed only while connected, since removal goes through the client; a
        // connection still coming up is cancelled. The reference is dropped either way, so the
        // start and stop handlers then skip connect and disconnect.
        if (locationClient != null) {
            if (locationClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
            }
            locationClient.disconnect();
            locationClient = null;
        }
        // After destruction no request object is kept; onConnected builds a new one on each
        // connection.
        locationRequest = null;
        super.onDestroy();
    }

    /**
     * Static, so it can be shown from any context. Back presses and outside taps do not close the
     * dialog. OK with blnGoBack true opens RoutingMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
     * closes the activities above an existing instance of it in the task.
     */
    public static void alertConfirmed(String title, String msg, final Context context, final Boolean blnGoBack) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (blnGoBack){
                            Intent intent = new Intent(context, RoutingMainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * This dialog cannot be cancelled either; Go Back only closes it, since a dialog button
     * dismisses the dialog after its listener runs.
     */
    public void alertDenied(String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this.getActivity());

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder.setMessage(msg).setCancelable(false)
                .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Stores the callback in mCallback; a later call replaces it.
     */
    public void setListener(MyInterface callback) {
        mCallback = callback;
    }

    /**
     * Function to get latitude
     */

    public double getLatitude() {
        // When location is null, the value read last is returned, which is 0.0 before any read.
        if (location != null) {
            latitude = location.getLatitude();
        }
        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */

    public double getLongitude() {
        // Follows the same rule as getLatitude: 0.0 until a location has been read.
        if (location != null) {
            longitude = location.getLongitude();
        }
        // return longitude
        return longitude;
    }

    /**
     * Requests the crew's streets in the background through GetMemberData. When the raw JSON array
     * arrives, the callback rebuilds rowItems and installs a new adapter.
     */
    private void getStreetNamesByCrew(String crew_id) {

        GetMemberData streetListTask = new GetMemberData(getActivity(), "street_sweeper_routes_child_list", crew_id, new GetMemberData.FragmentCallback() {
            @Override
            public void onTaskDone(String resultRaw) {
                if (!isAdded()) {
                    return; // the screen was closed before the list came back
                }
                try {

                    SharedPreferences prefs = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    // The reply is a bare JSON array, so it is wrapped as the value of a key and
                    // parsed with JSONObject; org.json accepts the single-quoted key. A reply that
                    // is not an array throws JSONException, which is printed, and the list stays
                    // as it was.
                    String result = "{'GetChildAssets':" + resultRaw + "}";
                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray GetRouteTaskListResult = jsonObj.getJSONArray("GetChildAssets");
                    rowItems = new ArrayList<RowItemGeneral>();

                    for (int x = 0; x < GetRouteTaskListResult.length(); x++) {
                        // Each element needs job_code, return_code, return_description and
                        // return_description2. Otherwise getString throws, and the catch leaves
                        // the displayed list unchanged.
                        String route_detail_id = GetRouteTaskListResult.getJSONObject(x).getString("job_code").toString();
                        String join_detail_id = GetRouteTaskListResult.getJSONObject(x).getString("return_code").toString();
                        String address = GetRouteTaskListResult.getJSONObject(x).getString("return_description").toString();
                        String rawEquipmentJson = GetRouteTaskListResult.getJSONObject(x).getString("return_description2").toString();
                        // return_code feeds both the join id and the condition code.
                        String condition_code = GetRouteTaskListResult.getJSONObject(x).getString("return_code").toString();

                        // x records the row's position in the reply; the other values go to
                        // RowItemGeneral's constructor by position.
                        RowItemGeneral item = new RowItemGeneral(join_detail_id, "ASSET", rawEquipmentJson, x, address, "", "", "", "", condition_code, "", "", "", "A", "", "", "", route_detail_id, "", "");
                        rowItems.add(item);
                    }

                    // Each reload replaces the old adapter with a fresh one, which is handed this
                    // fragment.
                    adapter = new StartStopTimeRecycleViewAdapter(getActivity(), rowItems, hwStreetSweeperFragment.this);
                    listView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        streetListTask.execute();
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // Holds the listener from activate until deactivate sets it back to null.
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts a request and
     * returns false, so callers skip their location work this time.
     */
    private boolean checkLocationPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions();
        return false;
    }

    private void requestPermissions() {
        // Request code 11 is the one onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ask again while the location permission is not granted
        if (requestCode == REQUEST_FINE_LOCATION && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            checkLocationPermissions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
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

    @Override
    public void onMyLocationChange(Location location) {
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Runs on each connection, so every START after a STOP issues a new request. Updates then
     * arrive about every 20 seconds, and no more often than once a second when other requests are
     * faster.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        locationRequest = LocationRequest.create();

        // Set the update interval to 20 seconds
        locationRequest.setInterval(20 * 1000);

        // Set the fastest update interval to 1 seconds
        locationRequest.setFastestInterval(1 * 1000);

        // Use high accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
        } catch (SecurityException e) {
            // Location is not granted yet: disconnecting lets the next START connect and request again.
            locationClient.disconnect();
        }
    }

    /**
     * Resolves one point to a one-line address on a background thread while a progress dialog
     * shows. It returns "" when the geocoder finds nothing or fails with IOException, and it also
     * fills the current* fields.
     */
    private class ReverseGeocodingFirstCoordinates extends AsyncTask<LatLng, Void, String> {

        Context mContext;
        public ReverseGeocodingFirstCoordinates(Context context) {
            super();
            mContext = context;
        }
        ProgressDialog progressDialog;

        // do Location address in background
        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText = "";

            try {
                // At most one result is requested.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // Joins the first address line, the locality and the country name with ", ". A
                // missing locality or country prints as "null".
                addressText = String.format(
                        "%s, %s, %s",
                        // If there's a street address, add it
                        address.getMaxAddressLineIndex() >= 0 ? address
                                .getAddressLine(0) : "",
                        // Locality is usually a city
                        address.getLocality(),
                        // The country of the address
                        address.getCountryName());
                // Towns
                address.getLocality();
                currentcity = address.getLocality();
                currentcounty = address.getSubAdminArea();
                currentstreetnumber = address.getSubThoroughfare();
                currentneighborhood = address.getSubLocality();
                currentpremise = address.getAddressLine(0);
                currentstate = address.getAdminArea();
                currentpostalcode = address.getPostalCode();
                currentcountrycode = address.getCountryCode();
            }
            // These fields are shared with ReverseGeocodingLastCoordinates. Because
            // measureDistance waits for the first lookup before starting the last, they end up
            // describing the last point.
            tapFlag = 1;
            currentlat = latitude;
            currentlng = longitude;
            currentaddress = addressText;
            // Return the text
            return addressText;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "Retrieving Address", true);
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            // The dialog stays up until the result is delivered; sFirstAddress is also set by the
            // caller from get().
            progressDialog.dismiss();
            sFirstAddress = address;
        }
    }

    /**
     * Performs the same lookup as ReverseGeocodingFirstCoordinates, but its result goes to
     * sLastAddress.
     */
    private class ReverseGeocodingLastCoordinates extends AsyncTask<LatLng, Void, String> {

        Context mContext;
        public ReverseGeocodingLastCoordinates(Context context) {
            super();
            mContext = context;
        }
        ProgressDialog progressDialog;

        // do Location address in background
        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText = "";

            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                addressText = String.format(
                        "%s, %s, %s",
                        // If there's a street address, add it
                        address.getMaxAddressLineIndex() >= 0 ? address
                                .getAddressLine(0) : "",
                        // Locality is usually a city
                        address.getLocality(),
                        // The country of the address
                        address.getCountryName());
                // Towns
                address.getLocality();
                currentcity = address.getLocality();
                currentcounty = address.getSubAdminArea();
                currentstreetnumber = address.getSubThoroughfare();
                currentneighborhood = address.getSubLocality();
                currentpremise = address.getAddressLine(0);
                currentstate = address.getAdminArea();
                currentpostalcode = address.getPostalCode();
                currentcountrycode = address.getCountryCode();
            }
            tapFlag = 1;
            currentlat = latitude;
            currentlng = longitude;
            currentaddress = addressText;
            // Return the text
            return addressText;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "Retrieving Address", true);
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            progressDialog.dismiss();
            sLastAddress = address;
        }
    }

    /**
     * Posts a finished run to the GPSTracker service on a background thread behind a "Sending
     * Data" dialog, then shows the service's reply and reloads the street list. Credentials and
     * crew id come from the "login_data" preferences, not from the fragment fields with the same
     * names.
     */
    private class SendTaskQuickNotification extends AsyncTask<String, Void, String> {

        Context mContext;
        ProgressDialog progressDialog;
        public SendTaskQuickNotification(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Sending Data", true);
        }

        @Override
        protected String doInBackground(String... params) {

            // Of the five values passed, the distance in feet and the start address are read by
            // index. The end address comes from the sLastAddress field and the track from
            // sCoordinatesList.
            String dist = params[0];
            String sFirstAddress = params[3];

            // Sets up the cookie sync manager before the CookieManager read below.
            CookieSyncManager.createInstance(mContext);
            SharedPreferences prefsApp = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
            // The service base URL is stored in "membership_data", apart from the login values.
            String member_url_web_services = prefsApp.getString("member_url_web_services", null);
            SharedPreferences prefsUser = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String memberKey = prefsUser.getString("memberKey", null);
            String crew_id = prefsUser.getString("crew_id", null);
            String memberCode = prefsUser.getString("memberID", null);
            String usercode = prefsUser.getString("userCode", null);
            String pmr = prefsUser.getString("employeeID", null);
            String fullname = prefsUser.getString("userName", null);
            Boolean loginValid = Boolean.valueOf(prefsUser.getBoolean("loginValid", true));

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
            nameValuePairs.add(new BasicNameValuePair("user_code", usercode));
            nameValuePairs.add(new BasicNameValuePair("Address", sFirstAddress));
            nameValuePairs.add(new BasicNameValuePair("rec_source_ref", sLastAddress));
            nameValuePairs.add(new BasicNameValuePair("Locality", ""));
            nameValuePairs.add(new BasicNameValuePair("PostalCode", ""));
            nameValuePairs.add(new BasicNameValuePair("StateName", ""));
            nameValuePairs.add(new BasicNameValuePair("CountryCode", ""));
            nameValuePairs.add(new BasicNameValuePair("Latitude", ""));
            nameValuePairs.add(new BasicNameValuePair("Longitude", ""));
            nameValuePairs.add(new BasicNameValuePair("Northernly", ""));
            nameValuePairs.add(new BasicNameValuePair("Easterly", ""));
            nameValuePairs.add(new BasicNameValuePair("TaskID", "0"));
            nameValuePairs.add(new BasicNameValuePair("SvcType", "STREETS"));
            // The whole "^"-joined track goes into ConditionCode and the feet figure into
            // rec_source_ref_no; the location fields that are not filled are sent as empty
            // strings.
            nameValuePairs.add(new BasicNameValuePair("ConditionCode", sCoordinatesList));
            nameValuePairs.add(new BasicNameValuePair("rec_source", "SWEEPER"));
            nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", dist));
            nameValuePairs.add(new BasicNameValuePair("crew_id", crew_id));
            nameValuePairs.add(new BasicNameValuePair("status_code", "ON"));

            // asset_id is sent only once a STOPGPS call has set it.
            if (global_asset_id != null && !"".equals(global_asset_id)) {
                nameValuePairs.add(new BasicNameValuePair("asset_id", global_asset_id));
            }

            RestClient restCall = RestClient.getInstance();
            // The endpoint path is appended to the stored base URL.
            restCall.sendJson(nameValuePairs, member_url_web_services + "hwServices/CISService.svc/GPSTracker");
            CookieManager cookiemanager = CookieManager.getInstance();
            // The reply shown to the user is read from the CookieManager under "RESULTS", not
            // taken from sendJson.
            return cookiemanager.getCookie("RESULTS");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog closes before the toast, whatever the reply was.
            progressDialog.dismiss();
            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
            // Reloading after the upload refreshes the list for the crew id from the arguments.
            getParentRoute();
        }
    }
}
