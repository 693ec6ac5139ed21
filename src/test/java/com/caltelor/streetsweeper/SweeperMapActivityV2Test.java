package com.caltelor.streetsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: the second map screen, hwmSweeperMapActivityv2 (A2), which nothing in the app opens. */
@RunWith(RobolectricTestRunner.class)
public class SweeperMapActivityV2Test {
    private final StandIn standIn = new StandIn();
    private final LocationManager gps = (LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    @After
    public void stopServer() {
        standIn.stop();
    }

    @Test
    public void startStopAndSaveAsItsCodeGives() throws Exception {
        StandIn.gpsOn();
        standIn.login("DEMO", "DEMO", "demo123");
        hwmSweeperMapActivityv2 a = Robolectric.buildActivity(hwmSweeperMapActivityv2.class).setup().get();
        assertTrue(SweeperMapActivityTest.mapOf(a).isMyLocationEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.btn_STOP).getVisibility());

        a.findViewById(R.id.btn_START).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.btn_START).getVisibility());
        // A2 has no location listener: the fixes fed during the run are not recorded.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.0);
        fix.setLongitude(-89.0);
        shadowOf(gps).simulateLocation(fix);
        a.findViewById(R.id.btn_STOP).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(" Distance Traveled: 0.0 Feet\r\n"));
        assertEquals("SEND EMAIL", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast().contains("SUCCESS"));

        JSONObject run = standIn.server.runs().get(0);
        assertEquals("", run.getString("ConditionCode"));
        assertEquals("0.0", run.getString("rec_source_ref_no"));
        assertEquals("STREETS", run.getString("SvcType"));
    }

    @Test
    public void gpsOffAsksForLocationSettings() {
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        hwmSweeperMapActivityv2 a = Robolectric.buildActivity(hwmSweeperMapActivityv2.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS Settings", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void logoutClearsTheScreensAbove() {
        hwmSweeperMapActivityv2 a = Robolectric.buildActivity(hwmSweeperMapActivityv2.class).setup().get();
        a.logout();

        int flags = shadowOf(a).getNextStartedActivity().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, flags & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, flags & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
