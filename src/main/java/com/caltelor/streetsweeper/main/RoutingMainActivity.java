/*
 * Hosts the street sweeper routing screen: it reads saved preferences and the launching intent's
 * route_id and crew_id, then builds a toolbar, a navigation drawer and three tabs (stop list, map,
 * work list) that share one fragment container. Each tab click hides the other tabs' fragments and
 * adds or shows its own, passing route_id and crew_id as fragment arguments. Which tab is active
 * is kept in the visibility of its arrow layout, and a click on the active tab does nothing. The
 * drawer handles route selection, inspections and logout, and STARTGPS and STOPGPS forward to the
 * stop list fragment.
 */
package com.caltelor.streetsweeper.main;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.Routes.RouteSelection;
import com.caltelor.streetsweeper.Routes.TruckSelection;
import com.caltelor.streetsweeper.db.AlarmReceiver;
import com.caltelor.streetsweeper.utils.ImageLoader;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

/**
 * Registered as the drawer's item listener in onCreate, so onNavigationItemSelected receives every
 * drawer menu click.
 */
public class RoutingMainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	private Toolbar toolbar;
	/**
	 * Used by setRecurringAlarm: alarms must already hold an AlarmManager before that method runs,
	 * and tracking keeps the broadcast PendingIntent it schedules.
	 */
	private AlarmManager alarms;
	private PendingIntent tracking;
	/**
	 * Both ids come from the intent extras and stay null if the activity was started without
	 * extras; every fragment argument bundle copies them.
	 */
	private String crew_id;
	private String route_id;
	private Menu menu;
	/**
	 * An arrow layout's visibility marks its tab as active: VISIBLE means the tab is showing and
	 * its click handler returns without doing anything.
	 */
	private LinearLayout llArrowStopList, llArrowWorkList, llArrowMap, llStopList, llMap,
			llWorkList;
	/**
	 * Assigned in onCreate before goToMapRouting uses it, and reassigned at the start of the map,
	 * work list and drawer handlers.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Fragments are cached in these fields so that switching tabs hides and shows existing
	 * instances instead of creating new ones each time.
	 */
	private hwStreetSweeperFragment mWorkListFragment, mMapWorkOrderFragment, mMapCustomerFragment,
			mMapPickupFragment, mStopListFragment, mMapCustomerFragmentESRI, mMapFragment;
	/**
	 * DEF_INV_MOBILE_MENU picks the drawer branch, DEF_DASHBOARD (from membership_data) and
	 * CURRENT_DASHBOARD (from login_data) pick which map fragment the map tab shows.
	 */
	private String DEF_INV_MOBILE_PUTAWAY = "",
		DEF_INV_MOBILE_TRANSFER = "",
		DEF_INV_MOBILE_PICK = "",
		DEF_INV_MOBILE_SEARCH = "",
		DEF_INV_MOBILE_COUNT = "",
		DEF_INV_MOBILE_MENU = "",
		DEF_DASHBOARD = "",
		CURRENT_DASHBOARD = "";
	/**
	 * Repeat interval in milliseconds for setRecurringAlarm, so 2000 schedules the broadcast every
	 * two seconds.
	 */
	private  long UPDATE_INTERVAL = 2000;
	private String PRE_INSPECTION_EXISTS;

	/**
	 * Request code that onRequestPermissionsResult matches; requests made with any other code are
	 * ignored by that callback.
	 */
	private static final int REQUEST_FINE_LOCATION = 11;

	String   reqPermissions[] = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * The truck asset values come from login_data; an empty truck_asset_id makes the inspection
	 * items open TruckSelection first.
	 */
	private String truck_asset_code;
	private String truck_asset_desc;
	private String truck_asset_id;
	/**
	 * Reads preferences and extras, builds the layout and tab listeners, then either reuses the
	 * restored stop list or adds a new one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set; the request is asynchronous and its result is not waited
		// for here.
		GetPermission();
		// Keeps the display on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SharedPreferences pref = this.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
		// Fixed to ADVANCED here, so onNavigationItemSelected takes its advanced branch.
		DEF_INV_MOBILE_MENU = "ADVANCED";
		DEF_DASHBOARD = pref.getString("DEF_MOBILEDASHBOARD","");

		SharedPreferences preferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		PRE_INSPECTION_EXISTS = preferences.getString("PRE", "");
		CURRENT_DASHBOARD = preferences.getString("CURRENT_DASHBOARD", "");

		truck_asset_id = preferences.getString("truck_asset_id","");
		truck_asset_code = preferences.getString("truck_asset_code","");
		truck_asset_desc = preferences.getString("truck_asset_desc","");

		// Without extras route_id and crew_id stay null, and the bundles built below carry null
		// values.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			route_id = extras.getString("route_id");
			crew_id = extras.getString("crew_id");
		}
		setContentView(R.layout.activity_routing_advanced_main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		// The button is hidden, so its snackbar listener only runs if something makes it visible
		// again.
		fab.setVisibility(View.GONE);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			}
		});

		// The toggle links the toolbar's navigation icon to the drawer; syncState makes the icon
		// match whether the drawer is currently open.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		llStopList = (LinearLayout) findViewById(R.id.llStopList);
		llArrowStopList = (LinearLayout) findViewById(R.id.llArrowStopList);

		llArrowWorkList = (LinearLayout) findViewById(R.id.llArrowWorkList);
		// Work list and map arrows start invisible so their tabs react to the first click; the
		// stop list arrow keeps the layout's visibility, matching the stop list shown at start.
		llArrowWorkList.setVisibility(View.INVISIBLE);
		llArrowMap = (LinearLayout) findViewById(R.id.llArrowMap);
		llArrowMap.setVisibility(View.INVISIBLE);

		llMap = (LinearLayout) findViewById(R.id.llMap);
		llWorkList = (LinearLayout) findViewById(R.id.llWorkList);

		getSupportActionBar().setTitle("STREET SWEEPER");
		llArrowMap.setVisibility(View.INVISIBLE);
		llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));

		llStopList.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Bundle b = new Bundle();
				b.putString("route_id",route_id);
				b.putString("crew_id", crew_id);

				// Skips everything when the stop list is already the active tab, so repeated
				// clicks create no extra transactions.
				if (llArrowStopList.getVisibility() != View.VISIBLE) {

					getSupportActionBar().setTitle("Stop List");
					llMap.setBackgroundColor(getResources().getColor(R.color.colorAccent));
					llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
					llStopList.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

					llArrowMap.setVisibility(View.INVISIBLE);
					llArrowWorkList.setVisibility(View.INVISIBLE);
					llArrowStopList.setVisibility(View.VISIBLE);

					if (mMapFragment != null) {
						mMapFragment.setArguments(b);
						getSupportFragmentManager().beginTransaction().hide(mMapFragment).commit();
					}
					// The work order, customer or pickup map the map tab showed is hidden too.
					for (hwStreetSweeperFragment map : new hwStreetSweeperFragment[] {
							mMapWorkOrderFragment, mMapCustomerFragment, mMapPickupFragment}) {
						if (map != null) {
							fragmentManager.beginTransaction().hide(map).commit();
						}
					}
					if (mWorkListFragment != null) {
						mWorkListFragment.setArguments(b);
						fragmentManager.beginTransaction().hide(mWorkListFragment).commit();
					}
					// Created here without a tag, unlike goToMapRouting, which adds it under
					// "stoplist".
					if (mStopListFragment == null) {
						// Make new
						mStopListFragment= new hwStreetSweeperFragment();
						mStopListFragment.setArguments(b);
						fragmentManager.beginTransaction().add(R.id.container, mStopListFragment).commit();
					} else {
						// Attach the fragment
						mStopListFragment.setArguments(b);
						// Show is committed first, then detach and attach run in one transaction,
						// which tears down and recreates the fragment's view each time the tab is
						// selected again.
						getSupportFragmentManager().beginTransaction().show(mStopListFragment).commit();
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ft.detach(mStopListFragment);
						ft.attach(mStopListFragment);
						ft.commit();
					}
				}
			}
		});
		llMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("route_id",route_id);
				b.putString("crew_id", crew_id);
				// Refreshed here because this handler can run before any other code has reassigned
				// the field.
				fragmentManager = getSupportFragmentManager();

				if (llArrowMap.getVisibility() != View.VISIBLE) {

					getSupportActionBar().setTitle("Map");
					llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
					llWorkList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
					llStopList.setBackgroundColor(getResources().getColor(R.color.colorAccent));

					llArrowStopList.setVisibility(View.INVISIBLE);
					llArrowWorkList.setVisibility(View.INVISIBLE);
					llArrowMap.setVisibility(View.VISIBLE);

					// The stop list and work list are hidden before the chosen map fragment is
					// added or shown in the same container.
					if (mStopListFragment != null) {
						mStopListFragment.setArguments(b);
						fragmentManager.beginTransaction().hide(mStopListFragment).commit();
					}
					if (mWorkListFragment != null) {
						mWorkListFragment.setArguments(b);
						fragmentManager.beginTransaction().hide(mWorkListFragment).commit();
					}
					// CURRENT_DASHBOARD is checked before DEF_DASHBOARD. Example:
					// CURRENT_DASHBOARD "" with DEF_DASHBOARD "NB" shows the customer map, while
					// DEF_DASHBOARD "NC" falls through to mMapFragment.
					if ("DELIVERY".equals(CURRENT_DASHBOARD)) {
						getSupportActionBar().setTitle("DELIVERY/WORK");
						// In delivery mode the stop list tab is removed from the layout and the
						// map tab is marked active.
						llStopList.setVisibility(View.GONE);
						llArrowMap.setVisibility(View.VISIBLE);
						llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

						if (mMapWorkOrderFragment == null ) {
							// Make new
							mMapWorkOrderFragment= hwStreetSweeperFragment.newInstance();
							mMapWorkOrderFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().add(R.id.container, mMapWorkOrderFragment).commit();
						}
						else {
							mMapWorkOrderFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().show(mMapWorkOrderFragment).commit();
						}
					}
					else if ("PICKUP".equals(CURRENT_DASHBOARD)) {
						getSupportActionBar().setTitle("SPECIAL PICKUPS");
						// Pickup mode also removes the stop list tab and marks the map tab active,
						// using its own pickup map fragment.
						llStopList.setVisibility(View.GONE);
						llArrowMap.setVisibility(View.VISIBLE);
						llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

						if (mMapPickupFragment == null ) {
							// Make new
							mMapPickupFragment= hwStreetSweeperFragment.newInstance();
							mMapPickupFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().add(R.id.container, mMapPickupFragment).commit();
						}
						else {
							mMapPickupFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().show(mMapPickupFragment).commit();
						}
					}
					else if ("NR".equals(DEF_DASHBOARD) || "NB".equals(DEF_DASHBOARD)){
						if (mMapCustomerFragment == null ) {
							// Make new
							mMapCustomerFragment= hwStreetSweeperFragment.newInstance();
							mMapCustomerFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().add(R.id.container, mMapCustomerFragment).commit();
						}
						else {
							mMapCustomerFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().show(mMapCustomerFragment).commit();
						}
					}
					else if ("".equals(DEF_DASHBOARD)){
						if (mMapWorkOrderFragment == null ) {
							// Make new
							mMapWorkOrderFragment= hwStreetSweeperFragment.newInstance();
							mMapWorkOrderFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().add(R.id.container, mMapWorkOrderFragment).commit();
						}
						else {
							mMapWorkOrderFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().show(mMapWorkOrderFragment).commit();
						}

					}

					else {

						if (mMapFragment == null ) {
							// Make new
							mMapFragment= hwStreetSweeperFragment.newInstance();
							mMapFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().add(R.id.container, mMapFragment).commit();
						}
						else {
							mMapFragment.setArguments(b);
							getSupportFragmentManager().beginTransaction().show(mMapFragment).commit();
						}
					}
				}
			}
		});

		llWorkList.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("route_id",route_id);
				b.putString("crew_id", crew_id);
				// Only the work list bundle also carries CURRENT_DASHBOARD, alongside route_id and
				// crew_id.
				b.putString("CURRENT_DASHBOARD",CURRENT_DASHBOARD);
				fragmentManager = getSupportFragmentManager();

				if (llArrowWorkList.getVisibility() != View.VISIBLE) {

					getSupportActionBar().setTitle("Work List");

					llMap.setBackgroundColor(getResources().getColor(R.color.colorAccent));
					llStopList.setBackgroundColor(getResources().getColor(R.color.colorAccent));
					llWorkList.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

					llArrowStopList.setVisibility(View.INVISIBLE);
					llArrowMap.setVisibility(View.INVISIBLE);
					llArrowWorkList.setVisibility(View.VISIBLE);

					if (mStopListFragment != null) {
						mStopListFragment.setArguments(b);
						fragmentManager.beginTransaction().hide(mStopListFragment).commit();
					}
					if (mMapFragment != null) {
						mMapFragment.setArguments(b);
						fragmentManager.beginTransaction().hide(mMapFragment).commit();
					}
					// The work order, customer or pickup map the map tab showed is hidden too.
					for (hwStreetSweeperFragment map : new hwStreetSweeperFragment[] {
							mMapWorkOrderFragment, mMapCustomerFragment, mMapPickupFragment}) {
						if (map != null) {
							fragmentManager.beginTransaction().hide(map).commit();
						}
					}

					// First selection adds a new work list fragment; later selections show it and
					// recreate its view through detach and attach, as the stop list tab does.
					if (mWorkListFragment == null) {
						// Make new
						mWorkListFragment= new hwStreetSweeperFragment();
						mWorkListFragment.setArguments(b);
						fragmentManager.beginTransaction().add(R.id.container, mWorkListFragment).commit();
					} else {
						// Attach the fragment
						mWorkListFragment.setArguments(b);
						getSupportFragmentManager().beginTransaction().show(mWorkListFragment).commit();
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ft.detach(mWorkListFragment);
						ft.attach(mWorkListFragment);
						ft.commit();
					}
				}
			}
		});

		// Same login_data file as read above; it supplies the drawer header's user name and photo.
		SharedPreferences sharedPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);

		String userName = sharedPreferences.getString("userName", null);
		String userPhoto = sharedPreferences.getString("userPhoto", null);

		View headerLayout = navigationView.getHeaderView(0);
		TextView UserName = (TextView) headerLayout.findViewById(R.id.txtHeaderUserName);
		UserName.setText(userName);

		ImageView headerImage = (ImageView) headerLayout.findViewById(R.id.imageView);
		// A missing or empty photo value falls back to the platform's default app icon instead of
		// calling ImageLoader.
		if (userPhoto != null && !"".equals(userPhoto)){
			new ImageLoader(this).DisplayImage(userPhoto, headerImage,70);
		}
		else{
			headerImage.setImageResource(android.R.drawable.sym_def_app_icon);
		}

		navigationView.getMenu();
		// Must be set before goToMapRouting, which uses this field, and before any stop list tab
		// click, which uses it without reassigning it.
		fragmentManager = getSupportFragmentManager();
		// After a rotation the fragment manager has already restored the stop list, so it is
		// reused and shown instead of adding a second one.
		if (savedInstanceState != null) {
			// Relies on the "stoplist" tag given in goToMapRouting; on a first launch
			// goToMapRouting adds the fragment instead.
			mStopListFragment = (hwStreetSweeperFragment) fragmentManager.findFragmentByTag("stoplist");
			fragmentManager.beginTransaction().show(mStopListFragment).commit();
		} else {
			goToMapRouting();
		}
	}

	/**
	 * With the drawer open, back only closes it; otherwise the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Handles drawer items, then always closes the drawer and returns true so the item is shown as
	 * selected.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		fragmentManager = getSupportFragmentManager();
		if ("ADVANCED".equals(DEF_INV_MOBILE_MENU)) {
			if (id == R.id.nav_route_selection) {
				// Clearing CURRENT_DASHBOARD means the next map tab click is decided by
				// DEF_DASHBOARD alone.
				CURRENT_DASHBOARD = "";
				// Each dashboard code sets its own title; NB, NR and NP also remove the stop list
				// tab and mark the map tab active.
				if("NC".equals(DEF_DASHBOARD)){
					getSupportActionBar().setTitle("STREET SWEEPER");
					llArrowMap.setVisibility(View.INVISIBLE);
				}
				if("NB".equals(DEF_DASHBOARD)){
					getSupportActionBar().setTitle("BULK YARD");
					llStopList.setVisibility(View.GONE);
					llArrowMap.setVisibility(View.VISIBLE);
					llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
				}
				if("NR".equals(DEF_DASHBOARD)){
					getSupportActionBar().setTitle("RESIDENTIAL");
					llStopList.setVisibility(View.GONE);
					llArrowMap.setVisibility(View.VISIBLE);
					llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
				}

				if("NP".equals(DEF_DASHBOARD)){
					getSupportActionBar().setTitle("SPECIAL PICKUPS");
					llStopList.setVisibility(View.GONE);
					llArrowMap.setVisibility(View.VISIBLE);
					llMap.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
				}

				// For NP the pickup map is added or shown in place; every other code opens
				// RouteSelection as a new activity.
				if ("NP".equals(DEF_DASHBOARD)){
					Bundle b = new Bundle();
					b.putString("route_id",route_id);
					b.putString("crew_id", crew_id);

					if (mMapPickupFragment == null ) {
						mMapPickupFragment= hwStreetSweeperFragment.newInstance();
						mMapPickupFragment.setArguments(b);
						getSupportFragmentManager().beginTransaction().add(R.id.container, mMapPickupFragment).commit();
					}
					else {
						mMapPickupFragment.setArguments(b);
						getSupportFragmentManager().beginTransaction().show(mMapPickupFragment).commit();
					}
				}
				else {
					startActivity(new Intent(this, RouteSelection.class));
				}
			} else if (id == R.id.nav_pre_inspection) {
				CURRENT_DASHBOARD = "";
				// Without a selected truck, TruckSelection opens with action PRE, and the flags
				// clear activities above it and reuse a running instance; with a truck the PRE
				// inspection starts directly.
				if ("".equals(truck_asset_id)) {
					Intent intent = new Intent(this, TruckSelection.class);
					Bundle bundle = new Bundle();
					bundle.putString("action", "PRE");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					new com.caltelor.streetsweeper.utils.Utils().startNewInspection(getApplicationContext(), "PRE");
				}
			} else if (id == R.id.nav_post_inspection) {
				CURRENT_DASHBOARD = "";
				// Same as the pre inspection path but with action POST.
				if ("".equals(truck_asset_id)) {
					Intent intent = new Intent(this, TruckSelection.class);
					Bundle bundle = new Bundle();
					bundle.putString("action", "POST");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					new com.caltelor.streetsweeper.utils.Utils().startNewInspection(getApplicationContext(), "POST");
				}
			} else if (id == R.id.nav_logout) {
				logout();
			}
		}
		else { // Not advanced
			// This branch replaces the whole container with a new fragment or shows a Coming Soon
			// dialog for the other items.
			if (id == R.id.nav_cycle_count) {
				getSupportActionBar().setTitle("Cycle Count");
				hwStreetSweeperFragment cycleCountFragment = new hwStreetSweeperFragment();
				fragmentManager.beginTransaction().replace(R.id.container, cycleCountFragment).commit();
			} else if (id == R.id.nav_transfer) {
				alertNotification(this, "Message", "Coming Soon");
			} else if (id == R.id.nav_release) {
				alertNotification(this, "Message", "Coming Soon");
			} else if (id == R.id.nav_share) {
				alertNotification(this, "Message", "Coming Soon");
			} else if (id == R.id.nav_logout) {
				logout();
			}
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps; only its OK button closes it.
	 */
	public void alertNotification(Context c, String title, String msgString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder
				.setMessage(msgString)
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}

	/**
	 * Runs the shared logout routine with the application context, then finishes this activity.
	 */
	private void logout(){
		new com.caltelor.streetsweeper.utils.Utils().logout(getApplicationContext());
		finish();
	}
	/**
	 * Asks for all five permissions together if any one is missing; it uses request code 1, which
	 * onRequestPermissionsResult ignores.
	 */
	public void GetPermission(){
		String[] reqPermissions = {
				Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.FOREGROUND_SERVICE
		};
		if (!hasPermission(this, reqPermissions))
			ActivityCompat.requestPermissions(this, reqPermissions, 1);
	}
	/**
	 * Returns true when context or permissions is null, or when none are given; otherwise false at
	 * the first permission not granted.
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

	/**
	 * True only if both fine location and external storage read are granted; otherwise a request
	 * starts and the answer arrives later in onRequestPermissionsResult.
	 */
	private boolean checkPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		requestPermissions();
		return false;
	}

	/**
	 * Checks only fine location, but a denial still requests the full set from requestPermissions.
	 */
	private boolean checkLocationPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		requestPermissions();
		return false;
	}

	/**
	 * Uses REQUEST_FINE_LOCATION so onRequestPermissionsResult handles the answer.
	 */
	private void requestPermissions() {
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE},
				REQUEST_FINE_LOCATION);
	}

	/**
	 * Only the first result, fine location since it is listed first, is checked; a grant runs
	 * goToMapRouting and a denial asks again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_FINE_LOCATION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				goToMapRouting();
			} else {
				requestPermissions();
			}
		}
	}

	/**
	 * With no stop list yet it is added under the "stoplist" tag; otherwise replace removes every
	 * other fragment in the container and keeps only the stop list.
	 */
	private void goToMapRouting() {
		Bundle bundle = new Bundle();
		bundle.putString("route_id",route_id);
		bundle.putString("crew_id", crew_id);
		if (mStopListFragment == null) {
			// Make new
			mStopListFragment= new hwStreetSweeperFragment();
			mStopListFragment.setArguments(bundle);
			fragmentManager.beginTransaction().add(R.id.container, mStopListFragment, "stoplist").commit();
		} else {
			mStopListFragment.setArguments(bundle);
			fragmentManager.beginTransaction().replace(R.id.container, mStopListFragment).commit();
		}
	}

	/**
	 * Sends a broadcast to AlarmReceiver with an empty action; FLAG_UPDATE_CURRENT updates the
	 * extras of a matching existing PendingIntent with request code 0.
	 */
	private void setRecurringAlarm(Context context) {

		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		Bundle extras = new Bundle();
		extras.putString("action", "");
		alarmIntent.putExtras(extras);
		tracking = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		//Alarm Manager to repeat the Alarm
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), UPDATE_INTERVAL, tracking);
	}
	/**
	 * Forwards to the stop list fragment and does nothing if that fragment has not been created
	 * yet.
	 */
	public void STARTGPS(String message){
		if (mStopListFragment != null){mStopListFragment.STARTGPS(message);}
	}
	/**
	 * Same forwarding as STARTGPS for the stop request.
	 */
	public void STOPGPS(String message) {
		if (mStopListFragment != null){mStopListFragment.STOPGPS(message);}
	}
}
