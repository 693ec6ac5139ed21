/*
 * Records a sweeper run on a Google map: the start button connects a fused-location client and
 * stamps a start time, and each fix that arrives while the run is started is appended to a
 * '^'-separated list of "lat,lng" pairs. The stop button disconnects the client, sums the
 * haversine distance over that list, reverse-geocodes its first and last points and shows the
 * result in feet, meters and miles. From that dialog the run can be emailed or, when a stored
 * login flag is set, posted to a web service together with the raw coordinate list. Map setup, the
 * location permission request and a logout path that wipes stored login data complete the
 * activity.
 */
package com.caltelor.streetsweeper;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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

/**
 * Serves as its own listener for map events, for the fused-location client's connection and for
 * its fixes; most of the map callbacks are left empty.
 */
public class hwmSweeperMapActivityv2 extends AppCompatActivity implements
		OnInfoWindowClickListener, OnMarkerClickListener, OnMapLoadedCallback, OnMapClickListener, OnMapLongClickListener, OnCameraChangeListener, OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks, com.google.android.gms.location.LocationListener {

	Marker mMarker;
	SupportMapFragment mapFragment;

	private LocationManager locationManager;

	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int REQUEST_FINE_LOCATION = 11;
	private GoogleMap mMap;

	double latitude, longitude;
	String townsList = "";
	private LocationSource.OnLocationChangedListener mListener;
	private String provider;
	/**
	 * Coordinates of the current run as "lat,lng" pairs joined by '^'; start resets it to empty,
	 * onLocationChanged appends to it, and measureDistance and the SAVE upload read it.
	 */
	private String sCoordinatesList;
	ArrayList<String> stringArrayList;
	public String sCurrentCity = "";

	private Button btn_start;
	private Button btn_stop;
	private Location lastLocation;
	Marker tappedmarker;
	Bitmap mapBitmapDisplay;

	LinearLayout transparentbar;

	Location location;
	TextView titleUi, snippetUi, snippetCode, snippetTask, snippetCrew, snippetAddress;

	String markerID;
	MarkerOptions markerOptions;
	String memberCity, memberState;

	/**
	 * One shared fix request for every run: about every 2000 ms, accepting fixes as often as every
	 * 16 ms, at high accuracy.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(2000)
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	private LocationRequest locationRequest;
	/**
	 * Built in onCreate, connected by start, and disconnected by stop or by onDestroy, which also
	 * drops the reference.
	 */
	private GoogleApiClient locationClient;

	String currentstreetnumber, currentaddress, currentcity, currentstate, currentneighborhood, currentpremise,
			currentcountrycode, currentcounty, currentpostalcode;
	Double currentlat, currentlng;
	LatLng currentmarkerposition, latLng;

	String sProjectDesc, sTaskFromSpinner, sProjecCode, sComments, sTaskID, sAssetClassID, sDashboardMode;

	public int tapFlag = 0, intOnLoad = 0;

	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;

	/**
	 * sStartDate is set by start, and sFirstAddress and sLastAddress by measureDistance; all three
	 * feed the result dialog, the email and the upload.
	 */
	private String sStartDate, sEndDate, sFirstAddress, sLastAddress;

	Context mContext = this;
	public static String memberKey, usercode, member_url_web_services, defaultModule;

	ActionBar actionBar;
	hwmSweeperMapActivityv2 item = null;
	Marker lastOpenned = null;
	String action;
	public String serviceType;

	String service_type;

	Boolean blnTraffic = false;

	/**
	 * Results of the last measureDistance call, each rounded to three decimals: dist in miles,
	 * meterConversion in meters and ftConversion in feet; acreConversion is only ever zeroed.
	 */
	double acreConversion, meterConversion, dist, ftConversion;

	String[] SavedFiles;

	public String tempTasks;
	/**
	 * Empty before the first fix of a run and "^" after it, so the list never starts with a
	 * separator.
	 */
	private String separator;
	File get_FILENAME_SAN_PU;
	String FILENAME_SAN_PU = "XML_SAN_PU";
	SubMenu subMenu1;

	public static final String DATE_FORMAT_NOW = "yyyy/MM/dd";

	// get a format instance
	Calendar c = Calendar.getInstance();
	/**
	 * Formats the start and end times as an abbreviated month, day and year followed by a 24-hour
	 * time, using the default locale.
	 */
	SimpleDateFormat df = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");

	Boolean loginValid = false;
	/**
	 * True between start and stop; onLocationChanged records fixes only while it is set.
	 */
	boolean blnStarted;
	/**
	 * Set in onCreate from the stored login flag; it decides whether the result dialog offers
	 * SAVE.
	 */
	Boolean blnAllowSave = false;
    Location myLocation;

	DecimalFormat format = new DecimalFormat("#.###");
// ---------------------------------------------------------------------------


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		blnStarted = false;

		setContentView(R.layout.main_sweeper_activity);

		//Get Map
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		//Initialize Map


		fm.getMapAsync(this);
		setProgressBarVisibility(false);
		// Saving is only allowed for a logged-in user
		SharedPreferences prefsLogin = getSharedPreferences("login_data", MODE_PRIVATE);
		// A missing flag reads as false, so saving stays off until a login has stored the flag.
		boolean isLoginValid = prefsLogin.getBoolean("loginValid", false);
		if (isLoginValid){
			blnAllowSave = true;
		}
		else blnAllowSave = false;

		ActivityCompat.invalidateOptionsMenu(hwmSweeperMapActivityv2.this);

		// Prompts for the location settings before any run if either GPS or network location is
		// off.
		checkGpsEnabled();

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		btn_start = (Button) findViewById(R.id.btn_START);
		btn_stop = (Button) findViewById(R.id.btn_STOP);
		// Only one of start and stop is visible at a time; the two listeners below swap them.
		btn_stop.setVisibility(View.GONE);

		// Start connects this client and stop disconnects it; onConnected asks for the fixes.
		locationClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.build();

		btn_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				blnStarted = true;
				sStartDate = "";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				// Start time as shown in the dialog and the email and passed to the upload.
				sStartDate = df.format(new Date());
				if (locationClient != null)
					locationClient.connect();
				// Clears the previous run's points; together with the empty separator, this makes
				// the first fix of the new run the first entry of the list.
				sCoordinatesList = "";
				separator = "";
				btn_start.setVisibility(View.GONE);
				btn_stop.setVisibility(View.VISIBLE);
			}
		});
		btn_stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Stops recording before the client is disconnected and the list is measured.
				blnStarted = false;
				if (locationClient != null)
					locationClient.disconnect();
				btn_stop.setVisibility(View.GONE);
				btn_start.setVisibility(View.VISIBLE);



				// Returns the distance in feet; the meter and mile values are left in fields that
				// the dialog reads.
				double totaldist = measureDistance();
				alertDialogShowMsg(Double.toString(totaldist));


			}
		});
	}
	/**
	 * Shows the run summary: totaldist is the feet value as text, the meter and mile values come
	 * from the fields that measureDistance filled, and the end time is taken at the moment the
	 * dialog is built.
	 */
	public void alertDialogShowMsg(String totaldist)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentDateandTime = df.format(new Date());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmation");
		builder.setMessage(" Start Address: "+sFirstAddress+"\r\n Start Time: "+sStartDate+"\r\n End Address: " +sLastAddress +"\r\n End Time: "+currentDateandTime+"\r\n Distance Traveled: "+totaldist + " Feet"
				+"\r\n Distance Traveled: "+Double.toString(meterConversion) + " Meters\r\n Distance Traveled: "+Double.toString(dist) + " Miles");
		// SAVE is offered only when onCreate found a valid login flag.
		if(blnAllowSave) {
			builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Each button of this dialog clears the map before it acts.
					mMap.clear();
					SendTaskQuickNotification sendTaskQuickNotification = new SendTaskQuickNotification(getBaseContext());
					// Arguments by position are feet, start time, end time, first address and last
					// address; the task reads the feet at index 0 and the first address at index
					// 3.
					sendTaskQuickNotification.execute(totaldist,sStartDate,sEndDate,sFirstAddress,sLastAddress);
					dialog.cancel();

				}
			});
		}
		builder.setNeutralButton("SEND EMAIL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				mMap.clear();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that send mail.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Caltelor Sweeper Distance:"+sStartDate);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Start Address: "+sFirstAddress+"\r\nStart Time: "+sStartDate+"\r\nEnd Address: " +sLastAddress +"\r\nEnd Time: "+currentDateandTime+"\r\nDistance Traveled (Feet): "+totaldist + "\r\nDistance Traveled (Meters): "+Double.toString(meterConversion)
						+ "\r\nDistance Traveled (Miles): "+Double.toString(dist));

                // If no app can handle the intent, startActivity throws and a toast is shown
                // instead.
                try {
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(hwmSweeperMapActivityv2.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}

            }
        });
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mMap.clear();
				dialog.cancel();
			}
		});

		builder.show();
	}

	@Override
	public void onDestroy() {
		// Disconnects the client only if it is connected; setting it to null makes the null checks
		// in start and stop skip any later call.
		if (locationClient != null) {
			if (locationClient.isConnected()) {
				locationClient.disconnect();
			}
			locationClient = null;
		}
		locationRequest = null;
		super.onDestroy();

	}

	/**
	 * Guards map actions until onMapReady has stored the map, showing a toast while the map is
	 * still null.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			Toast.makeText(mContext, "Maps Not Ready. Please Wait."
					, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The view must be the CheckBox that triggered the call; its checked state switches the
	 * traffic layer on or off.
	 */
	public void onTrafficToggled(View view) {
		if (!checkReady()) {
			return;
		}
		mMap.setTrafficEnabled(((CheckBox) view).isChecked());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {    // app icon in action bar clicked; close this activity.
		switch (item.getItemId()) {
			// The up arrow enabled in onCreate closes this screen.
			case android.R.id.home:


				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Asks for confirmation; the dialog can't be dismissed except by its buttons, and only Yes
	 * logs out.
	 */
	public void alertLogout() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Logout");
		builder.setMessage("Are you sure you want to logout?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						logout();
						Toast.makeText(hwmSweeperMapActivityv2.this, "Logged out", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Wipes the stored login and membership data and the WebView cookies, then returns to the
	 * login screen.
	 */
	public void logout() {

		SharedPreferences prefsLogin = getSharedPreferences(
				"login_data", MODE_PRIVATE);
		SharedPreferences.Editor loginPrefsEditor1 = prefsLogin.edit();

		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeAllCookie();
		loginPrefsEditor1.remove("memberKey");
		loginPrefsEditor1.remove("memberID");
		loginPrefsEditor1.remove("employeeID");
		loginPrefsEditor1.remove("userCode");
		loginPrefsEditor1.remove("userName");
		loginPrefsEditor1.remove("loginValid");
		loginPrefsEditor1.remove("PM_DASHBOARD");
		loginPrefsEditor1.remove("PM_CHILD_ASSETS");
		// clear() empties the whole file when the edit is committed, so the keys removed above are
		// covered by it as well; commit writes synchronously.
		loginPrefsEditor1.clear();
		loginPrefsEditor1.commit();

		SharedPreferences prefs = getSharedPreferences(
				"membership_data", MODE_PRIVATE);
		SharedPreferences.Editor membershipPrefsEditor1 = prefs.edit();

		membershipPrefsEditor1.remove("member_url");
		membershipPrefsEditor1.remove("member_url_inspections");
		membershipPrefsEditor1.remove("member_url_executive");
		membershipPrefsEditor1.remove("member_url_web_services");
		membershipPrefsEditor1.remove("userName");
		membershipPrefsEditor1.remove("membershipValid");
		membershipPrefsEditor1.clear();
		membershipPrefsEditor1.commit();

		logoutIntent();


	}

	/**
	 * CLEAR_TOP removes any activities that sit above an existing login screen in the task, and
	 * finish closes this screen so that Back doesn't return to it.
	 */
	public void logoutIntent() {
		Intent myIntent = new Intent(hwmSweeperMapActivityv2.this, LoginActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
		finish();

	}

	private void checkGpsEnabled() {
		LocationManager lm = (LocationManager)
				getSystemService(Context.LOCATION_SERVICE);
		// The dialog appears when either provider is off, so both must be on to skip it.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			showSettingsAlert();
		}

	}


	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(hwmSweeperMapActivityv2.this);

		// Setting Dialog Title
		alertDialog.setTitle("GPS Settings");

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				hwmSweeperMapActivityv2.this.startActivity(intent);
			}
		});

		// on pressing cancel button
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


	}

	@SuppressLint("MissingPermission")
	@Override
	public void onResume() {
		super.onResume();
		// locationManager is set only in onMapReady after the permission check has passed, so by
		// then the map exists and its location layer may be enabled.
		if (locationManager != null) {
			mMap.setMyLocationEnabled(true);
		}


	}


	/**
	 * Returns null for a null input; otherwise only the latitude and longitude are carried over.
	 */
	public static LatLng locationToLatLng(Location location) {
		if (location != null) {
			return new LatLng(location.getLatitude(), location.getLongitude());
		} else
			return null;
	}

	// Sums the haversine distances between consecutive "lat,lng" points separated by '^'
	// and stores the total in miles, meters and feet; also looks up the first and last addresses.
	public double measureDistance() {
		int i;
		double angle, distance = 0;
		String latCoord;
		double dLat, dLon, a, totalMiles;
		double lat1, lat2, lon1, lon2, distFt, distM;

		// All results are zeroed first, so an empty list gives 0 in every unit and no values from
		// an earlier run are shown.
		totalMiles = 0;
		distM = 0;
		dist = 0;
		meterConversion = 0;
		ftConversion = 0;
		acreConversion = 0;
		// Start sets the list to empty, so a run with no fixes skips the address lookups and
		// returns 0.
		if (!"".equals(sCoordinatesList)) {
			// For example, "1.0,2.0^1.001,2.0" splits into two points, which form one segment.
			String[] gpsPoints = sCoordinatesList.toString().trim().split("\\^");

			String[] temp;

			// Both address lookups run in the background and are waited for, so sFirstAddress and
			// sLastAddress hold this run's addresses before the dialog is built. When the list
			// holds a single point, both lookups use the same coordinates.
			temp = gpsPoints[0].split(",");
			LatLng firstLatLng = new LatLng(Double.parseDouble(temp[0]), Double.parseDouble(temp[1]));
			try {
				sFirstAddress = new ReverseGeocodingFirstCoordinates(hwmSweeperMapActivityv2.this.getBaseContext()).execute(firstLatLng).get();
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}

			String[] temp1;
			temp1 = gpsPoints[gpsPoints.length - 1].split(",");
			LatLng lastLatLng = new LatLng(Double.parseDouble(temp1[0]), Double.parseDouble(temp1[1]));
			try {
				sLastAddress = new ReverseGeocodingLastCoordinates(hwmSweeperMapActivityv2.this.getBaseContext()).execute(lastLatLng).get();
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}

			// Each step pairs point i with point i + 1, so n points give n - 1 segments and a
			// single point gives none.
			for (i = 0; i < gpsPoints.length - 1; i++) {
				String[] temp2;

				temp1 = gpsPoints[i].split(",");

				latCoord = temp1[0];
				// A point with an empty latitude is skipped, along with the segment that starts at
				// it.
				if (!"".equals(latCoord)) {

					lat1 = Double.parseDouble(temp1[0]);
					lon1 = Double.parseDouble(temp1[1]);

					temp2 = gpsPoints[i + 1].split(",");

					lat2 = Double.parseDouble(temp2[0]);
					lon2 = Double.parseDouble(temp2[1]);

					dLat = Math.toRadians(lat2 - lat1);
					dLon = Math.toRadians(lon2 - lon1);

					// Haversine formula for the two points: a is the squared half-chord between
					// them, and angle is the central angle in radians.
					a = (Math.sin(dLat / 2) * Math.sin(dLat / 2)) +
							(Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))) *
									(Math.sin(dLon / 2) * Math.sin(dLon / 2));
					angle = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
					// 3958.75 is the Earth's radius in miles. For example, two points 0.001
					// degrees of latitude apart give an angle of about 1.745e-5 radians, so
					// distance is about 0.0691 miles, or roughly 364.8 feet.
					distance = 3958.75 * angle;

					totalMiles = totalMiles + distance;


				}

			}

			// Conversions use 1609.34 meters and 5280 feet per mile, so the example segment
			// becomes about 111.19 meters.
			distM = 1609.34 * totalMiles;
			distFt = 5280 * totalMiles;
			meterConversion = distM;
			dist = totalMiles;
			ftConversion = distFt;

			// Each unit is rounded separately after conversion, so the three values can differ
			// slightly from exact conversions of one another.
			meterConversion = roundThreeDecimals(meterConversion);
			dist = roundThreeDecimals(dist);
			ftConversion = roundThreeDecimals(ftConversion);


		}
		// Stays 0 when the list is empty.
		return ftConversion;
	}

	/**
	 * Returns the latitude of the stored location, or the last value returned (0 at first) while
	 * that location is null.
	 */
	public double getLatitude() {

		if (location != null) {
			latitude = location.getLatitude();
		}
		return latitude;
	}

	/**
	 * Function to get longitude
	 */
	public double getLongitude() {

		if (location != null) {
			longitude = location.getLongitude();
		}
		return longitude;
	}

	/**
	 * Centers the camera on the fix at zoom 18, but only while mListener is non-null.
	 */
	private void gotoMyLocation(double latitude, double longitude) {
		if (mListener != null) {
			LatLng location = new LatLng(latitude, longitude);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 18));
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		googleMap.getUiSettings();

		mMap.setOnMapLongClickListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Without the permission, checkLocationPermissions asks for it and returns false; a later
		// grant calls getMapAsync again, so this method runs a second time.
		if (checkLocationPermissions()) {
			try {
				mMap.setMyLocationEnabled(true);
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				// Passing false lets getBestProvider choose a provider even if it is disabled;
				// locationManager and provider stay unset until the permission is granted.
				provider = locationManager.getBestProvider(criteria, false);

			} catch (SecurityException se) {

			}
		}

	}

	/**
	 * Runs after start connects the client; the fixes come until stop or onDestroy disconnects
	 * it. Without the location permission, which onMapReady asks for, none are requested.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, REQUEST, this);
		} catch (SecurityException se) {
			// Location is not granted yet; the next start connects and asks again.
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * While a run is started, each fix is appended to sCoordinatesList as "lat,lng".
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (blnStarted) {
			// For example, fixes at (1.0, 2.0) and then (1.001, 2.0) give "1.0,2.0^1.001,2.0".
			sCoordinatesList = sCoordinatesList + separator + location.getLatitude() + "," + location.getLongitude();
			separator = "^";
		}
		// The camera follows every fix, whether it is recorded or not.
		gotoMyLocation(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning false keeps the map's default marker behavior of centering on the marker and
		// opening its info window.
		return false;
	}

	@Override
	public void onMapLongClick(LatLng point) {

	}

	@Override
	public void onMapClick(LatLng point) {

	}

	@Override
	public void onMapLoaded() {

	}

	// Rounds to at most three decimal places
	public double roundThreeDecimals(double d) {

		DecimalFormat threeDForm = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
		// DecimalFormat rounds HALF_EVEN by default, and "#.###" drops trailing zeros, e.g.
		// 1.23456 becomes 1.235 and 2.5 stays 2.5. US symbols write the '.' that valueOf reads.
		return Double.valueOf(threeDForm.format(d));
	}

	/**
	 * Returns true only when fine location is already granted; otherwise it starts the request,
	 * and the answer arrives in onRequestPermissionsResult.
	 */
	private boolean checkLocationPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			requestPermissions();
			return false;
		}

	}
	private void requestPermissions() {
		String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
		ActivityCompat.requestPermissions( this, permissions, REQUEST_FINE_LOCATION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_FINE_LOCATION) {
			// Request for location permission.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Granted: onMapReady runs again and enables the location layer.
				((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				// Permission request was denied; asked again unless never-ask-again was chosen.
				checkLocationPermissions();
			}
		}
	}

	/**
	 * Uses exact double comparison, so any difference in either coordinate counts as a change,
	 * even between 1.0 and 1.0000001.
	 */
	public boolean isLocationChanged(double olat, double olng, double nlat, double nlng) {
		if (olat != nlat || olng != nlng)
			return true;
		else
			return false;
	}



	/**
	 * Posts a finished run to the member's web service while a progress dialog covers the screen;
	 * a toast then shows the returned text.
	 */
	private class SendTaskQuickNotification extends AsyncTask<String, Void, String> {


		//Dialog
		ProgressDialog progressDialog;

		Context mContext;

		public SendTaskQuickNotification(Context context) {
			super();
			mContext = context;

		}

		@Override
		protected void onPreExecute() {

			// Shown here and dismissed in onPostExecute.
			progressDialog = ProgressDialog.show(hwmSweeperMapActivityv2.this, "", "Sending Data", true);
		}


		@Override
		protected String doInBackground(String... data) {

			// data[0] is the feet value and data[3] is the first address, in the order the SAVE
			// button passes them.
			String rec_source_ref_no = data[0];
			String address = data[3];

			CookieSyncManager.createInstance(mContext);

			//Get Url
			SharedPreferences prefs = getSharedPreferences("membership_data", MODE_PRIVATE);

			// The service base URL and the member credentials come from the data stored at login;
			// missing entries read as null.
			String member_url_web_services = prefs.getString("member_url_web_services", null);

			SharedPreferences prefsLogin = getSharedPreferences("login_data", MODE_PRIVATE);
			String memberKey = prefsLogin.getString("memberKey", null);
			String crewId = prefsLogin.getString("crew_id", null);
			String usercode = prefsLogin.getString("userCode", null);
			Boolean loginValid = prefsLogin.getBoolean("loginValid", true);

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("member_key", memberKey));
			nameValuePairs.add(new BasicNameValuePair("user_code", usercode));
			nameValuePairs.add(new BasicNameValuePair("Address", address));
			// The last address is taken from the activity field rather than from the arguments.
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


			// The run's full '^'-separated coordinate list is sent in this field.
			nameValuePairs.add(new BasicNameValuePair("ConditionCode", sCoordinatesList));

			nameValuePairs.add(new BasicNameValuePair("rec_source", "SWEEPER"));
			nameValuePairs.add(new BasicNameValuePair("rec_source_ref_no", rec_source_ref_no));
			nameValuePairs.add(new BasicNameValuePair("crew_id", crewId));
			nameValuePairs.add(new BasicNameValuePair("status_code", "ON"));

			// The endpoint path is appended directly to the stored base URL.
			String url = member_url_web_services + "hwServices/CISService.svc/GPSTracker";
			RestClient.getInstance().sendJson(nameValuePairs, url);
			// The result string is the cookie manager's value for "RESULTS", read after sendJson
			// returns.
			return CookieManager.getInstance().getCookie("RESULTS");
		}




		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Shows the returned text for the long toast duration.
			Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Looks up a street address for the first point of the run; measureDistance waits for it with
	 * get(), and onPostExecute later stores the same text in sFirstAddress again.
	 */
	private class ReverseGeocodingFirstCoordinates extends AsyncTask<LatLng, Void, String> {
		ProgressDialog progressDialog;
		Context mContext;
		public ReverseGeocodingFirstCoordinates(Context context) {
			super();
			mContext = context;
		}
		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(hwmSweeperMapActivityv2.this, "", "Retrieving First Address", true);

		}

		@Override
		protected String doInBackground(LatLng... params) {
			setProgressBarVisibility(true);

			String addressText = "";

			Geocoder geocoder = new Geocoder(mContext);
			List<Address> addresses = null;
			Address address = null;

			double lat = params[0].latitude;
			double lng = params[0].longitude;
			try {
				// Asks for at most one result; an IOException leaves the list null, so the address
				// text stays empty.
				addresses = geocoder.getFromLocation(lat, lng, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null && addresses.size() > 0) {
				address = addresses.get(0);
				// Uses the first address line only when the address has at least one.
				if (address.getMaxAddressLineIndex() >= 0)
					addressText = address.getAddressLine(0);

				// Produces e.g. "1 Main St, Springfield, United States". A missing locality or
				// country is printed as "null", and the street part stays empty when no address
				// line exists.
				addressText = String.format("%s, %s, %s",
						//If there's a street address, add it
						addressText,
						//Locality is usually a city
						address.getLocality(),
						//The country of the address
						address.getCountryName());

				// Also overwrites the activity's shared current* fields with the parts of this
				// address.
				String mylocality = address.getLocality();
				currentcity = address.getLocality();
				currentcounty = address.getSubAdminArea();
				currentstreetnumber = address.getSubThoroughfare();
				currentneighborhood = address.getSubLocality();
				currentpremise = address.getAddressLine(0);
				currentstate = address.getAdminArea();
				currentpostalcode = address.getPostalCode();
				currentcountrycode = address.getCountryCode();

			}

			// These fields are written even when no address was found, holding this point's
			// coordinates and the possibly empty text.
			tapFlag = 1;
			currentlat = lat;
			currentlng = lng;
			currentaddress = addressText;
			setProgressBarVisibility(false);
			return addressText;
		}


		@Override
		protected void onPostExecute(String addressText) {
			super.onPostExecute(addressText);
			progressDialog.dismiss();
			sFirstAddress = addressText;


		}
	}
	/**
	 * Same lookup for the last point of the run; because measureDistance waits for the first
	 * lookup before starting this one, the shared current* fields end up holding the last point's
	 * data.
	 */
	private class ReverseGeocodingLastCoordinates extends AsyncTask<LatLng, Void, String> {
		ProgressDialog progressDialog;
		Context mContext;
		public ReverseGeocodingLastCoordinates(Context context) {
			super();
			mContext = context;
		}
		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(hwmSweeperMapActivityv2.this, "", "Retrieving Last Address", true);

		}

		@Override
		protected String doInBackground(LatLng... params) {
			setProgressBarVisibility(true);

			String addressText = "";

			Geocoder geocoder = new Geocoder(mContext);
			List<Address> addresses = null;
			Address address = null;

			double lat = params[0].latitude;
			double lng = params[0].longitude;
			try {
				// Asks for at most one result; on failure the address text stays empty.
				addresses = geocoder.getFromLocation(lat, lng, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null && addresses.size() > 0) {
				address = addresses.get(0);
				if (address.getMaxAddressLineIndex() >= 0)
					addressText = address.getAddressLine(0);

				// Uses the same three-part format as the first-point lookup.
				addressText = String.format("%s, %s, %s",
						//If there's a street address, add it
						addressText,
						//Locality is usually a city
						address.getLocality(),
						//The country of the address
						address.getCountryName());

				String mylocality = address.getLocality();
				currentcity = address.getLocality();
				currentcounty = address.getSubAdminArea();
				currentstreetnumber = address.getSubThoroughfare();
				currentneighborhood = address.getSubLocality();
				currentpremise = address.getAddressLine(0);
				currentstate = address.getAdminArea();
				currentpostalcode = address.getPostalCode();
				currentcountrycode = address.getCountryCode();

			}

			// Written whether or not an address was found.
			tapFlag = 1;
			currentlat = lat;
			currentlng = lng;
			currentaddress = addressText;
			setProgressBarVisibility(false);
			return addressText;
		}


		@Override
		protected void onPostExecute(String addressText) {
			super.onPostExecute(addressText);
			progressDialog.dismiss();
			// Overwrites sLastAddress with the same value that measureDistance already took from
			// get().
			sLastAddress = addressText;


		}
	}





}
