/*
 * Drives the app from its launcher screen through every activity it starts, can log in by filling
 * the login form, then renders the screen it ends on to a PNG and prints its visible texts and any
 * dialog still showing. start makes a StandIn first, lets follow open each started activity in
 * turn, and after pressing Login waits for a result before calling follow again. printTexts walks
 * the drawn view tree depth first.
 */
package com.caltelor.streetsweeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command's host (README): Robolectric plays Android, and the web service stand-in
 * plays the server. It launches the manifest's launcher and follows each activity it starts; with
 * -Dlogin=MEMBER,USER,PASSWORD it types them into the login form and presses Login, as a person
 * would. It then writes target/screen.png of the screen it reaches and prints that screen's texts.
 * Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Built before any activity starts so its server address can be printed; it is stopped at
        // the end of start.
        StandIn standIn = new StandIn();
        System.out.println("Web service stand-in: " + standIn.server.url());
        Activity activity = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        String login = System.getProperty("login");
        // The form is only filled when the followed chain stops at LoginActivity, so a run that
        // skips the form ignores the property.
        if (login != null && activity instanceof LoginActivity) {
            // The limit of 3 keeps commas in the password, so "A,B,p,w" gives A, B and "p,w"; a
            // value with fewer than two commas throws ArrayIndexOutOfBoundsException on typed[2].
            String[] typed = login.split(",", 3);
            ((EditText) activity.findViewById(R.id.txtMember)).setText(typed[0]);
            ((EditText) activity.findViewById(R.id.txtUsername)).setText(typed[1]);
            ((EditText) activity.findViewById(R.id.txtPassword)).setText(typed[2]);
            ((LoginActivity) activity).doLogin(null);
            // Waiting ends once a started activity is pending (login accepted) or the latest
            // dialog is no longer a ProgressDialog, such as an error dialog; with no dialog at
            // all, instanceof is false on null and the wait ends too.
            StandIn.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                    || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            // After a refusal nothing is queued, so follow returns the login form unchanged and
            // that is the screen captured.
            activity = follow(activity);
        }
        View screen = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 720 by 1280 pixels, the bitmap's own size, so the drawn
        // tree fills the PNG.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        printTexts(screen);
        // Only the most recent dialog is reported, and only while it is still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        standIn.stop();
    }

    /** Opens each activity the app starts, as Android would, and returns the last one. */
    private static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next;
        // The loop ends when nextActivity returns null; each pending intent is built, set up and
        // made visible, and with none pending the given activity is returned unchanged.
        while ((next = StandIn.nextActivity()) != null) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().visible().get();
            StandIn.await(() -> true);
        }
        return activity;
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, for example an empty field with hint
            // H prints "[H]" (or "[null]" with no hint); other TextViews print their text, and
            // empty results are dropped below.
            String shown = text.getText().length() > 0 || !(text instanceof EditText)
                    ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
