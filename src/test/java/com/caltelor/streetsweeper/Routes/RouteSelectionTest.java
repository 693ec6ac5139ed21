/*
 * Exercises RouteSelection: after a WP login it lists the routes of the NW group, rejects going
 * back before a choice, saves the tapped route's crew under login_data and starts
 * RoutingMainActivity with its crew_id. Two further tests point member_url_web_services at a
 * loopback port with nothing listening, so GetMemberData and GetStreetSweeperStreets must hand
 * null to their callbacks, and the screen must show an error and a Skip button.
 */
package com.caltelor.streetsweeper.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.StandIn;
import com.caltelor.streetsweeper.gold.task.GetMemberData;
import com.caltelor.streetsweeper.gold.task.GetStreetSweeperStreets;
import com.caltelor.streetsweeper.main.RoutingMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J9 choose a route. */
@RunWith(RobolectricTestRunner.class)
public class RouteSelectionTest {
    private final StandIn standIn = new StandIn();

    @After
    public void stopServer() {
        standIn.stop();
    }

    @Test
    public void tappingARouteStoresTheCrewAndOpensTheMainScreen() {
        Intent next = standIn.login("WP", "walt", "wp-pass1");
        RouteSelection screen = Robolectric.buildActivity(RouteSelection.class, next).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // The adapter is set after the route reply arrives; populateItems then creates the row
        // views that getChildAt reads.
        StandIn.await(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();

        // the stand-in holds three routes, two of them in the NW group the screen asks for
        assertEquals(2, list.getChildCount());
        assertEquals("R-NORTH", ((TextView) list.getChildAt(0).findViewById(R.id.txtCrewCode)).getText().toString());
        assertEquals("West Loop", ((TextView) list.getChildAt(1).findViewById(R.id.txtCrewName)).getText().toString());

        // Going back with no route chosen shows a message instead of leaving.
        screen.onBackPressed();
        assertEquals("Please select a route first.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Tapping row 0 saves crew id 12 and code R-NORTH and passes the id on as the crew_id
        // extra.
        shadowOf(list).performItemClick(0);
        assertEquals("12", StandIn.prefs("login_data").getString("crew_id", null));
        assertEquals("R-NORTH", StandIn.prefs("login_data").getString("crew_code", null));
        Intent main = StandIn.nextActivity();
        assertEquals(RoutingMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("12", main.getStringExtra("crew_id"));
    }

    @Test
    public void failedRouteAndStreetRequestsReachTheirCallbacksAsNull() {
        StandIn.prefs("membership_data").edit().putString("member_url_web_services", "http://127.0.0.1:1/").commit();
        // Both slots start as "none yet" so a callback that gave null can be told apart from one
        // not yet called; the array lets the lambdas write results.
        String[] reply = {"none yet", "none yet"};
        new GetMemberData(RuntimeEnvironment.getApplication(), "street_sweeper_routes_list", "NW", r -> reply[0] = r).execute();
        // Only the last but one argument, the group NW, is set; the other fields are empty
        // strings.
        new GetStreetSweeperStreets(RuntimeEnvironment.getApplication(), "", "", "", "", "", "", "NW", r -> reply[1] = r).execute();
        StandIn.await(() -> !"none yet".equals(reply[0]) && !"none yet".equals(reply[1]));

        assertNull(reply[0]);
        assertNull(reply[1]);
    }

    @Test
    public void unloadableRouteListSaysSoAndOffersSkip() {
        Intent next = standIn.login("WP", "walt", "wp-pass1");
        // the web service cannot be reached
        StandIn.prefs("membership_data").edit().putString("member_url_web_services", "http://127.0.0.1:9/").commit();
        RouteSelection screen = Robolectric.buildActivity(RouteSelection.class, next).setup().get();
        View skip = screen.findViewById(R.id.btnSkip);
        // The Skip button only becomes visible after the load fails, together with the error
        // dialog.
        StandIn.await(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals("The route list could not be loaded.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        skip.performClick();
        assertEquals(RoutingMainActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
    }
}
