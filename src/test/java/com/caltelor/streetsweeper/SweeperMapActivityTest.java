/*
 * Exercises the map screen hwmSweeperMapActivity end to end: each test logs in through StandIn,
 * opens the screen with the intent the login produced, and feeds GPS fixes to Robolectric's
 * LocationManager, while StreetGeocoder answers every address lookup. Runs are started and stopped
 * with buttons or street-row labels, and the confirmation dialog is answered to save, email or
 * cancel. Saved runs and tracker toggles are then read back from the server's records. The clock
 * and accuracy fields are shared by every feed call in a test, so a test changes accuracy between
 * calls to have fixes dropped. The helpers mapOf, inCommaLocale and refuseThenGrant are also used
 * by the second map screen's tests.
 */
package com.caltelor.streetsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5 record a sweep run, J6 map menu, J7 TP street list, J8 street trackers, on the map screen A. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SweeperMapActivityTest.StreetGeocoder.class)
public class SweeperMapActivityTest {
    /**
     * Built per test, so each test has its own server, and its constructor points registration_url
     * at it before any screen opens.
     */
    private final StandIn standIn = new StandIn();
    private final LocationManager gps = (LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    /**
     * Time in milliseconds of the last fed fix; feed adds 2000 before each fix, so the first one
     * is stamped 2001.
     */
    private long clock = 1;
    /**
     * Accuracy in meters given to each fed fix; a test sets 1000 to make the screen drop a fix
     * during a run.
     */
    private float accuracy = 5;

    /**
     * Runs before each test, so both providers are on and fine location is granted before any
     * screen asks for it.
     */
    @Before
    public void gpsOn() {
        StandIn.gpsOn();
    }

    @After
    public void stopServer() {
        standIn.stop();
    }

    @Test
    public void recordsAndSavesARun() throws Exception {
        hwmSweeperMapActivity a = open("DEMO", "DEMO", "demo123").get();
        GoogleMap map = mapOf(a);
        a.findViewById(R.id.btn_START).performClick();
        // Each step of 0.001 degrees of latitude counts as 364.812 feet, so three fixes make two
        // steps: 729.624 feet, 222.389 meters and 0.138 miles, as the dialog then states. Each fix
        // also adds one polyline.
        feed(40.0, -89.0, 40.001, -89.0, 40.002, -89.0);
        assertEquals(3, map.getPolylines().size());
        AlertDialog dialog = stop(a);

        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("Distance Traveled: 729.624 Feet\r\n"));
        assertTrue(message, message.contains("Distance Traveled: 222.389 Meters\r\n Distance Traveled: 0.138 Miles"));
        // The positive button saves: the run is posted, and the map's lines are cleared once the
        // reply comes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast().contains("SUCCESS"));

        JSONObject run = standIn.server.runs().get(0);
        // ConditionCode holds the fixes as lat,lng pairs joined by ^; rec_source_ref_no holds the
        // distance in feet, Address the start and rec_source_ref the end, each built by
        // StreetGeocoder from the latitude.
        assertEquals("40.0,-89.0^40.001,-89.0^40.002,-89.0", run.getString("ConditionCode"));
        assertEquals("729.624", run.getString("rec_source_ref_no"));
        assertEquals("40.0 Main St, Springfield, United States", run.getString("Address"));
        assertEquals("40.002 Main St, Springfield, United States", run.getString("rec_source_ref"));
        assertEquals("3", run.getString("crew_id"));
        assertEquals(0, map.getPolylines().size());
    }

