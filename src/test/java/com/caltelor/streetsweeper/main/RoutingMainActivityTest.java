/*
 * Checks the main sweeper screen after a login through StandIn: the toolbar title, the drawer
 * header and menu, and three tabs that switch fragments in R.id.container by hiding one and
 * showing another. Each test opens RoutingMainActivity with route 12 and crew 12, and reads the
 * activities it starts back through StandIn.nextActivity. Logout is checked through the cleared
 * preferences, the LoginActivity intent and its flags. The later tests cover reuse of the map
 * fragment, a single stop list after recreation, and closing the screen while its loads are still
 * running.
 */
package com.caltelor.streetsweeper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelor.streetsweeper.LoginActivity;
import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.Routes.RouteSelection;
import com.caltelor.streetsweeper.Routes.TruckSelection;
import com.caltelor.streetsweeper.StandIn;
import com.caltelor.streetsweeper.inspection.InspectionForm;
import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J11 main sweeper screen: toolbar, drawer, tabs; J16 log out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class RoutingMainActivityTest {
    private final StandIn standIn = new StandIn();

    @Before
    public void logIn() {
        // Permissions are granted before login and setup, so the screen starts with them in place.
        StandIn.grantMainScreenPermissions();
        standIn.login("WP", "walt", "wp-pass1");
    }

    @After
    public void stopServer() {
        standIn.stop();
    }

    private RoutingMainActivity open() {
        Intent intent = new Intent().putExtra("route_id", "12").putExtra("crew_id", "12");
        RoutingMainActivity main = Robolectric.buildActivity(RoutingMainActivity.class, intent).setup().get();
        // Awaiting an always-true condition is used throughout to let pending loads finish before
        // the checks.
        StandIn.await(() -> true);
        return main;
    }

    private static Fragment shown(RoutingMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void select(RoutingMainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection handling as a tap on the drawer would.
        nav.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void toolbarDrawerNameAndTabs() {
        RoutingMainActivity main = open();
        assertEquals("STREET SWEEPER", main.getSupportActionBar().getTitle().toString());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Walt Ng", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtHeaderUserName)).getText().toString());
        Fragment stops = shown(main);
        // The stop list is shown first and gets the crew id as a fragment argument.
        assertTrue(stops instanceof hwStreetSweeperFragment);
        assertEquals("12", stops.getArguments().getString("crew_id"));

        main.findViewById(R.id.llMap).performClick();
        StandIn.await(() -> true);
        assertEquals("Map", main.getSupportActionBar().getTitle().toString());
        Fragment map = shown(main);
        // A tab hides the previous fragment and does not replace it, so the earlier instance stays
        // available.
        assertTrue(map != stops && stops.isHidden() && !map.isHidden());

        main.findViewById(R.id.llWorkList).performClick();
        StandIn.await(() -> true);
        assertEquals("Work List", main.getSupportActionBar().getTitle().toString());
        Fragment work = shown(main);
        assertTrue(work != map && map.isHidden() && !work.isHidden());

        main.findViewById(R.id.llStopList).performClick();
        StandIn.await(() -> true);
        assertEquals("Stop List", main.getSupportActionBar().getTitle().toString());
        // Going back to Stop List shows the original fragment again and hides Work List.
        assertTrue(!stops.isHidden() && work.isHidden());
    }

    @Test
    public void drawerOpensRoutesTruckAndLogsOut() {
        RoutingMainActivity main = open();
        // Takes the activity started during setup, so that the next read belongs to the drawer
        // item.
        StandIn.nextActivity();

        select(main, R.id.nav_route_selection);
        assertEquals(RouteSelection.class.getName(), StandIn.nextActivity().getComponent().getClassName());

        // no truck chosen yet: the truck screen comes first
        select(main, R.id.nav_pre_inspection);
        Intent truck = StandIn.nextActivity();
        assertEquals(TruckSelection.class.getName(), truck.getComponent().getClassName());
        // The requested action is passed to TruckSelection as the action extra.
        assertEquals("PRE", truck.getStringExtra("action"));

        // Logout clears loginValid and the service URL, starts LoginActivity and finishes this
        // screen.
        select(main, R.id.nav_logout);
        assertFalse(StandIn.prefs("login_data").getBoolean("loginValid", false));
        assertFalse(StandIn.prefs("membership_data").contains("member_url_web_services"));
        assertEquals(LoginActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withATruckStoredTheInspectionOpensForIt() {
        // With a truck stored, the drawer skips truck selection and passes the truck's id and code
        // to the form.
        StandIn.prefs("login_data").edit().putString("truck_asset_id", "8802")
                .putString("truck_asset_code", "VAN-7").putString("truck_asset_desc", "VAN-7").commit();
        RoutingMainActivity main = open();
        StandIn.nextActivity();

        select(main, R.id.nav_post_inspection);
        Intent form = StandIn.nextActivity();
        assertEquals(InspectionForm.class.getName(), form.getComponent().getClassName());
        assertEquals("POST", form.getStringExtra("action"));
        assertEquals("8802", form.getStringExtra("asset_id"));
        assertEquals("VAN-7", form.getStringExtra("asset_code"));
    }

    @Test
    public void drawerLogoutClearsTheScreensAbove() {
        RoutingMainActivity main = open();
        StandIn.nextActivity();
        select(main, R.id.nav_logout);

        int flags = StandIn.nextActivity().getFlags();
        // Each flag is masked out on its own, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, flags & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, flags & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static long inContainer(RoutingMainActivity main) {
        // Counts the fragments placed in the container, hidden ones included.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container).count();
    }

    private static void tab(RoutingMainActivity main, int tab) {
        main.findViewById(tab).performClick();
        StandIn.await(() -> true);
    }

    @Test
    public void defaultDashboardMapIsReusedAndHiddenByTheOtherTabs() {
        // An empty DEF_MOBILEDASHBOARD value selects the default dashboard map.
        StandIn.prefs("membership_data").edit().putString("DEF_MOBILEDASHBOARD", "").commit();
        RoutingMainActivity main = open();
        tab(main, R.id.llMap);
        Fragment map = shown(main);
        tab(main, R.id.llStopList);
        assertTrue(map.isHidden());

        tab(main, R.id.llMap);
        assertFalse(map.isHidden());
        // Two fragments, the stop list and one map: going back to Map reuses the hidden map and
        // does not add another.
        assertEquals(2, inContainer(main));

        tab(main, R.id.llWorkList);
        assertTrue(map.isHidden());
    }

    @Test
    public void rotatedScreenShowsOneStopList() {
        Intent intent = new Intent().putExtra("route_id", "12").putExtra("crew_id", "12");
        ActivityController<RoutingMainActivity> screen = Robolectric.buildActivity(RoutingMainActivity.class, intent).setup();
        // Waits until the stop list has its adapter, so the recreate happens after a full load.
        StandIn.await(() -> ((RecyclerView) screen.get().findViewById(R.id.listView)).getAdapter() != null);

        screen.recreate();
        StandIn.await(() -> true);
        // After recreate the container holds a single fragment, and it is shown.
        assertEquals(1, inContainer(screen.get()));
        assertFalse(shown(screen.get()).isHidden());
    }

    @Test
    public void screenClosedWhileItsConnectionAndStreetListAreUnderwayStaysUp() {
        // the street list is slow to come back
        CountDownLatch slow = StandIn.slowSerialTasks();
        Intent intent = new Intent().putExtra("route_id", "12").putExtra("crew_id", "12");
        ActivityController<RoutingMainActivity> screen = Robolectric.buildActivity(RoutingMainActivity.class, intent);
        // The screen runs its whole lifecycle to destroy while the slow task is still held.
        screen.create().start().resume().pause().stop().destroy();
        // Releasing the latch lets the held task finish after destroy; the test passes if the
        // await completes without a crash.
        slow.countDown();
        StandIn.await(() -> true);
    }
}
