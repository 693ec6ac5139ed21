/*
 * Drives the inspection form from login to save. Each test logs in through StandIn, stores a truck
 * in the login_data preferences as the truck screen does, lets Utils.startNewInspection build the
 * intent, and launches InspectionForm from it with Robolectric. The tests then check what the
 * server object held by standIn recorded (requests by name, saved results, photos) together with
 * row counts in the app's SQLite survey tables. The views helpers walk the form body in layout
 * order, so answers are picked by position; dialogs are answered through ShadowAlertDialog, and
 * StandIn.await is used to wait for loading and replies before asserting.
 */
package com.caltelor.streetsweeper.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltelor.streetsweeper.LoginActivity;
import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.StandIn;
import com.caltelor.streetsweeper.db.DatabaseHandler;
import com.caltelor.streetsweeper.tasks.GetInspectionQuestions;
import com.caltelor.streetsweeper.tasks.GetInspectionResponses;
import com.caltelor.streetsweeper.utils.Utils;

import cisstub.CisServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J13 load an inspection, J14 save and send it, J15 inspection photos. */
@RunWith(RobolectricTestRunner.class)
public class InspectionFormTest {
    /**
     * A new StandIn for each test instance; stopServer stops it after every test.
     */
    private final StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        standIn.stop();
    }

    /** Logs in, stores the truck as TruckSelection does, opens the form Utils.startNewInspection asks for. */
    private InspectionForm open(String[] login, String truckId, String truckCode, String action) {
        // A null login reuses the session left by an earlier open, as the offline test does for
        // its second form.
        if (login != null) {
            standIn.login(login[0], login[1], login[2]);
        }
        // The PRE key is reset to an empty string, so a YES under the action key after saving
        // shows that the save recorded it.
        StandIn.prefs("login_data").edit().putString("PRE", "").putString("truck_asset_id", truckId)
                .putString("truck_asset_code", truckCode).putString("truck_asset_desc", truckCode).commit();
        // startNewInspection starts the next activity on the application; nextActivity hands back
        // that intent so the form is built with the same extras.
        new Utils().startNewInspection(app, action);
        return Robolectric.buildActivity(InspectionForm.class, StandIn.nextActivity()).setup().get();
    }

    private InspectionForm openSweeper(String action) {
        InspectionForm form = open(new String[] {"DEMO", "DEMO", "demo123"}, "9901", "SW-301", action);
        // The form counts as loaded once Save is visible and the title has gained its TRUCK
        // suffix.
        StandIn.await(() -> form.findViewById(R.id.btnSave).getVisibility() == View.VISIBLE
                && form.getSupportActionBar().getTitle().toString().contains("TRUCK"));
        return form;
    }

    /**
     * Pre-order depth-first walk: a view is added before its children, so list order follows
     * layout order and index 0 is the first matching view in the tree.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        // The instanceof check in the loop condition ends the walk at leaf views, so non-groups
        // need no separate branch.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), type, into);
        }
        return into;
    }

    /**
     * Limits the walk to the subtree under rlInspection, where the survey's questions and answers
     * are rendered.
     */
    private static <T extends View> List<T> views(Activity a, Class<T> type) {
        return views(a.findViewById(R.id.rlInspection), type, new ArrayList<>());
    }

    /**
     * Opens its own DatabaseHandler for each count and closes it in finally, even if the query
     * throws.
     */
    private static long rows(String table) {
        SQLiteDatabase db = new DatabaseHandler(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }

    /** Answers Yes, Main broom, 12.5 hours and "ok", then Save and Yes. */
    private static void answerAndSave(InspectionForm form) {
        // The positions follow the sweeper survey's order: radio 0 is Yes, checkbox 0 is Main
        // broom, EditText 0 is the decimal hour meter and EditText 1 is Notes.
        views(form, RadioButton.class).get(0).performClick();
        views(form, CheckBox.class).get(0).setChecked(true);
        List<EditText> texts = views(form, EditText.class);
        texts.get(0).setText("12.5");
        texts.get(1).setText("ok");
        save(form);
    }

    private static void save(InspectionForm form) {
        // Save first asks for confirmation; the positive button is the Yes that goes ahead.
        form.findViewById(R.id.btnSave).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Presses a button of the dialog on show; Android runs its listener from the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work posted by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loadsSurveyQuestionsAndAnswers() {
        InspectionForm form = openSweeper("PRE");

        // The title joins the survey name to the truck code with " | TRUCK:".
        assertEquals("Sweeper Daily Check | TRUCK:SW-301", form.getSupportActionBar().getTitle().toString());
        // One survey with five questions and seven answers is stored: 2 radio, 3 checkbox and 2
        // text answers, which matches the view counts below.
        assertEquals(1, rows("survey_master"));
        assertEquals(5, rows("survey_questionnaire_def"));
        assertEquals(7, rows("survey_answer_def"));
        List<String> texts = new ArrayList<>();
        for (TextView t : views(form, TextView.class)) {
            texts.add(t.getText().toString());
        }
        assertTrue(texts.toString(), texts.containsAll(List.of("Sweeper Daily Check", "Pre-trip checks", "Brakes working?",
                "Yes", "No", "Main broom", "Gutter broom", "Water spray", "Hour meter reading", "Notes")));
        assertEquals(2, views(form, RadioButton.class).size());
        assertEquals(3, views(form, CheckBox.class).size());
        List<EditText> edits = views(form, EditText.class);
        assertEquals(2, edits.size());
        // The hour meter field takes decimals, which the 12.5 answer in the save tests needs.
        assertTrue((edits.get(0).getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
    }

    @Test
    public void truckWithoutSurveyIsInvalidInspection() {
        // Truck 8803 has no survey for its class, so the form shows Invalid Inspection with Save
        // hidden, and the negative button closes the form.
        InspectionForm form = open(new String[] {"WP", "WALT", "wp-pass1"}, "8803", "TR-9", "PRE");
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid Inspection".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

        assertEquals(View.GONE, form.findViewById(R.id.btnSave).getVisibility());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void savesSendsAndLogsOutAfterPost() throws Exception {
        InspectionForm form = openSweeper("POST");
        answerAndSave(form);
        StandIn.await(() -> latestMessage().endsWith("Saved Successfully."));

        List<JSONObject> kept = standIn.server.inspectionResults();
        assertEquals(1, kept.size());
        JSONObject result = kept.get(0);
        // The saved result ties survey 31 to the truck asset 9901 in the ASSET module.
        assertEquals("31", result.getString("survey_inspection_id"));
        assertEquals("9901", result.getString("asset_id"));
        assertEquals("ASSET", result.getString("module"));
        // answer_id_array holds one entry per answer joined by ^, each being an answer id, a
        // comma, then any typed text: 3111 Yes, 3121 Main broom, 3131 with 12.5, 3141 with ok.
        assertEquals("3111,^3121,^3131,12.5^3141,ok",
                standIn.server.received("saveInspectionResults").get(0).getString("answer_id_array"));
        // The success message quotes the results_id that the server assigned.
        assertEquals("Inspection #" + result.getString("results_id") + " Saved Successfully.", latestMessage());
        // Once the result has been sent, its local row is deleted, leaving survey_results_master
        // empty.
        assertEquals(0, rows("survey_results_master"));
        assertEquals("YES", StandIn.prefs("login_data").getString("POST", null));

        // After a POST inspection the negative button logs out: loginValid is cleared,
        // LoginActivity is started and the form finishes.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(StandIn.prefs("login_data").getBoolean("loginValid", false));
        assertEquals(LoginActivity.class.getName(), StandIn.nextActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void nothingAnsweredIsNothingToSave() {
        // the van survey has only radio buttons and checkboxes, so nothing is answered until one is picked
        InspectionForm form = open(new String[] {"WP", "WALT", "wp-pass1"}, "8802", "VAN-7", "PRE");
        StandIn.await(() -> form.getSupportActionBar().getTitle().toString().contains("TRUCK"));
        save(form);

        // The empty save stops at the dialog, with no stored row and no request.
        assertEquals("Nothing to Save", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, rows("survey_results_master"));
        assertTrue(standIn.server.received("saveInspectionResults").isEmpty());
    }

    @Test
    public void offlineKeepsTheRowQueuedAndTheNextSaveSendsItsOwn() throws Exception {
        InspectionForm form = openSweeper("PRE");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the save has no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        answerAndSave(form);

        // The save keeps the answers in survey_results_master and shows the Connectivity dialog
        // without any request.
        assertEquals("Connectivity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, rows("survey_results_master"));
        assertTrue(standIn.server.received("saveInspectionResults").isEmpty());

        // back online: the next save sends its own answers and deletes only that row
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The second form reuses the existing session, with no new login.
        InspectionForm again = open(null, "9901", "SW-301", "PRE");
        StandIn.await(() -> again.findViewById(R.id.btnSave).getVisibility() == View.VISIBLE
                && again.getSupportActionBar().getTitle().toString().contains("TRUCK"));
        // Radio 1 is No; the text answers 3131 and 3141 are still sent with empty text, and the
        // unchecked checkboxes are left out, which gives the array asserted below.
        views(again, RadioButton.class).get(1).performClick();
        save(again);
        StandIn.await(() -> latestMessage().endsWith("Saved Successfully."));

        assertEquals("3112,^3131,^3141,", standIn.server.received("saveInspectionResults").get(0).getString("answer_id_array"));
        SQLiteDatabase db = new DatabaseHandler(app).getReadableDatabase();
        // The offline row still holds the first answers, so the resend covered only the new save.
        assertEquals("3111,^3121,^3131,12.5^3141,ok",
                DatabaseUtils.stringForQuery(db, "SELECT answer_id_array FROM survey_results_master", null));
        db.close();
        assertEquals("YES", StandIn.prefs("login_data").getString("PRE", null));
    }

    @Test
    public void logoutDropsAndLoginRecreatesTheSurveyTables() {
        openSweeper("PRE");
        new Utils().logout(app);
        // logout clears membership_data, the registration setting with it
        StandIn.prefs("membership_data").edit().putString("registration_url", standIn.server.registrationUrl()).commit();
        standIn.login("DEMO", "DEMO", "demo123");

        // After the new login the survey tables are empty until a form loads a survey again.
        assertEquals(0, rows("survey_master"));
        assertEquals(0, rows("survey_answer_def"));
    }

    @Test
    public void photoIsCountedAndUploadedAfterSave() throws Exception {
        // Registers a camera activity so that the form's capture intent resolves.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        InspectionForm form = openSweeper("PRE");

        form.findViewById(R.id.icn_attachment).performClick();
        Intent cameraIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cameraIntent.getAction());
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's FileProvider authority, and its last segment names a
        // file created in advance under the external images directory.
        assertEquals("com.caltelor.streetsweeper.profileimage.fileprovider", output.getAuthority());
        // the camera writes its photo into the file behind the URI it was given
        File photoFile = new File(app.getExternalFilesDir("images"), output.getLastPathSegment());
        assertTrue(photoFile.exists());
        // Writes a 64x48 JPEG into that file before delivering RESULT_OK, and the form then counts
        // one attachment.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photoFile);
        shadowOf(form).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        assertEquals("Total Attachments: 1", ((TextView) form.findViewById(R.id.txt_attachments)).getText().toString());

        answerAndSave(form);
        // The photo is uploaded only after the result is saved, so its recId is that result's
        // results_id and its module code names the results table.
        StandIn.await(() -> !standIn.server.photos().isEmpty());

        CisServer.Photo photo = standIn.server.photos().get(0);
        assertEquals(standIn.server.inspectionResults().get(0).getString("results_id"), photo.recId);
        assertEquals("survey_results_master", photo.moduleCode);
        assertTrue(photo.fileName, photo.fileName.startsWith("IMG_INSPECTION_"));
        assertTrue(photo.bytes.length > 0);
    }

    /**
     * Login for the account whose trucks are the van 8802 and the trailer 8803.
     */
    private static final String[] WALT = {"WP", "WALT", "wp-pass1"};

    /**
     * Returns survey i from the server's data; editing it before open changes what the form
     * downloads. Index 0 is the sweeper survey and index 1 the van survey, as the tests that edit
     * them show.
     */
    private JSONObject survey(int i) throws Exception {
        return standIn.server.data().getJSONArray("surveys").getJSONObject(i);
    }

    @Test
    public void surveyTiedToTheTruckAsAJobCanBeSaved() throws Exception {
        // the trailer's class has no survey; the van survey is tied to it through the PROCESS_ID lookup
        survey(1).put("process_ids", new JSONArray().put("8803"));
        InspectionForm form = open(WALT, "8803", "TR-9", "PRE");
        StandIn.await(() -> form.getSupportActionBar().getTitle().toString().contains("TRUCK"));

        // The van survey loads for the trailer with Save shown, because of the process_ids link.
        assertEquals("Van Walkaround | TRUCK:TR-9", form.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void surveyFetchedByAssetClassIsLoadedOnce() throws Exception {
        // the truck's survey comes without skip_asset_edit_flag, so no row of it is stored
        survey(0).remove("skip_asset_edit_flag");
        standIn.login("DEMO", "DEMO", "demo123");
        StandIn.prefs("login_data").edit().putString("truck_asset_id", "9901").putString("truck_asset_code", "SW-301").commit();
        new Utils().startNewInspection(app, "PRE");
        // The asset_class_id extra VAN makes the form fetch the survey by asset class.
        Intent intent = StandIn.nextActivity().putExtra("asset_class_id", "VAN");
        InspectionForm form = Robolectric.buildActivity(InspectionForm.class, intent).setup().get();
        StandIn.await(() -> form.getSupportActionBar().getTitle().toString().contains("TRUCK"));

        assertEquals("Van Walkaround | TRUCK:SW-301", form.getSupportActionBar().getTitle().toString());
        // Exactly two getInspections requests are recorded, and the van survey shows with the
        // stored truck code.
        assertEquals(2, standIn.server.received("getInspections").size());
    }

    @Test
    public void checkedAnswerWhoseIdAnotherViewHasIsSaved() throws Exception {
        // lights (checkboxes with ids 0 and 1) come first; the tires answer Yes has id 1
        JSONArray questions = survey(1).getJSONArray("questions");
        // Moves the tires question to the end and gives its Yes the id 1, so the checkbox with id
        // 1 that is rendered earlier shares the same view id.
        JSONObject tires = (JSONObject) questions.remove(0);
        questions.put(tires);
        tires.getJSONArray("answers").getJSONObject(0).put("survey_answer_id", "1");
        InspectionForm form = open(WALT, "8802", "VAN-7", "PRE");
        StandIn.await(() -> form.getSupportActionBar().getTitle().toString().contains("TRUCK"));
        views(form, RadioButton.class).get(0).performClick();
        save(form);
        StandIn.await(() -> latestMessage().endsWith("Saved Successfully."));

        // Only the tires Yes is saved, as id 1 with no text.
        assertEquals("1,", standIn.server.received("saveInspectionResults").get(0).getString("answer_id_array"));
    }

    @Test
    public void failedDownloadsAreNotReportedAsSuccess() throws Exception {
        int closed;
        // Binding port 0 takes a free port and closing it leaves that port with no listener, so
        // both downloads fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        StandIn.prefs("membership_data").edit().putString("member_url_web_services", "http://127.0.0.1:" + closed + "/").commit();
        InspectionForm form = Robolectric.buildActivity(InspectionForm.class).setup().get();
        String[] done = new String[2];
        // Each task hands its result to the callback; the array lets the lambdas store them.
        new GetInspectionQuestions(form, "31", r -> done[0] = r).execute();
        new GetInspectionResponses(form, "31", r -> done[1] = r).execute();
        StandIn.await(() -> done[0] != null && done[1] != null);

        // A failed download reports an empty string and not a success result.
        assertEquals("", done[0]);
        assertEquals("", done[1]);
    }

    @Test
    public void cameraDeniedForGoodIsNotAskedAgain() {
        // Opening the form requests the camera permission with request code 123.
        InspectionForm form = Robolectric.buildActivity(InspectionForm.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        form.onRequestPermissionsResult(123, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});

        // After a denial no new request is made, so the last request is still the same object.
        assertSame(asked, shadowOf(form).getLastRequestedPermission());
    }
}
