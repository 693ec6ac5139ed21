/*
 * Drives the truck-number screen through its outcomes after logging in as member WP before each
 * test, and stops the StandIn server after each. The submit helper opens TruckSelection with an
 * "action" extra, types a truck number and presses Submit. The tests then run the main looper
 * until a started activity or an alert appears, and check what landed in the login_data and
 * membership_data preferences. The last test presses Up instead of submitting and checks that the
 * login state is cleared.
 */
package com.caltelor.streetsweeper.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.caltelor.streetsweeper.LoginActivity;
import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.StandIn;
import com.caltelor.streetsweeper.inspection.InspectionForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10 choose a truck; J16 log out with Up. */
@RunWith(RobolectricTestRunner.class)
public class TruckSelectionTest {
    /**
     * One instance per test, so each test gets its own server and a fresh registration_url in
     * membership_data.
     */
    private final StandIn standIn = new StandIn();

    @Before
    public void logIn() {
        standIn.login("WP", "walt", "wp-pass1");
    }

    @After
    public void stopServer() {
        standIn.stop();
    }

    /**
     * The screen is returned right after the click without waiting, so each caller waits for the
     * reply it expects.
     */
    private TruckSelection submit(String action, String truck) {
        Intent intent = new Intent().putExtra("action", action);
        TruckSelection screen = Robolectric.buildActivity(TruckSelection.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txtTruckID)).setText(truck);
        screen.findViewById(R.id.btnSubmit).performClick();
        return screen;
    }

    @Test
    public void knownTruckIsStoredAndOpensItsInspection() {
        submit("PRE", "SW-201");
        // A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
        // a local; await keeps idling the looper until a started activity appears.
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = StandIn.nextActivity()) != null);

        assertEquals(InspectionForm.class.getName(), next[0].getComponent().getClassName());
        assertEquals("PRE", next[0].getStringExtra("action"));
        // 8801 is the asset id the server gave for SW-201, and the same id and code must then be
        // in login_data.
        assertEquals("8801", next[0].getStringExtra("asset_id"));
        assertEquals("SW-201", next[0].getStringExtra("asset_code"));
        assertEquals("8801", StandIn.prefs("login_data").getString("truck_asset_id", null));
        assertEquals("SW-201", StandIn.prefs("login_data").getString("truck_asset_code", null));
    }

    @Test
    public void withoutAnActionTheMemberDashboardPicksRouteSelection() {
        // WP's DEF_MOBILEDASHBOARD is NC
        submit(null, "VAN-7");
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = StandIn.nextActivity()) != null);

        // With a null action the next screen follows the member's dashboard setting instead of
        // opening an inspection.
        assertEquals(RouteSelection.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void unknownTruckGetsAnAlertAndNothingIsStored() {
        submit("POST", "NO-SUCH");
        StandIn.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Invalid truck #. Please check with an administrator"));

        // The alert is the only outcome: no truck keys are written and no started activity is
        // waiting.
        assertFalse(StandIn.prefs("login_data").contains("truck_asset_id"));
        assertNull(StandIn.nextActivity());
    }

    @Test
    public void upLogsOut() {
        // The screen is opened without an intent, and Up is a RoboMenuItem with android.R.id.home
        // passed straight to onOptionsItemSelected.
        TruckSelection screen = Robolectric.buildActivity(TruckSelection.class).setup().get();
        MenuItem up = new RoboMenuItem(android.R.id.home);
        screen.onOptionsItemSelected(up);

        assertFalse(StandIn.prefs("login_data").getBoolean("loginValid", false));
        assertFalse(StandIn.prefs("membership_data").contains("member_url_web_services"));
        assertEquals(LoginActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }
}
