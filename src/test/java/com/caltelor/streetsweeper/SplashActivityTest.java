/*
 * Checks the launch path: SplashActivity finishes and starts LoginActivity, and the login form
 * built from that intent has member, username and password fields and Login and Free Entry
 * buttons.
 */
package com.caltelor.streetsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher leads to the login form. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensLoginForm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue("splash finishes once Play services are there", splash.isFinishing());
        // The started intent is reused to build the login screen, so the form is checked as the
        // splash would open it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.txtMember));
        assertTrue(login.findViewById(R.id.txtUsername) instanceof EditText);
        assertTrue(login.findViewById(R.id.txtPassword) instanceof EditText);
        // The buttons are found by position in the member field's parent layout: child 3 is Login
        // and child 4 is Free Entry, the same index StandIn.login presses.
        LinearLayout form = (LinearLayout) login.findViewById(R.id.txtMember).getParent();
        assertEquals("Login", ((Button) form.getChildAt(3)).getText().toString());
        assertEquals("Free Entry", ((Button) form.getChildAt(4)).getText().toString());
    }
}
