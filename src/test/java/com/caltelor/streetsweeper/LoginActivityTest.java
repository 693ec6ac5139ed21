/*
 * Checks the login screen's outcomes against StandIn: which activity is started next, what is
 * saved under login_data and membership_data, and the dialogs shown. Most tests log in with
 * StandIn.login, which returns the intent that login starts; others build LoginActivity or
 * hwmSweeperMapActivity with Robolectric and call their handlers directly. Waits use StandIn.await
 * with a condition, because replies arrive from background tasks.
 */
package com.caltelor.streetsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;

import com.caltelor.streetsweeper.Routes.RouteSelection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 log in, J3 saved login, J4 free entry, J16 log out from the map screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own StandIn, stopped
     * in stopServer.
     */
    private final StandIn standIn = new StandIn();

    @After
    public void stopServer() {
        standIn.stop();
    }

    @Test
    public void loginStoresSessionAndOpensMap() {
        // Member and user are typed in lower case, yet memberCode and userCode are asserted as
        // DEMO.
        Intent next = standIn.login("demo", "demo", "demo123");

        assertEquals(hwmSweeperMapActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences login = StandIn.prefs("login_data");
        assertTrue(login.getBoolean("loginValid", false));
        assertEquals("DEMO-KEY-19B4", login.getString("memberKey", null));
        assertEquals("DEMO", login.getString("memberCode", null));
        assertEquals("DEMO", login.getString("userCode", null));
        SharedPreferences membership = StandIn.prefs("membership_data");
        assertTrue(membership.getBoolean("membershipValid", false));
        // Background tasks read member_url_web_services and append service paths to it, so it must
        // equal StandIn's server address.
        assertEquals(standIn.server.url(), membership.getString("member_url_web_services", null));
        // Asserting "" rather than the null default proves the key is saved, even though empty.
        assertEquals("", membership.getString("DEF_MOBILEDASHBOARD", null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Welcome to Excellence "));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.txtMember)).setText("DEMO");
        ((EditText) form.findViewById(R.id.txtUsername)).setText("DEMO");
        ((EditText) form.findViewById(R.id.txtPassword)).setText("wrong");
        // The handler is called directly instead of by a button click.
        form.doLogin(null);
        // the "Logging in..." progress closes once the reply is handled
        StandIn.await(() -> !ShadowDialog.getShownDialogs().get(0).isShowing());

        // The refusal text is read from the latest alert dialog, and no activity may be queued
        // after it.
        assertEquals("Invalid User ID or Password",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Passes both when loginValid is saved as false and when it was never written, because the
        // default is false.
        assertFalse(StandIn.prefs("login_data").getBoolean("loginValid", false));
        assertNull(StandIn.nextActivity());
    }

    @Test
    public void memberWPOpensRouteSelection() {
        // Member WP is sent to RouteSelection rather than to the map screen.
        Intent next = standIn.login("WP", "walt", "wp-pass1");

        assertEquals(RouteSelection.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedLoginSkipsTheForm() {
        standIn.login("DEMO", "DEMO", "demo123");

        // With a saved login, only setting up the form already queues the map screen.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(hwmSweeperMapActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    @Test
    public void freeEntryOpensMapWithoutSave() {
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        form.doFree(null);
        Intent next = StandIn.nextActivity();
        assertEquals(hwmSweeperMapActivity.class.getName(), next.getComponent().getClassName());

        hwmSweeperMapActivity map = Robolectric.buildActivity(hwmSweeperMapActivity.class, next).setup().get();
        // Pressing START then STOP on a free entry shows a dialog whose positive button is hidden,
        // leaving only CANCEL.
        map.findViewById(R.id.btn_START).performClick();
        map.findViewById(R.id.btn_STOP).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("CANCEL", dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(android.view.View.GONE, dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void logoutFromMapMenu() {
        Intent next = standIn.login("DEMO", "DEMO", "demo123");
        hwmSweeperMapActivity map = Robolectric.buildActivity(hwmSweeperMapActivity.class, next).setup().get();
        // A MenuBuilder is filled through onCreateOptionsMenu so the first item can be checked for
        // its Logout title and invoked without any action bar.
        MenuBuilder menu = new MenuBuilder(map);
        map.onCreateOptionsMenu(menu);
        MenuItem logout = menu.getItem(0);
        assertEquals("Logout", logout.getTitle().toString());
        menu.performItemAction(logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the logout dialog clears loginValid; the service address is also removed and
        // LoginActivity is queued.
        StandIn.await(() -> !StandIn.prefs("login_data").getBoolean("loginValid", false));

        assertFalse(StandIn.prefs("membership_data").contains("member_url_web_services"));
        assertEquals(LoginActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }

    @Test
    public void freeEntryAfterWPLoginOpensRouteSelection() {
        standIn.login("WP", "walt", "wp-pass1");
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // As at 519, building the form after a saved login queues a screen; it is taken off here
        // so the next check sees only the one doFree starts.
        StandIn.nextActivity();
        form.doFree(null);

        assertEquals(RouteSelection.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        // Free entry still opens RouteSelection, but memberCode must not be present under
        // login_data.
        assertFalse(StandIn.prefs("login_data").contains("memberCode"));
    }

    @Test
    public void mapLogoutClearsTheScreensAbove() {
        // Logout is called on a map screen that never logged in.
        Robolectric.buildActivity(hwmSweeperMapActivity.class).setup().get().logout();

        int flags = StandIn.nextActivity().getFlags();
        // Each flag is checked through its own mask, so other flags on the intent do not fail the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, flags & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, flags & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void failedMemberDataRequestGivesNoEarlierReply() {
        // Port 1 on loopback is expected to refuse the connection.
        String closed = "http://127.0.0.1:1/";
        // Both RestClient classes, this package's one and the utils one, are checked; each
        // succeeding call comes first, so a null right after it shows a failed request does not
        // hand back the earlier reply.
        assertNotNull(RestClient.getMemberData("DEMO-KEY-19B4", "zones", standIn.server.url()));
        assertNull(RestClient.getMemberData("DEMO-KEY-19B4", "zones", closed));
        assertNotNull(com.caltelor.streetsweeper.utils.RestClient.getMemberData("DEMO-KEY-19B4", "zones", standIn.server.url()));
        assertNull(com.caltelor.streetsweeper.utils.RestClient.getMemberData("DEMO-KEY-19B4", "zones", closed));
    }
}
