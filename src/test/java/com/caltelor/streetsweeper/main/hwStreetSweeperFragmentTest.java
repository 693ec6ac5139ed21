/*
 * Works the route stop list inside RoutingMainActivity: each test logs in, turns GPS on, opens
 * route 12 and waits until every adapter row has its view. A row's status text starts and stops a
 * run while simulated GPS fixes are recorded, and Stop sends the run, which is then checked among
 * the server's stored runs. A row's checkbox sends the tracker flag and the list reloads from the
 * stored state. The tests replace memberKey with an unknown key to get a refusal, which must
 * uncheck the box, show the server's message and leave the next toggle working.
 */
package com.caltelor.streetsweeper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.StandIn;
import com.caltelor.streetsweeper.SweeperMapActivityTest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J12 route stop list with START/STOP runs; J8 the tracker checkbox on its rows. */
@RunWith(RobolectricTestRunner.class)
public class hwStreetSweeperFragmentTest {
    private final StandIn standIn = new StandIn();
    private RecyclerView list;

    @Before
    public void openRoute() {
        StandIn.grantMainScreenPermissions();
        StandIn.gpsOn();
        standIn.login("WP", "walt", "wp-pass1");
        Intent intent = new Intent().putExtra("route_id", "12").putExtra("crew_id", "12");
        RoutingMainActivity main = Robolectric.buildActivity(RoutingMainActivity.class, intent).setup().get();
        list = main.findViewById(R.id.listView);
        awaitRows();
    }

    @After
    public void stopServer() {
        standIn.stop();
    }

    /**
     * Rows are ready when the adapter exists and every item has a child view; with this route that
     * is two.
     */
    private void awaitRows() {
        StandIn.await(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
    }

    private View row(int i) {
        return list.getChildAt(i);
    }

    /**
     * Each fix is offset by the given seconds in both wall-clock and elapsed time, so successive
     * calls are ordered in time; the accuracy is 5 metres.
     */
    private static void fix(double lat, double lng, int second) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis() + second * 1000L);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + TimeUnit.SECONDS.toNanos(second));
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(l);
        StandIn.await(() -> true);
    }

    @Test
    public void startStopOnAStopRecordsAndSubmitsTheRun() {
        // The route has two stops, and the first row reads Start until it is clicked.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("100-400 Main St", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        TextView start = row(0).findViewById(R.id.txtstatuscode);
        assertEquals("Start", start.getText().toString());

        start.performClick();
        assertEquals("Stop", start.getText().toString());
        fix(34.0000, -118.0000, 0);
        fix(34.0010, -118.0000, 2);
        fix(34.0020, -118.0000, 4);
        // Counts the MemberDataA requests before Stop; the wait below is for the new one that
        // follows the submit.
        int loads = standIn.server.received("MemberDataA").size();
        start.performClick();
        StandIn.await(() -> standIn.server.received("MemberDataA").size() > loads);

        JSONObject run = standIn.server.runs().get(0);
        assertEquals("5001", run.optString("asset_id"));
        // The points are sent as lat,lng pairs joined by ^, in the order they were recorded.
        assertEquals("34.0,-118.0^34.001,-118.0^34.002,-118.0", run.optString("ConditionCode"));
        assertEquals(3, run.optJSONArray("points").length());
        // two 0.001 degree steps of latitude: about 729.6 feet
        assertEquals(729.6, Double.parseDouble(run.optString("rec_source_ref_no")), 0.5);
        // A SUCCESS toast follows the submit, and the reloaded list still has both stops.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("SUCCESS"));
        awaitRows();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void trackerCheckboxStoresTheFlag() {
        CheckBox box = row(0).findViewById(R.id.cbComplete);
        assertFalse(box.isChecked());
        Object before = list.getAdapter();
        box.performClick();
        // The click leads to a list reload, so a new adapter marks that the reply has arrived.
        StandIn.await(() -> list.getAdapter() != before);

        // The server stores flag 1 for the session key and asset 5001.
        assertEquals("1", standIn.server.onOffFlag("WP-KEY-22C9", "5001"));

        assertEquals("SUCCESS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the reloaded list shows the stored flag
        awaitRows();
        assertTrue(((CheckBox) row(0).findViewById(R.id.cbComplete)).isChecked());
    }

    @Test
    public void trackerRefusedByTheServerIsUncheckedWithItsMessage() {
        // the session key is no longer known to the service
        StandIn.prefs("login_data").edit().putString("memberKey", "EXPIRED").commit();
        CheckBox box = row(0).findViewById(R.id.cbComplete);
        box.performClick();
        StandIn.await(() -> "Invalid member key".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // The box reverts to unchecked, after exactly one GPSTracker request.
        assertFalse(box.isChecked());
        assertEquals(1, standIn.server.received("GPSTracker").size());
    }

    @Test
    @Config(shadows = SweeperMapActivityTest.StreetGeocoder.class)
    public void runUnderACommaLocaleIsSubmittedWithItsAddresses() {
        TextView start = row(0).findViewById(R.id.txtstatuscode);
        start.performClick();
        fix(34.0, -118.0, 0);
        fix(34.001, -118.0, 2);
        // Stop runs under a locale with a decimal comma, yet the distance must be sent with a dot:
        // one 0.001 degree step gives 364.812 feet.
        SweeperMapActivityTest.inCommaLocale(start::performClick);
        StandIn.await(() -> !standIn.server.runs().isEmpty());

        JSONObject run = standIn.server.runs().get(0);
        assertEquals("364.812", run.optString("rec_source_ref_no"));
        // The geocoder shadow supplies the addresses: the first fix goes to Address and the last
        // fix to rec_source_ref.
        assertEquals("34.0 Main St, Springfield, United States", run.optString("Address"));
        assertEquals("34.001 Main St, Springfield, United States", run.optString("rec_source_ref"));
    }

    @Test
    public void refusedUncheckDoesNotSwallowTheNextToggle() throws Exception {
        // Elm St comes checked; the session key has expired when it is unchecked
        String key = StandIn.prefs("login_data").getString("memberKey", null);
        StandIn.prefs("login_data").edit().putString("memberKey", "EXPIRED").commit();
        ((CheckBox) row(1).findViewById(R.id.cbComplete)).performClick();
        // the list reload that follows the reply is slow to come back
        CountDownLatch slow = StandIn.slowSerialTasks();
        StandIn.await(() -> "Invalid member key".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // Restores the valid key, then toggles the first row while the reload is still held.
        StandIn.prefs("login_data").edit().putString("memberKey", key).commit();
        ((CheckBox) row(0).findViewById(R.id.cbComplete)).performClick();
        slow.countDown();
        StandIn.await(() -> standIn.server.received("GPSTracker").size() == 2);
        // The second toggle still reaches the server and stores flag 1 for asset 5001.
        assertEquals("1", standIn.server.onOffFlag(key, "5001"));
    }
}
