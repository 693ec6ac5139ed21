package com.caltelor.streetsweeper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cisstub.CisServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the web service stand-in for one test, with the app's registration setting pointed at it. */
public final class StandIn {
    public final CisServer server = CisServer.start(0);

    public StandIn() {
        prefs("membership_data").edit().putString("registration_url", server.registrationUrl()).commit();
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Grants every permission RoutingMainActivity asks for when it opens. */
    public static void grantMainScreenPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.FOREGROUND_SERVICE);
    }

    /** Location as a phone with GPS on gives it: GPS and network providers on, location permission granted. */
    public static void gpsOn() {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper, as the app's background tasks post back to it, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, skipping system screens such as the permission request. */
    public static Intent nextActivity() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Types into the login form and presses Login; returns the screen the app opens next. */
    public Intent login(String member, String user, String password) {
        nextActivity();
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.txtMember)).setText(member);
        ((EditText) form.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) form.findViewById(R.id.txtPassword)).setText(password);
        ((LinearLayout) form.findViewById(R.id.txtMember).getParent()).getChildAt(3).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = nextActivity()) != null);
        return next[0];
    }

    /** Lets the app's background tasks and their replies finish, so none reach the next test, then stops the server. */
    public void stop() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        server.stop();
    }

    /** Holds back the tasks queued after it on AsyncTask's serial executor, as a slow network would, until counted down. */
    public static CountDownLatch slowSerialTasks() {
        CountDownLatch slow = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slow.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return slow;
    }
}
