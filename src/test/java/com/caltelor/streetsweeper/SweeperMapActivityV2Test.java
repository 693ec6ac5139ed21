/*
 * Tests the second map screen, built directly with Robolectric. They cover a start, stop and save
 * with no recorded fix, the GPS-settings prompt when the GPS provider is off, and the logout
 * intent's flags. They also cover a two-fix run stopped under a decimal-comma locale, and the
 * location permission refusal and grant. SweeperMapActivityTest's map, locale and permission
 * helpers are reused.
 */
package com.caltelor.streetsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
        // Built without the login's intent, so only what the login left behind in the app reaches
        // this screen.
        hwmSweeperMapActivityv2 a = Robolectric.buildActivity(hwmSweeperMapActivityv2.class).setup().get();
        assertTrue(SweeperMapActivityTest.mapOf(a).isMyLocationEnabled());
        // STOP starts hidden and START hides once pressed, so only one of them shows at a time.
        assertEquals(View.GONE, a.findViewById(R.id.btn_STOP).getVisibility());

        a.findViewById(R.id.btn_START).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.btn_START).getVisibility());
        // A fix fed before the location client has connected is not recorded.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.0);
        fix.setLongitude(-89.0);
        // The looper is not run between START and this fix, so the screen has not yet connected
        // and the run stays empty.
        shadowOf(gps).simulateLocation(fix);
        a.findViewById(R.id.btn_STOP).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(" Distance Traveled: 0.0 Feet\r\n"));
        assertEquals("SEND EMAIL", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast().contains("SUCCESS"));

        JSONObject run = standIn.server.runs().get(0);
        // With no points the run posts an empty ConditionCode and a distance of 0.0, under service
        // type STREETS.
        assertEquals("", run.getString("ConditionCode"));
        assertEquals("0.0", run.getString("rec_source_ref_no"));
        assertEquals("STREETS", run.getString("SvcType"));
    }

    @Test
    public void gpsOffAsksForLocationSettings() {
        // Only GPS is turned off and no login is made: the prompt comes from the provider check on
        // open.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        hwmSweeperMapActivityv2 a = Robolectric.buildActivity(hwmSweeperMapActivityv2.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS Settings", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void logoutClearsTheScreensAbove() {
        hwmSweeperMapActivityv2 a = Robolectric.buildActivity(hwmSweeperMapActivityv2.class).setup().get();
        a.logout();

        int flags = shadowOf(a).getNextStartedActivity().getFlags();
        // Each flag is masked out on its own, so other flags on the intent do not affect the
        // checks.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, flags & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, flags & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    @Config(shadows = SweeperMapActivityTest.StreetGeocoder.class)
    public void runIsRecordedWithItsAddressesUnderACommaLocale() {
        StandIn.gpsOn();
        standIn.login("DEMO", "DEMO", "demo123");
        hwmSweeperMapActivityv2 a = Robolectric.buildActivity(hwmSweeperMapActivityv2.class).setup().get();
        a.findViewById(R.id.btn_START).performClick();
        // Runs the looper once after START, so the location client connects before the fixes come.
        StandIn.await(() -> true);
        for (int i = 0; i < 2; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // i = 0 gives 40.0 at 2 s and i = 1 gives 40.001 at 4 s: one step of 0.001 degrees, or
            // 364.812 feet.
            fix.setLatitude(40.0 + i / 1000.0);
            fix.setLongitude(-89.0);
            fix.setTime(2000 * (i + 1));
            fix.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(2 * (i + 1)));
            shadowOf(gps).simulateLocation(fix);
            StandIn.await(() -> true);
        }
        SweeperMapActivityTest.inCommaLocale(a.findViewById(R.id.btn_STOP)::performClick);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Each line of this screen's message begins with a space, unlike the first map screen's
        // email text.
        assertTrue(message, message.startsWith(" Start Address: 40.0 Main St, Springfield, United States\r\n"));
        assertTrue(message, message.contains(" End Address: 40.001 Main St, Springfield, United States\r\n"));
        assertTrue(message, message.contains(" Distance Traveled: 364.812 Feet\r\n"));
    }

    @Test
    public void refusedLocationIsNotAskedAgainAndAGrantEnablesTheLayer() {
        // Fine location is denied so the screen asks for it on open; the helper then refuses and
        // grants it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        hwmSweeperMapActivityv2 a = Robolectric.buildActivity(hwmSweeperMapActivityv2.class).setup().get();
        SweeperMapActivityTest.refuseThenGrant(a, SweeperMapActivityTest.mapOf(a));
    }
}