    @Test
    public void ownGpsListenerAfterResumeEmailAndCancel() {
        ActivityController<hwmSweeperMapActivity> screen = open("DEMO", "DEMO", "demo123");
        hwmSweeperMapActivity a = screen.get();
        GoogleMap map = mapOf(a);
        // Back on the screen with the map ready, A's own GPS listener joins the fused one: each fix
        // reaches onLocationChanged twice, and the repeated points add no distance.
        screen.pause().resume();
        a.findViewById(R.id.btn_START).performClick();
        feed(40.0, -89.0, 40.001, -89.0);
        // Two fixes, each delivered twice, make four polylines, while the distance stays at one
        // step: 364.812 feet.
        assertEquals(4, map.getPolylines().size());
        stop(a).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The started intent carries the mail in its EXTRA_INTENT extra, so the mail's type and
        // text are read from there.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Start Address: 40.0 Main St, Springfield, United States\r\n"));
        assertTrue(text, text.contains("End Address: 40.001 Main St, Springfield, United States\r\n"));
        assertTrue(text, text.contains("Distance Traveled (Feet): 364.812\r\n"));
        // Emailing also clears the lines, so the second run below starts on an empty map.
        assertEquals(0, map.getPolylines().size());

        a.findViewById(R.id.btn_START).performClick();
        feed(40.002, -89.0);
        assertFalse(map.getPolylines().isEmpty());
        // The negative button cancels: the lines are cleared and nothing is posted, as the empty
        // runs list shows.
        stop(a).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map.getPolylines().size());
        assertTrue(standIn.server.runs().isEmpty());
    }

    @Test
    public void onlyAccurateFixesDuringARunAreRecorded() {
        hwmSweeperMapActivity a = open("DEMO", "DEMO", "demo123").get();
        // A fix fed before START must not become the run's first point.
        feed(40.0, -89.0);
        a.findViewById(R.id.btn_START).performClick();
        feed(40.001, -89.0);
        // This fix is far off and inaccurate, so 41.0 must never enter the run or add distance.
        accuracy = 1000;
        feed(41.0, -89.0);
        accuracy = 5;
        feed(40.002, -89.0);
        stop(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> !standIn.server.runs().isEmpty());

        // Only the two accurate fixes fed after START remain, one step apart: 364.812 feet.
        assertEquals("40.001,-89.0^40.002,-89.0", standIn.server.runs().get(0).optString("ConditionCode"));
        assertEquals("364.812", standIn.server.runs().get(0).optString("rec_source_ref_no"));
    }

    @Test
    public void menuSetsMapTypeAndTraffic() {
        hwmSweeperMapActivity a = open("DEMO", "DEMO", "demo123").get();
        GoogleMap map = mapOf(a);
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        // Item 1 of the options menu holds the map-type submenu. Items 0 to 3 are the types in the
        // order of expected, and item 4 is Traffic.
        MenuBuilder types = (MenuBuilder) menu.getItem(1).getSubMenu();
        assertEquals("Traffic", types.getItem(4).getTitle().toString());

        int[] expected = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN};
        // The loop runs in descending order and ends on NORMAL after other types have been set, so
        // that check cannot pass on the map's starting type alone.
        for (int i = 3; i >= 0; i--) {
            types.performItemAction(types.getItem(i), 0);
            assertEquals(expected[i], map.getMapType());
        }
        // Traffic toggles: the first selection turns it on and the second turns it off.
        types.performItemAction(types.getItem(4), 0);
        assertTrue(map.isTrafficEnabled());
        types.performItemAction(types.getItem(4), 0);
        assertFalse(map.isTrafficEnabled());
    }

    @Test
    public void tpStreetRunIsSubmittedUnderItsAsset() throws Exception {
        // Member TP opens the screen with route ZONE-A and three street rows; row 1 is Oak Ave.
        hwmSweeperMapActivity a = open("TP", "TARA", "tp-pass1").get();
        ListView list = streets(a);
        assertEquals("Route: ZONE-A", a.getSupportActionBar().getTitle().toString());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Oak Ave, Main St to Park Rd", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());

        // Each row's status label is its own start and stop control: it reads START when idle and
        // STOP while its run records.
        TextView label = row(list, 1).findViewById(R.id.txtstatuscode);
        assertEquals("START", label.getText().toString());
        label.performClick();
        feed(25.67, -80.31, 25.671, -80.31);
        assertEquals("STOP", label.getText().toString());
        label.performClick();
        // No confirmation dialog is answered here, so the test waits directly on the server's
        // runs.
        StandIn.await(() -> !standIn.server.runs().isEmpty());

        JSONObject run = standIn.server.runs().get(0);
        // asset_id carries the row's asset, 9102 for Oak Ave, and the label is back to START
        // afterwards.
        assertEquals("9102", run.getString("asset_id"));
        assertEquals("25.67,-80.31^25.671,-80.31", run.getString("ConditionCode"));
        assertEquals("364.812", run.getString("rec_source_ref_no"));
        assertEquals("7", run.getString("crew_id"));
        assertEquals("START", label.getText().toString());
    }

    @Test
    public void streetTrackerCheckboxIsStored() {
        hwmSweeperMapActivity a = open("TP", "TARA", "tp-pass1").get();
        CheckBox box = row(streets(a), 0).findViewById(R.id.cbComplete);
        // Checking the box sends a GPSTracker request. The reply shows in a Results dialog, and
        // the server keeps the flag under the member's key and the street's asset.
        box.performClick();

        assertEquals("SUCCESS", reply());
        assertEquals("1", standIn.server.onOffFlag("TP-KEY-7F3A", "9101"));
        assertTrue(box.isChecked());
    }

    @Test
    public void trackerRefusedUnchecksTheBox() throws Exception {
        hwmSweeperMapActivity a = open("TP", "TARA", "tp-pass1").get();
        CheckBox box = row(streets(a), 2).findViewById(R.id.cbComplete);
        // Pine Rd has since been taken off the zone on the server.
        standIn.server.data().getJSONArray("members").getJSONObject(0).getJSONArray("zones")
                .getJSONObject(0).getJSONArray("streets").remove(2);
        // The row still shows Pine Rd, but the server no longer knows asset 9103, so its refusal
        // must undo the tick.
        box.performClick();

        assertEquals("Unknown asset 9103", reply());
        assertFalse(box.isChecked());
        // Exactly one tracker request arrives, so undoing the box did not send another.
        assertEquals(1, standIn.server.received("GPSTracker").size());
    }

    /** The message of the "Results" dialog the tracker reply opens. */
    private static String reply() {
        // Waits for a showing dialog titled Results, so an earlier dialog or one still opening is
        // not read.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Results".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private ActivityController<hwmSweeperMapActivity> open(String member, String user, String password) {
        Intent next = standIn.login(member, user, password);
        // The intent from login is used as it is, so the screen gets whatever extras the login
        // produced.
        ActivityController<hwmSweeperMapActivity> screen = Robolectric.buildActivity(hwmSweeperMapActivity.class, next).setup();
        // A condition that is already true still idles the main looper once, running what setup
        // posted.
        StandIn.await(() -> true);
        return screen;
    }

    static GoogleMap mapOf(FragmentActivity a) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        StandIn.await(() -> map[0] != null);
        return map[0];
    }

    private static ListView streets(hwmSweeperMapActivity a) {
        ListView list = a.findViewById(android.R.id.list);
        // Rows exist only once the adapter is set and the list has laid out children, which is
        // what row() reads.
        StandIn.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static View row(ListView list, int i) {
        // getChildAt counts visible rows, so i matches the adapter position only while the list
        // stays at its top; none of these tests scroll it.
        return list.getChildAt(i);
    }

    /** STOP, then the confirmation once both address lookups are done. */
    private static AlertDialog stop(hwmSweeperMapActivity a) {
        a.findViewById(R.id.btn_STOP).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog right after STOP is the confirmation; any other dialog shown during
        // the address lookups must close before its buttons are used.
        StandIn.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d != dialog && d.isShowing()));
        return dialog;
    }

    /** Feeds fixes (lat, lng pairs) to Android's GPS provider, 2 s apart. */
    void feed(double... latLng) {
        // latLng must hold pairs, since each pass reads index i and i + 1.
        for (int i = 0; i < latLng.length; i += 2) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latLng[i]);
            fix.setLongitude(latLng[i + 1]);
            fix.setAccuracy(accuracy);
            // Wall time and elapsed realtime advance together, so consecutive fixes are 2 s apart
            // on either clock.
            clock += 2000;
            fix.setTime(clock);
            fix.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(clock));
            shadowOf(gps).simulateLocation(fix);
            // The looper runs after each fix, so the screen handles it before the next one
            // arrives.
            StandIn.await(() -> true);
        }
    }

    /**
     * Android's Geocoder answering as a geocoding backend would, "<lat> Main St" for any point.
     * (Robolectric's ShadowGeocoder keeps setFromLocation answers per Geocoder instance, and the
     * app makes a new Geocoder for each lookup.)
     */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            // latitude + " Main St" uses Double.toString, which reads the same in any locale, so
            // 40.0 gives "40.0 Main St" even inside inCommaLocale. The expected addresses join
            // line, locality and country with ", ".
            address.setAddressLine(0, latitude + " Main St");
            address.setLocality("Springfield");
            address.setCountryName("United States");
            List<Address> found = new ArrayList<>();
            found.add(address);
            return found;
        }
    }

    @Test
    public void tpRunUnderACommaLocalePostsThisRunsAddresses() throws Exception {
        hwmSweeperMapActivity a = open("TP", "TARA", "tp-pass1").get();
        TextView label = row(streets(a), 0).findViewById(R.id.txtstatuscode);
        label.performClick();
        feed(25.67, -80.31, 25.671, -80.31);
        // Only the stop runs under a decimal-comma locale, where distance and addresses are built,
        // and the distance must still come out as 364.812 with a point.
        inCommaLocale(label::performClick);
        StandIn.await(() -> !standIn.server.runs().isEmpty());

        JSONObject run = standIn.server.runs().get(0);
        assertEquals("364.812", run.getString("rec_source_ref_no"));
        assertEquals("25.67 Main St, Springfield, United States", run.getString("Address"));
        assertEquals("25.671 Main St, Springfield, United States", run.getString("rec_source_ref"));
    }

    @Test
    public void gpsListenerGoesWithTheScreen() {
        ActivityController<hwmSweeperMapActivity> screen = open("DEMO", "DEMO", "demo123");
        mapOf(screen.get());
        screen.pause().resume();
        screen.pause().stop().destroy();
        // After the resume added the screen's own GPS listener, destroy must leave none registered
        // with the LocationManager.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void refusedLocationIsNotAskedAgainAndAGrantSetsUpTheMap() {
        // Denying fine location after the @Before grant makes the screen ask for it when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        hwmSweeperMapActivity a = open("DEMO", "DEMO", "demo123").get();
        refuseThenGrant(a, mapOf(a));
    }

    /** Runs r with a default locale that writes a decimal comma. */
    public static void inCommaLocale(Runnable r) {
        Locale locale = Locale.getDefault();
        // Germany's locale writes 364,812. The finally block restores the default even if r
        // throws, so later code keeps its locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            r.run();
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Answers the screen's location request: a refusal asks no more, a grant turns the map's location layer on. */
    static void refuseThenGrant(Activity a, GoogleMap map) {
        // This is the request the screen made on opening. A refusal must not lead to a new
        // request, so the same object must stay last.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        assertFalse(map.isMyLocationEnabled());

        // Granting through gpsOn first makes the app's own permission check agree with the granted
        // result.
        StandIn.gpsOn();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        StandIn.await(() -> true);
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void refusedUncheckDoesNotSwallowTheNextToggle() throws Exception {
        ListView list = streets(open("TP", "TARA", "tp-pass1").get());
        CheckBox box = row(list, 0).findViewById(R.id.cbComplete);
        box.performClick();
        assertEquals("SUCCESS", reply());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Main St has since been taken off the zone on the server, so unchecking it is refused.
        standIn.server.data().getJSONArray("members").getJSONObject(0).getJSONArray("zones")
                .getJSONObject(0).getJSONArray("streets").remove(0);
        // The server no longer has 9101, so this uncheck is refused; the toggle on row 1
        // afterwards must still go through.
        box.performClick();
        assertEquals("Unknown asset 9101", reply());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((CheckBox) row(list, 1).findViewById(R.id.cbComplete)).performClick();
        // Three requests: the check, the refused uncheck and row 1's check.
        StandIn.await(() -> standIn.server.received("GPSTracker").size() == 3);
        assertEquals("1", standIn.server.onOffFlag("TP-KEY-7F3A", "9102"));
    }
}
