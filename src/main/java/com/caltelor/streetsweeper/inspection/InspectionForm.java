/*
 * Builds an inspection form at runtime from survey definitions in the local SQLite database,
 * collects the answers and any camera photos, queues the answers locally and posts them to a web
 * service. onCreate reads the intent extras and login preferences. searchMultipleInspections then
 * finds a survey id through chained asynchronous tasks, after which initChildInspectionInfo and
 * the rendering methods build question and answer widgets and record each widget's answer id in
 * the radio, check box and text maps. On save, loopQuestions walks the view tree and storeAnswer
 * builds a caret-separated answer string. save_send_inspection inserts a survey_results_master row
 * and, when online, saveInspectionData posts it, deletes the row on success and hands each photo
 * to UploadPhotoTask. Back and up navigation stay blocked until blnDidYouSaveInspection is set.
 */
package com.caltelor.streetsweeper.inspection;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.db.DatabaseHandler;
import com.caltelor.streetsweeper.db.InspectionResultsMaster;
import com.caltelor.streetsweeper.tasks.GetInspectionQuestions;
import com.caltelor.streetsweeper.tasks.GetInspectionResponses;
import com.caltelor.streetsweeper.tasks.GetInspectionsAssetCategory;
import com.caltelor.streetsweeper.tasks.GetInspectionsAssetCategoryByTarget;
import com.caltelor.streetsweeper.tasks.GetInspections;
import com.caltelor.streetsweeper.tasks.UploadPhotoTask;
import com.caltelor.streetsweeper.utils.Base64;
import com.caltelor.streetsweeper.utils.ImageProcessor;
import com.caltelor.streetsweeper.utils.RestClient;
import com.caltelor.streetsweeper.utils.Utils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionForm extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult when the camera is launched and also to
     * setResult in the camera click handler; onActivityResult refreshes the attachment label
     * without comparing requestCode against it.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Columns of the matched survey_master row, filled by initChildInspectionInfo from cursor
     * positions 1 to 12. survey_id_PK later becomes the survey_inspection_id stored in the queued
     * results row. task_id and asset_class_id first come from the intent extras and are
     * overwritten from that row once it is found.
     */
    private String survey_id_PK, survey_code, survey_description,
    dept_id, intro_text, survey_header, survey_footer,
    thank_you, survey_style, survey_template, task_id,
    asset_class_id;

    /**
     * wo_rec_id and wo_id come from the intent; wo_id is forced to "" when absent. Within the
     * activity, sJobID is assigned only in createTempImageFile, which turns null into "", so with
     * no other assignment the photo names carry no job id part.
     */
    private String sJobID, wo_rec_id, wo_id;
    /**
     * Request code for the read-storage permission request, matched by the second case in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 34;
    /**
     * Survey id returned by whichever lookup task succeeded. It is set before the questions and
     * responses tasks run, so that initChildInspectionInfo, reached from their final callback, can
     * find the survey_master row by it and nMemberID.
     */
    private String global_survey_id;
    /**
     * Copy of the queued survey_results_master row that saveInspectionData sends and, on success,
     * deletes. It is read from the last queued row, the one just answered.
     */
    private String y_member_id = "", y_user_code = "", y_survey_inspection_id = "", y_asset_id = "", y_wo_rec_id = "", y_task_id = "", y_answer_id_array = "";
    /**
     * Starts as this activity, but the saveInspectionData constructor overwrites it with the
     * context it is given, which save_send_inspection passes as getBaseContext(). Later database
     * handlers and dialogs created through mContext therefore use that context.
     */
    Context mContext = this;
    LinearLayout LLRollup;
    /**
     * crew_name missing or empty closes the form in onCreate. action selects the PRE or POST flag
     * written after a successful post, and "POST" also triggers a logout when the success dialog
     * is closed. module decides whether a lookup runs at all and which keys saveInspectionData
     * sends.
     */
    private String crew_name, action, asset_code, asset_desc = "", module, asset_id;
    private Dialog dialog;
    /**
     * Gate for the back key and the up button. It becomes true on a successful post, and also
     * right before every error dialog that finishes the activity, so that such a dialog is the
     * only path left and leaving is allowed.
     */
    private boolean blnDidYouSaveInspection = false;
    /**
     * Both are read from the login_data preferences in onCreate; uploadFileBase64 reloads
     * memberKey from the same place before use.
     */
    String memberKey, employeeid;
    /**
     * nMemberID is the memberID preference and filters every local query, so it must be loaded
     * before any query runs. inspection_type set to "ROLLUP" renders each question as a
     * collapsible item whose answers stay hidden until the question is tapped.
     */
    private String nMemberID, inspection_type;
    private ActionBar actionBar;
    /**
     * Recreated empty each time searchMultipleInspections starts.
     */
    private ArrayList<String> stringSurveyIDArrayList;
    private ImageButton icn_attachment;
    private TextView txt_attachments;
    /**
     * Temp files created for each camera launch, appended in the same order as the entries of
     * stringfilearray. onPostExecute pairs the two by position, so both must always be appended
     * together.
     */
    ArrayList<File> arrFiles;
    InspectionForm item = null;

    /**
     * Each map goes from a rendered widget object to the answer item id it stands for. Entries are
     * added while rendering, and loopQuestions looks widgets up here to turn the widget state into
     * answer ids; a widget with no entry yields null and is skipped by storeAnswer.
     */
    private HashMap<EditText, String> editTextValues = new HashMap<EditText, String>();
    private HashMap<RadioButton, String> radioButtonValues = new HashMap<RadioButton, String>();
    private HashMap<CheckBox, String> checkBoxValues = new HashMap<CheckBox, String>();
    private HashMap<InspectionForm, String> spinnerValues = new HashMap<InspectionForm, String>();
    /**
     * stringanswerarray holds "answerId,text" entries joined by "^". qand is the pending
     * separator, shared with stringfilearray, which joins with "~". For that reason saveInspection
     * resets qand to "" before rebuilding the answers. Example: radio answer 101 plus text answer
     * 205 holding "ok" gives "101,^205,ok".
     */
    private String stringanswerarray = "", qand = "";
    /**
     * One "fileName$fullPath" entry per photo, joined by "~". It is built by createTempImageFile
     * and split again by the upload code.
     */
    private String stringfilearray = "";
    /**
     * True only for the 2000 ms after a back press on a saved form; a second press within that
     * window leaves the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * The container with id R.id.rlInspection. The title and question sections are appended to it,
     * and saveInspection walks the same view, found again by id, to collect answers.
     */
    private LinearLayout rlInspectionLayout;
    private Button btnSaveInspection;

    @Override
    public void onBackPressed() {
        // Until the inspection is saved or an error has released the form, the back key only shows
        // a dialog that leaves the activity open.
        if (!blnDidYouSaveInspection) {
            String sError = "You must save the inspection first.";
            alertDialogInvalidCredentials("Error", sError, false);
        } else {
            // Second press inside the window: the normal back handling runs and the activity
            // closes.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press back again to leave form.", Toast.LENGTH_LONG).show();
            // The Handler is bound to the main looper because onBackPressed runs on the UI thread,
            // so the reset after 2000 ms happens on the same thread that reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow uses the same gate as the back key, but a saved form closes at once with no
        // second press; super still runs for every item.
        if (id == android.R.id.home) {
            if (!blnDidYouSaveInspection) {
                String sError = "You must save the inspection first.";
                alertDialogInvalidCredentials("Error", sError, false);
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    private SubMenu subMenu1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, which looks up the save button, the attachment
        // icon and the label in it.
        setContentView(R.layout.inspection_form);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        arrFiles = new ArrayList<>();
        // Requests a rebuild of the options menu.
        ActivityCompat.invalidateOptionsMenu(this);


        // nMemberID must be loaded before any database query, since every query filters by it.
        initUserInformation();
        // Camera permission is requested at start so that the attachment icon can launch the
        // camera later.
        checkCameraPermissions(this, this);

        Intent iActivity = getIntent();
        Bundle bundle = iActivity.getExtras();
        rlInspectionLayout = (LinearLayout) findViewById(R.id.rlInspection);
        findViews();
        // Save stays hidden until a lookup callback reports a survey id, so no inspection can be
        // submitted while no survey has been found.
        btnSaveInspection.setVisibility(View.GONE);
        // Login data saved in the login_data preferences; any missing key reads as null.
        SharedPreferences settings = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberKey = settings.getString("memberKey", null);
        employeeid = settings.getString("employeeID",null);
        inspection_type = settings.getString("inspection_type",null);



        // Without extras nothing loads: no lookup runs, the form stays empty and Save stays
        // hidden.
        if (bundle != null) {
            module = bundle.getString("module");
            asset_class_id = bundle.getString("asset_class_id");
            task_id = bundle.getString("task_id");
            wo_rec_id = bundle.getString("wo_rec_id");
            wo_id = bundle.getString("wo_id");
            if (wo_id == null) {
                wo_id = "";
            }
            asset_id = bundle.getString("asset_id");
            asset_code = bundle.getString("asset_code");
            asset_desc = bundle.getString("asset_desc");
            crew_name = bundle.getString("crew_name");
            action = bundle.getString("action");

            // The flag is set first so that the dialog, which finishes the activity, is not
            // blocked by the back gate; the null check comes second, and "".equals(null) is simply
            // false.
            if ("".equals(crew_name) || crew_name == null) {
                blnDidYouSaveInspection = true;
                alertDialogInvalidCredentials("Invalid Crew", "You must assign the work order before completing the inspection.", true);
            } else {
                // Only the CHILD and ASSET modules start the survey lookup; any other module
                // leaves an empty form with Save hidden.
                if ("CHILD".equals(module) || "ASSET".equals(module)) {
                    searchMultipleInspections();
                }
            }

        }
    }

    private void initUserInformation() {
        SharedPreferences settings = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        nMemberID = settings.getString("memberID", null);
    }

    private void searchMultipleInspections() {
        new ListView(this);
        stringSurveyIDArrayList = new ArrayList<String>();
        dialog = null;
        // First lookup uses asset_id, the "ASSET_CATEGORY" key and action; the callback receives
        // the survey id as a string.
        new GetInspectionsAssetCategoryByTarget(this, asset_id, "ASSET_CATEGORY", action, new GetInspectionsAssetCategoryByTarget.FragmentCallback() {
            @Override
            public void onTaskDone(final String survey_id) {
                // A survey id counts as found unless it is null, empty or the literal text "null",
                // which a JSON null can turn into.
                if (!"".equals(survey_id) && survey_id != null && !"null".equals(survey_id)) {
                    global_survey_id = survey_id;
                    btnSaveInspection.setVisibility(View.VISIBLE);
                    // Questions, then responses, are fetched in sequence, and
                    // initChildInspectionInfo runs only from the responses callback, after both
                    // tasks are done; it then reads survey_master, survey_questionnaire_def and
                    // survey_answer_def locally.
                    new GetInspectionQuestions(InspectionForm.this,survey_id, new GetInspectionQuestions.FragmentCallback() {
                        @Override
                        public void onTask2Done(String responseQuestionsString) {
                            new GetInspectionResponses(InspectionForm.this, survey_id, new GetInspectionResponses.FragmentCallback() {
                                @Override
                                public void onTask3Done(String responseResultsString) {
                                    initChildInspectionInfo();
                                }
                            }).execute();
                        }
                    }).execute();
                } else {
                    // Fallback when the category lookup finds nothing: the same asset_id is passed
                    // as a job id together with the "PROCESS_ID" key.
                    String job_id = asset_id;
                    new GetInspectionsAssetCategory(InspectionForm.this, job_id, "PROCESS_ID", new GetInspectionsAssetCategory.FragmentCallback() {
                        @Override
                        public void onTaskDone(String survey_id) {
                            if (!"".equals(survey_id) && survey_id != null && !"null".equals(survey_id)) {
                                global_survey_id = survey_id;
                                btnSaveInspection.setVisibility(View.VISIBLE);
                                new GetInspectionQuestions(InspectionForm.this, survey_id, new GetInspectionQuestions.FragmentCallback() {
                                    @Override
                                    public void onTask2Done(String responseQuestionsString) {
                                        new GetInspectionResponses(InspectionForm.this, survey_id, new GetInspectionResponses.FragmentCallback() {
                                            @Override
                                            public void onTask3Done(String responseResultsString) {
                                                initChildInspectionInfo();
                                            }
                                        }).execute();
                                    }
                                }).execute();
                            } else {
                                // Neither lookup produced a survey: the gate is opened and the
                                // dialog finishes the activity.
                                blnDidYouSaveInspection = true;
                                alertDialogInvalidCredentials("Invalid Inspection", "There is not an inspection setup for this work order.  Please contact your systems administrator or FieldDesk support to connect an inspection to this work order. ", true);
                            }
                        }
                    }).execute();
                }
            }
        }).execute();
    }

    private void initChildInspectionInfo() {
        // Loads the survey header row for the current member and global_survey_id; when no row
        // exists it falls back to a lookup by asset class.
        String query = "SELECT * " +
                "FROM survey_master " +
                "WHERE member_id = ? " +
                "AND survey_id_PK = ?";
        String[] query_args = {String.valueOf(nMemberID), String.valueOf(global_survey_id)};
        DatabaseHandler databasehandler = new DatabaseHandler(this);
        SQLiteDatabase db = databasehandler.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, query_args);
        if (cursor.moveToFirst()) {
            // Columns are read by position, so this depends on the survey_master column order;
            // column 0 is not read.
            survey_id_PK = cursor.getString(1);
            survey_code = cursor.getString(2);
            survey_description = cursor.getString(3);
            dept_id = cursor.getString(4);
            intro_text = cursor.getString(5);
            survey_header = cursor.getString(6);
            survey_footer = cursor.getString(7);
            thank_you = cursor.getString(8);
            survey_style = cursor.getString(9);
            survey_template = cursor.getString(10);
            // Replaces the task_id and asset_class_id taken from the intent with the values stored
            // on the survey.
            task_id = cursor.getString(11);
            asset_class_id = cursor.getString(12);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(getBaseContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            SharedPreferences settings = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            String truck_asset_code = settings.getString("truck_asset_code","");
            // The action bar title joins the survey description and the truck_asset_code
            // preference, which is empty when not stored.
            actionBar.setTitle(survey_description + " | TRUCK:" + truck_asset_code);
            TextView txtTitle = new TextView(this);
            txtTitle.setText(survey_description);
            txtTitle.setTextSize(22);
            txtTitle.setTypeface(null, Typeface.BOLD);
            txtTitle.setTextColor(Color.BLUE);
            // The same params object lays out both the title inside its wrapper and the wrapper
            // inside rlInspectionLayout.
            params.bottomMargin = 3;
            params.leftMargin = 5;
            linearLayout.addView(txtTitle, params);
            rlInspectionLayout.addView(linearLayout, params);
            // The cursor is closed before the questions are rendered, because rendering opens its
            // own database handle and cursors.
            cursor.close();
            // Renders the questions using the id read from the row rather than global_survey_id.
            initInspectionQuestionAndResponses(survey_id_PK);
        } else if(!"".equals(asset_class_id)&& asset_class_id != null) {
            // No local survey row, but an asset class is known: a third lookup runs by asset
            // class, and its callback chain fetches questions and responses and then calls this
            // method again.
            new GetInspections(InspectionForm.this, asset_class_id, new GetInspections.FragmentCallback() {
                @Override
                public void onTaskDone(final String survey_id) {
                    if (!"".equals(survey_id) && survey_id != null && !"null".equals(survey_id)) {
                        global_survey_id = survey_id;
                        new GetInspectionQuestions(InspectionForm.this,survey_id, new GetInspectionQuestions.FragmentCallback() {
                            @Override
                            public void onTask2Done(String responseQuestionsString) {
                                new GetInspectionResponses(InspectionForm.this, survey_id, new GetInspectionResponses.FragmentCallback() {
                                    @Override
                                    public void onTask3Done(String responseResultsString) {
                                        initChildInspectionInfo();
                                    }
                                }).execute();
                            }
                        }).execute();
                    } else {
                        // The asset class lookup found no survey either, so the gate is opened and
                        // the dialog finishes the activity.
                        blnDidYouSaveInspection = true;
                        alertDialogInvalidCredentials("Invalid Inspection", "There is not an inspection setup for this work order.  Please contact your systems administrator or FieldDesk support to connect an inspection to this work order. ", true);
                    }
                }
            }).execute();
        }else {
            // Neither a local row nor an asset class to search by.
            blnDidYouSaveInspection = true;
            alertDialogInvalidCredentials("Invalid Inspection", "There is not an inspection setup for this work order.  Please contact your systems administrator or FieldDesk support to connect an inspection to this work order. ", true);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. Its Done button always finishes the activity, after
     * logging the user out through Utils.logout when action is "POST".
     */
    public void alertDialogSuccess(String title, String text, final Boolean finishOnDone, final String resultspk) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(title);
        builder1.setMessage(text);
        builder1.setCancelable(false);
        builder1.setNegativeButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if ("POST".equals(action)) {
                    Utils logoutUtil = new Utils();
                    logoutUtil.logout(getApplicationContext());
                }
                finish();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    /**
     * Shows every error and notice message. The dialog cannot be cancelled, and its Done button
     * finishes the activity only when blnFinishOnCancel is true, so that value decides whether the
     * user stays on the form.
     */
    public void alertDialogInvalidCredentials(String title, String text, final Boolean blnFinishOnCancel) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(title);
        builder1.setMessage(text);
        builder1.setCancelable(false);
        builder1.setNegativeButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (blnFinishOnCancel) {
                    finish();
                }
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private void initInspectionQuestionAndResponses(String survey_id_pk) {
        // Only some of these columns are read below; the rest are fetched without use.
        String[] columns = {
                "survey_question_id_PK", "survey_question", "survey_style", "sort_order",
                "survey_id_FK", "question_type", "comment_field_label", "require_answer_to_question", "q_email_recepients"
        };

        String[] where_args = {
                nMemberID, survey_id_pk
        };
        DatabaseHandler databasehandler = new DatabaseHandler(this);
        SQLiteDatabase db = databasehandler.getWritableDatabase();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(getBaseContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Distinct query with no ORDER BY, so the questions are drawn in whatever order SQLite
        // returns the rows.
        Cursor cursor = db.query(true, "survey_questionnaire_def", columns, "member_id =? AND survey_id_FK =?", where_args, null, null, null, null);
        // One slot per question row, indexed by cursor position; only the rollup branch fills its
        // slot.
        LinearLayout[] linearLayouts = new LinearLayout[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                String survey_question_id_PK = cursor.getString(cursor.getColumnIndex("survey_question_id_PK"));
                String survey_question = cursor.getString(cursor.getColumnIndex("survey_question"));
                String question_type = cursor.getString(cursor.getColumnIndex("question_type"));
                String survey_style = cursor.getString(cursor.getColumnIndex("survey_style"));
                String sort_order = cursor.getString(cursor.getColumnIndex("sort_order"));
                String comment_field_label = cursor.getString(cursor.getColumnIndex("comment_field_label"));
                String require_answer_to_question = cursor.getString(cursor.getColumnIndex("require_answer_to_question"));

                // params is shared by every row, and only bottomMargin is reset here; leftMargin
                // and topMargin set by one branch carry into the rows that follow.
                params.bottomMargin = 0;

                LinearLayout linearLayoutQuestion = new LinearLayout(getBaseContext());
                linearLayoutQuestion.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams QuestionParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                linearLayoutQuestion.setLayoutParams(QuestionParams);

                // A SECTION_HEADER row is a bold white title on a colored band. It still goes
                // through the answer rendering below, like any other row.
                if ("SECTION_HEADER".equals(survey_style)) {
                    linearLayoutQuestion.setBackgroundColor(Color.rgb(1, 79, 52));
                    TextView textViewQuestion = new TextView(mContext);
                    textViewQuestion.setText(survey_question);
                    textViewQuestion.setTextColor(Color.WHITE);
                    textViewQuestion.setTextSize(22);
                    textViewQuestion.setTypeface(null, Typeface.BOLD);
                    QuestionParams.bottomMargin = 0;
                    textViewQuestion.setLayoutParams(params);
                    linearLayoutQuestion.addView(textViewQuestion, QuestionParams);
                    linearLayout.addView(linearLayoutQuestion, params);
                } else if("ROLLUP".equals(inspection_type)){
                    TextView textViewQuestion = new TextView(mContext);
                    textViewQuestion.setText(" + " + survey_question);
                    textViewQuestion.setId(Integer.parseInt(survey_question_id_PK));
                    textViewQuestion.setTextColor(Color.rgb(68, 68, 68));
                    textViewQuestion.setTextSize(21);
                    params.leftMargin =8;
                    params.topMargin =5;
                    params.bottomMargin =5;
                    textViewQuestion.setLayoutParams(params);
                    linearLayoutQuestion.addView(textViewQuestion, QuestionParams);
                    linearLayout.addView(linearLayoutQuestion, params);
                }else {
                    TextView textViewQuestion = new TextView(mContext);
                    textViewQuestion.setText(survey_question);
                    textViewQuestion.setTextColor(Color.rgb(68, 68, 68));
                    textViewQuestion.setTextSize(18);
                    params.leftMargin = 4;
                    params.bottomMargin = 0;
                    textViewQuestion.setLayoutParams(params);
                    linearLayoutQuestion.addView(textViewQuestion, QuestionParams);
                    linearLayout.addView(linearLayoutQuestion, params);
                }
                if ("TEXT".equals(question_type) && "TRUE".equals("".toUpperCase())) {
                    if (!"".equals(comment_field_label)) {
                        TextView textViewCommentLabel = new TextView(mContext);
                        textViewCommentLabel.setText(comment_field_label);
                        textViewCommentLabel.setTextColor(Color.GRAY);
                        params.bottomMargin = 0;
                        textViewCommentLabel.setLayoutParams(params);
                        linearLayout.addView(textViewCommentLabel, params);
                    }
                    EditText editTextComment = new EditText(this);
                    linearLayout.addView(editTextComment);


                } else if("ROLLUP".equals(inspection_type)){
                    // The cursor position both indexes linearLayouts and becomes the id of the
                    // hidden answer container. For example, the third question gets position 2 and
                    // a container with id 2 inside its own question layout.
                    int thisid = cursor.getPosition();
                    linearLayouts[thisid]= new LinearLayout(getBaseContext());
                    getInspectionResponsesRollup(linearLayoutQuestion, survey_question_id_PK, survey_style, linearLayouts[thisid], thisid);
                } else {
                    // In normal mode the answers are appended straight to the shared outer layout,
                    // directly below the question text.
                    getInspectionResponses(linearLayout, survey_question_id_PK, survey_style);
                }
            } while (cursor.moveToNext());
            // The outer layout is added once, after all rows are built, and only when at least one
            // question row exists.
            params.topMargin =20;
            rlInspectionLayout.addView(linearLayout, params);
        }
        cursor.close();
        databasehandler.close();
        db.close();
    }

    private void getInspectionResponses(LinearLayout linearLayout, String survey_question_id_PK, String survey_style) {
        // Fetches the distinct answer definitions of one question for the current member. Each
        // row's own response style decides which widget it becomes.
        String InspectionResponseQuery = "SELECT distinct  " +
                "survey_answer_item_id_PK," +
                "survey_answer_description," +
                "survey_answer_response_style," +
                "list_value," +
                "survey_question_id_FK," +
                "DefaultValue " +
                "FROM survey_answer_def " +
                "WHERE member_id = ? " +
                "AND survey_question_id_FK = ?";
        String[] query_args = {String.valueOf(nMemberID), String.valueOf(survey_question_id_PK)};
        DatabaseHandler databasehandler = new DatabaseHandler(this);
        SQLiteDatabase db = databasehandler.getWritableDatabase();
        Cursor cursor = db.rawQuery(InspectionResponseQuery, query_args);
        // One RadioGroup per question holds all of its RADIO answers, so at most one of them can
        // be checked. The group is appended after the loop, so radio options appear below any
        // check boxes or text fields of the same question.
        RadioGroup radioGroup = new RadioGroup(this);
        if ("RADIO".equals(survey_style) || "CHECKBOX".equals(survey_style) || "LIST".equals(survey_style)) {
        } else if ("TEXT".equals(survey_style)) {

        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (cursor.moveToFirst()) {
            do {
                String survey_answer_item_id_PK = cursor.getString(cursor.getColumnIndex("survey_answer_item_id_PK"));
                String survey_answer_description = cursor.getString(cursor.getColumnIndex("survey_answer_description"));
                String survey_answer_response_style = cursor.getString(cursor.getColumnIndex("survey_answer_response_style"));
                String default_value = cursor.getString(cursor.getColumnIndex("DefaultValue"));
                if ("RADIO".equals(survey_answer_response_style)) {
                    RadioButton radioButton = new RadioButton(this);
                    // The view id is the answer id, so answer ids must be numeric. loopQuestions
                    // finds the checked button by this id within its group.
                    radioButton.setId(Integer.parseInt(survey_answer_item_id_PK));
                    // DefaultValue "1" pre-selects the answer; any other value, including null,
                    // leaves it unselected.
                    if ("1".equals(default_value)) {
                        radioButton.setChecked(true);
                    }
                    radioButtonValues.put(radioButton, survey_answer_item_id_PK);
                    radioButton.setText(survey_answer_description);
                    radioGroup.removeView(radioButton);
                    radioGroup.addView(radioButton, params);
                } else if ("CHECKBOX".equals(survey_answer_response_style)) {
                    CheckBox checkbox = new CheckBox(this);
                    // Check box ids are cursor positions (0, 1, 2, …), so they repeat from one
                    // question to the next. loopQuestions identifies check boxes through
                    // checkBoxValues, not by id.
                    checkbox.setId(cursor.getPosition());
                    checkbox.setText(survey_answer_description);
                    if ("1".equals(default_value)) {
                        checkbox.setChecked(true);
                    }
                    checkBoxValues.put(checkbox, survey_answer_item_id_PK);
                    linearLayout.addView(checkbox, params);
                } else if ("NUMERIC".equals(survey_answer_response_style)) {
                    // NUMERIC opens a number keyboard that allows decimals; the value is still
                    // read as text, for example "12.5".
                    EditText EditTextResponse = new EditText(this);
                    EditTextResponse.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editTextValues.put(EditTextResponse, survey_answer_item_id_PK);
                    linearLayout.addView(EditTextResponse);
                } else {
                    // Any other response style, including null or an unknown value, becomes a
                    // free-text field.
                    EditText edittextTextResponse = new EditText(this);
                    editTextValues.put(edittextTextResponse, survey_answer_item_id_PK);
                    linearLayout.addView(edittextTextResponse);
                }
            } while (cursor.moveToNext());
            // The group is added whenever the question has answer rows, even if none of them are
            // radio answers. An empty group then reports no checked id and adds nothing on save.
            linearLayout.addView(radioGroup);
        }
        cursor.close();
        databasehandler.close();
        db.close();
    }

    private void getInspectionResponsesRollup(LinearLayout linearLayout, String survey_question_id_PK, String survey_style, LinearLayout linearLayout1, int thisid) {

        // linearLayout is the question's own layout and linearLayout1 the answer container from
        // linearLayouts; thisid is the question's cursor position.
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setId(thisid);
        // The container is added after the question text, so the question layout's children are
        // the TextView first and then this LinearLayout, which is the order the click handler
        // walks.
        linearLayout.addView(linearLayout1);
        String InspectionResponseQuery = "SELECT distinct  " +
                "survey_answer_item_id_PK," +
                "survey_answer_description," +
                "survey_answer_response_style," +
                "list_value," +
                "survey_question_id_FK," +
                "DefaultValue " +
                "FROM survey_answer_def " +
                "WHERE member_id = ? " +
                "AND survey_question_id_FK = ?";
        String[] query_args = {String.valueOf(nMemberID), String.valueOf(survey_question_id_PK)};
        DatabaseHandler databasehandler = new DatabaseHandler(this);
        SQLiteDatabase db = databasehandler.getWritableDatabase();
        Cursor cursor = db.rawQuery(InspectionResponseQuery, query_args);
        // As in getInspectionResponses, every RADIO answer of this question shares a single group,
        // so only one of them can be selected.
        RadioGroup radioGroup = new RadioGroup(this);
        if ("RADIO".equals(survey_style) || "CHECKBOX".equals(survey_style) || "LIST".equals(survey_style)) {
        } else if ("TEXT".equals(survey_style)) {

        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (cursor.moveToFirst()) {
            do {
                String survey_answer_item_id_PK = cursor.getString(cursor.getColumnIndex("survey_answer_item_id_PK"));
                String survey_answer_description = cursor.getString(cursor.getColumnIndex("survey_answer_description"));
                String survey_answer_response_style = cursor.getString(cursor.getColumnIndex("survey_answer_response_style"));
                String default_value = cursor.getString(cursor.getColumnIndex("DefaultValue"));
                if ("RADIO".equals(survey_answer_response_style)) {
                    RadioButton radioButton = new RadioButton(this);
                    // As in getInspectionResponses, the view id is the answer id, so answer ids
                    // must be numeric; loopQuestions finds the checked button by this id within
                    // its group.
                    radioButton.setId(Integer.parseInt(survey_answer_item_id_PK));
                    if ("1".equals(default_value)) {
                        radioButton.setChecked(true);
                    }
                    radioButtonValues.put(radioButton, survey_answer_item_id_PK);
                    radioButton.setText(survey_answer_description);
                    radioGroup.removeView(radioButton);
                    radioGroup.addView(radioButton, params);
                } else if ("CHECKBOX".equals(survey_answer_response_style)) {
                    CheckBox checkbox = new CheckBox(this);
                    // Check box ids are cursor positions here as well; collecting them relies on
                    // checkBoxValues alone.
                    checkbox.setId(cursor.getPosition());
                    checkbox.setText(survey_answer_description);
                    if ("1".equals(default_value)) {
                        checkbox.setChecked(true);
                    }
                    checkBoxValues.put(checkbox, survey_answer_item_id_PK);
                    // Check boxes and text fields go into the collapsible container rather than
                    // the question layout.
                    linearLayout1.addView(checkbox, params);
                } else if ("NUMERIC".equals(survey_answer_response_style)) {
                    EditText EditTextResponse = new EditText(this);
                    EditTextResponse.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editTextValues.put(EditTextResponse, survey_answer_item_id_PK);
                    linearLayout1.addView(EditTextResponse);
                } else {
                    EditText edittextTextResponse = new EditText(this);
                    editTextValues.put(edittextTextResponse, survey_answer_item_id_PK);
                    linearLayout1.addView(edittextTextResponse);
                }
            } while (cursor.moveToNext());
            // The group is the last child of the container, below any check boxes or text fields.
            linearLayout1.addView(radioGroup);
        }
        // Answers start collapsed. Hidden views remain in the view tree, so loopQuestions collects
        // them whether or not the user ever expanded the question.
        linearLayout1.setVisibility(View.GONE);
        // Tapping the question toggles its answers and switches the " + " / " - " marker
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks only the direct children of the tapped question layout: the answer
                // container flips between GONE and VISIBLE, and the question TextView swaps its
                // marker. The first expand also makes the text bold, and it stays bold after
                // collapsing, for example " + Brakes" to bold " - Brakes" and back to bold " +
                // Brakes".
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                    View nextChild = ((ViewGroup) v).getChildAt(i);
                    if (nextChild instanceof LinearLayout) {
                        LinearLayout children = (LinearLayout) nextChild;
                        if(children.getVisibility() == View.GONE){
                            children.setVisibility(View.VISIBLE);
                        }else{
                            children.setVisibility(View.GONE);
                        }

                    } else if (nextChild instanceof TextView) {
                        TextView tv = (TextView) nextChild;
                        String str = tv.getText().toString();
                        if(str.contains(" + ")) {
                            String newstr = str.replace(" + ", " - ");
                            tv.setText(newstr);
                            tv.setTypeface(null, Typeface.BOLD);
                        }
                        else if(str.contains(" - ")) {
                            String newstr = str.replace(" - ", " + ");
                            tv.setText(newstr);
                        }
                    }
                }
            }
        });
        cursor.close();
        databasehandler.close();
        db.close();
    }

    private void findViews() {
        // Save first asks for confirmation; the answers are only collected when the user picks
        // Yes.
        btnSaveInspection = (Button) findViewById(R.id.btnSave);
        btnSaveInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertSaveInspection();
            }
        });
        // The counter starts here, so findViews must run before any photo is taken or the
        // increment in createTempImageFile would fail on null.
        attachmentCount = 0;
        txt_attachments = (TextView) findViewById(R.id.txt_attachments);
        icn_attachment = (ImageButton) findViewById(R.id.icn_attachment);
        //specify the action when the upload button is click
        icn_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The handler does nothing when no app can handle an image capture intent.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    // Sets the result this activity will return to its own caller.
                    InspectionForm.this.setResult(REQUEST_IMAGE_CAPTURE);
                    // The temp file is created before the camera starts, and it also records the
                    // file entry and raises the count; when it fails, null comes back and the
                    // camera is not launched.
                    tempFile = createTempImageFile();
                    if (tempFile == null) {
                        return;
                    }
                    // Added now, in step with the entry just appended to stringfilearray, so that
                    // the index pairing in onPostExecute holds.
                    arrFiles.add(tempFile);
                    // Content URI for the temp file; the authority, package name plus
                    // ".profileimage.fileprovider", must match a FileProvider declared for this
                    // app or getUriForFile throws IllegalArgumentException.
                    imageUri = FileProvider.getUriForFile(
                            InspectionForm.this,
                            getApplicationContext().getPackageName() + ".profileimage.fileprovider", tempFile);

                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

                    // Grants read and write on the URI to every app that can handle the capture,
                    // because the user may pick any of them and the one picked must be able to
                    // write the image into the file.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    // With EXTRA_OUTPUT the camera writes the full-size image into the file
                    // instead of returning a thumbnail in the result intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    MediaScannerConnection.scanFile(getBaseContext(), new String[]{fullImagePath},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });


                    // The result comes back to onActivityResult, which only refreshes the
                    // attachment count.
                    startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        });
    }
    /**
     * External images directory plus "/" plus sFinalFileName; this is the path recorded in
     * stringfilearray and later decoded for upload.
     */
    private String fullImagePath;
    /**
     * Number of files created for capture, shown in txt_attachments; it is null until findViews
     * sets it to 0.
     */
    private Integer attachmentCount;

    private File createTempImageFile() {
        File image;
        String sFileName;
        try {
            // Photos from this form always use the module tag "INSPECTION".
            sModule = "INSPECTION";
            if ("".equals(sJobID) || sJobID == null) {
                sJobID = "";
            }
            // Second-resolution timestamp in local time. The name is "IMG_INSPECTION" plus the job
            // id plus "_" plus the yyyyMMdd_HHmmss stamp plus ".jpg", so with an empty job id it
            // reads IMG_INSPECTION_ followed by the stamp.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            sFileName = "IMG_"+sModule +sJobID+"_"+ timeStamp +".jpg";
            sFinalFileName = sFileName;
            fullImagePath = getExternalFilesDir("images")+"/"+sFinalFileName;
            // createTempFile uses sFinalFileName as the prefix, adds generated characters and the
            // ".jpg" suffix, creates the empty file in the images directory, and throws
            // IOException when it cannot.
            image = File.createTempFile(
                    sFinalFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    getExternalFilesDir("images")      /* directory */
            );
            // The entry and the count are recorded after createTempFile, so neither is left
            // behind when it throws and null is returned.
            stringfilearray +=qand + sFinalFileName + "$" + fullImagePath;
            // Every entry after the first is preceded by "~", so two photos give
            // "nameA$pathA~nameB$pathB".
            qand      = "~";
            attachmentCount++;
        } catch (IOException e) {
            return null;
        }
        return image;
    }


    private Uri imageUri;
    private File tempFile;
    String sFinalFileName;
    private String sModule;

    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Runs for every returned activity and any result code, and simply shows the current
        // count.
        txt_attachments.setText("Total Attachments: "+ attachmentCount);

    }

    private void buildInspection() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Yes closes the dialog and collects and submits the answers; No only closes the dialog.
     */
    public void alertSaveInspection() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Inspection");
        builder1.setMessage("Submit Inspection Data?");
        builder1.setCancelable(false);
        builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                saveInspection();

            }
        });
        builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private void saveInspection() {
        // Both are reset so that each save rebuilds the answers from the current widget state,
        // with no leftovers from an earlier attempt or separators from photo entries.
        qand = "";
        stringanswerarray ="";
        // The same view as rlInspectionLayout, so every rendered question and answer widget lies
        // beneath it.
        ViewGroup mymainlayout = (LinearLayout) findViewById(R.id.rlInspection);
        loopQuestions(mymainlayout);
        this.save_send_inspection();
    }

    /**
     * Depth-first walk of the view tree. Answers are appended in view order: questions top to
     * bottom, and within a question the check boxes and text fields before the radio group.
     */
    private void loopQuestions(ViewGroup mymainlayout) {
        for (int i = 0; i < mymainlayout.getChildCount(); ++i) {
            View nextChild = mymainlayout.getChildAt(i);
            if (nextChild instanceof RadioGroup) {
                RadioGroup radioGroup= (RadioGroup) nextChild;
                // With nothing checked the id is -1, the lookup finds no view, the map returns
                // null for the null key, and storeAnswer skips it. A checked button is found by
                // its numeric answer id.
                int checkedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(checkedId);
                String answerId = radioButtonValues.get(radioButton);
                storeAnswer(answerId,"");
            } else if (nextChild instanceof CheckBox) {
                CheckBox checker= (CheckBox) nextChild;
                // Only checked boxes contribute, always with empty text, for example "310,".
                if(checker.isChecked()) {
                    String answerId = checkBoxValues.get(checker);
                    storeAnswer(answerId,"");
                }
            } else if (nextChild instanceof EditText) {
                EditText editText = (EditText) nextChild;
                Log.w("ANDROID DYNAMIC VIEWS:", "EdiText: " + editText.getText());
                String answerId = editTextValues.get(editText);
                storeAnswer(answerId,editText.getText().toString().trim());
            } else if (nextChild instanceof ToggleButton) {
                ToggleButton toggle = (ToggleButton) nextChild;
            }

            // Every ViewGroup is searched as well, including RadioGroups after their checked
            // answer has been read. Their RadioButton children match none of the branches above,
            // so no answer is added twice.
            if (nextChild instanceof ViewGroup) {
                loopQuestions((ViewGroup) nextChild);
            }
        }
    }

    private void storeAnswer(String answerId, String answerText) {
        if ("".equals(answerText)) {
            answerText = "";
        }
        // Empty or null ids are skipped. The separator becomes "^" only after the first stored
        // entry, so the string never starts with one.
        if(!"".equals(answerId) && answerId != null) {
            stringanswerarray += qand + answerId + "," + answerText;
            qand = "^";
        }
    }

    /**
     * Queues the answers locally, then posts that row if the device is online. With no
     * answers, or with a row already queued for this wo_rec_id, nothing is stored.
     */
    private void save_send_inspection() {
        // Passed to error dialogs so that the user stays on the form to correct the answers.
        Boolean blnFinish = false;
        SharedPreferences settings = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_id = settings.getString("memberID", null);
        String user_code = settings.getString("userCode",null);
        String survey_inspection_id = this.survey_id_PK;
        String task_id = this.task_id;
        String wo_rec_id = this.wo_rec_id;
        String answer_id_array = this.stringanswerarray;
        String asset_id = this.asset_id;

        // Nothing was answered: no row is stored and the form stays open.
        if ("".equals(answer_id_array)) {
            String sMessage = "You must select a response in order to save. is submitted.";
            alertDialogInvalidCredentials("Nothing to Save", sMessage, blnFinish);
        } else {

            DatabaseHandler databasehandler = new DatabaseHandler(mContext);
            // Any lookup result other than an empty string is treated as a row already queued for
            // this wo_rec_id; the new answers are not stored and the dialog closes the form.
            if (!"".equals(databasehandler.getValueFromTable(member_id, "survey_results_master", "wo_rec_id", wo_rec_id, "wo_rec_id"))) {
                String sMessage1 = "FieldDesk detects that you already have a pending inspection for this work order in queue to be submitted. Please wait until the inspection for this work order is submitted.";
                alertDialogInvalidCredentials("Possible Duplication", sMessage1, true);
            } else{
                InspectionResultsMaster newInspectionResultResponse = new InspectionResultsMaster(member_id, user_code, survey_inspection_id, asset_id, wo_rec_id, task_id, answer_id_array);
                // The row is stored before the connectivity check, so the answers stay queued
                // whether or not the post below happens.
                databasehandler.addInspectionResultsRow(newInspectionResultResponse);
                // Offline: the dialog finishes the activity and the row stays queued.
                // blnDidYouSaveInspection is not set, but finish() does not pass through the back
                // gate.
                if (!Utils.isOnline(mContext)) {
                    String postInspectionError = "FieldDesk detects that your internect connection is not strong enough to send the data. FieldDesk has saved it locally and will send out when a connection is reached. ";
                    alertDialogInvalidCredentials("Connectivity", postInspectionError, true);
                    Toast.makeText(mContext, "No connection to Internet.\nSaving locally.", Toast.LENGTH_SHORT).show();
                } else {
                    DatabaseHandler databasehandlerq = new DatabaseHandler(mContext);
                    SQLiteDatabase dbq = databasehandlerq.getWritableDatabase();
                    // Rows come in table order, so the last one is the row just added.
                    String rowQuery = "SELECT  * FROM survey_results_master WHERE survey_inspection_id is not null and survey_inspection_id <> '' ";
                    Cursor cursorq = dbq.rawQuery(rowQuery, null);
                    // The y_ fields are cleared and then loaded from the last matching row.
                    // saveInspectionData reads them in the background, so they must be filled
                    // before execute() is called.
                    if (cursorq.moveToLast()) {
                        y_member_id = "";
                        y_user_code = "";
                        y_survey_inspection_id = "";
                        y_asset_id = "";
                        y_wo_rec_id = "";
                        y_task_id = "";
                        y_answer_id_array = "";
                        y_member_id = cursorq.getString(cursorq.getColumnIndex("member_id"));
                        y_user_code = cursorq.getString(cursorq.getColumnIndex("user_code"));
                        y_survey_inspection_id = cursorq.getString(cursorq.getColumnIndex("survey_inspection_id"));
                        y_asset_id = cursorq.getString(cursorq.getColumnIndex("asset_id"));
                        y_wo_rec_id = cursorq.getString(cursorq.getColumnIndex("wo_rec_id"));
                        y_task_id = cursorq.getString(cursorq.getColumnIndex("task_id"));
                        y_answer_id_array = cursorq.getString(cursorq.getColumnIndex("answer_id_array"));
                        if ("".equals(y_survey_inspection_id)) {
                            String syncError = "Your inspection forms are outdated. Please logout and log back in.";
                            alertDialogInvalidCredentials("Oops!", syncError, blnFinish);
                        } else {
                            // Posts in the background; the base context passed here replaces
                            // mContext for the rest of the activity.
                            new saveInspectionData(getBaseContext()).execute();
                        }
                    }
                    // This handle is closed right after the task is started; the task opens its
                    // own handler for the delete.
                    dbq.close();
                    databasehandlerq.close();
                    cursorq.close();
                }
            }
            databasehandler.close();
        }
    }

    /**
     * Sends each recorded photo, synchronously and on the calling thread, to the form upload
     * endpoint, resized, JPEG-compressed and Base64-encoded in a form field. file_id is sent as
     * recid, and each server reply is shown as a toast.
     */
    public int uploadFileBase64(String file_id) {
        String sWebServicesURL = mContext.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);

        SharedPreferences settings = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberKey = settings.getString("memberKey", null);
        String user_code = settings.getString("userCode",null);
        String employee_name = settings.getString("userName",null);

        // Splitting an empty string yields one empty element, which the emptiness check skips, so
        // an empty stringfilearray sends nothing.
        String[] filearray = stringfilearray.split("\\~");
        for (String eachFile: filearray) {
            String fileName = "";
            String fileFullPath = "";
            if(!"".equals(eachFile)) {
                // "$" is escaped because split takes a regular expression; element 0 is the file
                // name and element 1 is the full path.
                String[] split = eachFile.split("\\$");
                fileName = split[0];
                fileFullPath = split[1];
                String imageUrl = sWebServicesURL + "hwServices/WSUploadForm.aspx/?memberkey="+memberKey+"&empcode="+user_code+"&type="+"SO"+"&id="+sJobID+"&filename=image001.jpg";
                // Decodes at a reduced size using a power-of-two sample chosen for a 1800 by 1600
                // target.
                Bitmap bi = resizeBitMapImage1(fileFullPath, 1800, 1600);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // Allows every operation on the calling thread, so the blocking HTTP call below
                // does not trip StrictMode's network check when this runs on the UI thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                byte[] data1 = baos.toByteArray();
                String image_str = Base64.encodeBytes(data1);
                params.add(new BasicNameValuePair("image_data", image_str));

                try {
                    baos.flush();
                    baos.close();
                    // The bitmap's pixels are released once its JPEG bytes have been encoded.
                    bi.recycle();
                    params.add(new BasicNameValuePair("FileName", fileName));
                    params.add(new BasicNameValuePair("memberkey", memberKey));
                    params.add(new BasicNameValuePair("empcode", user_code));
                    params.add(new BasicNameValuePair("modulecode", "survey_results_master"));
                    params.add(new BasicNameValuePair("recid", file_id));

                    HttpClient client = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(imageUrl);
                    httppost.setEntity(new UrlEncodedFormEntity(params));
                    HttpResponse response = client.execute(httppost);
                    HttpEntity ht = response.getEntity();
                    String resp = EntityUtils.toString(ht);
                    Toast.makeText(this, resp, Toast.LENGTH_SHORT).show();

                } catch (Exception e ) {
                    e.printStackTrace();
                    Toast.makeText(this, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Log.i returns the number of bytes it wrote, and that number is the return value.
        return Log.i("_Image ", "Status--> Completed");
    }

    /**
     * Decodes a file at a reduced size. The first pass reads only the dimensions, then the real
     * decode uses a power-of-two sample size. For a 4000 by 3000 image and a 1800 by 1600 target,
     * the width gap (2200) exceeds the height gap (1400), so 4000/1800 gives 2 in integer
     * division, which stays 2 as a power of two, and the decoded image is about 2000 by 1500.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
        Bitmap bitMapImage = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            double sampleSize = 0;
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth
                    - targetWidth);
            // Very small images keep a sample size of 0, which BitmapFactory treats as 1, meaning
            // full size.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                sampleSize = scaleByHeight ? options.outHeight / targetHeight
                        : options.outWidth / targetWidth;
                // Rounds the ratio down to a power of two: a ratio of 3 becomes 2 and a ratio of 5
                // becomes 4.
                sampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize)
                        / Math.log(2d)));
            }

            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];
            while (true) {
                try {
                    options.inSampleSize = (int) sampleSize;
                    bitMapImage = BitmapFactory.decodeFile(filePath, options);
                    break;
                } catch (Exception ex) {
                    try {
                        sampleSize = sampleSize * 2;
                    } catch (Exception ex1) {

                    }
                }
            }
        } catch (Exception ex) {

        }
        return bitMapImage;
    }

    /**
     * Requests the camera permission with request code 123. onRequestPermissionsResult asks again
     * after a denial only while the permission is not denied for good.
     */
    public void checkCameraPermissions(Context context, Activity activity) {
        // Acts only when the camera permission is not granted. Both branches make the same
        // request, with code 123, which the first case of onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        123);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        123);
            }
        }
    }

    /**
     * Uses MY_PERMISSIONS_REQUEST_READ_STORAGE, which the result switch matches.
     */
    public void checkPermissionReadStorage(Context context, Activity activity) {
        // The read-storage request is made the same way whether or not a rationale is due.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);

            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A grant needs no follow-up in either case. After a denial the request is repeated only
        // while the platform still allows a rationale.
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    checkCameraPermissions(this, this);
                }
                break;
            }

            case MY_PERMISSIONS_REQUEST_READ_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    checkPermissionReadStorage(this, this);
                }
                break;
            }
        }
    }

    /**
     * Posts the queued results row held in the y_ fields as JSON. On a SUCCESS reply it deletes
     * that row, starts one UploadPhotoTask per photo tagged with the returned results id, marks
     * the PRE or POST step as done in preferences and shows the success dialog. As an inner class
     * it reads and writes the activity's fields directly.
     */
    public class saveInspectionData extends AsyncTask<String, Void, String> {
        String results, staskgroupcode, memberrequest;
        ProgressDialog progressDialog;

        public saveInspectionData(Context m_context) {
            // Overwrites the activity's mContext, so the database handler in onPostExecute uses
            // the context passed here.
            mContext = m_context;
        }

        @Override
        protected void onPreExecute() {
            // show progess dialog while doing network request
            progressDialog = ProgressDialog.show(InspectionForm.this, "", "", true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream = null;
            String result = "";
            SharedPreferences settings = getSharedPreferences("login_data", Context.MODE_PRIVATE);
            // memberKey and crew_id come from preferences at send time; the rest of the row comes
            // from the y_ copy.
            String memberKey = settings.getString("memberKey", null);
            String user_code = settings.getString("userCode",null);
            String employee_ID = settings.getString("employeeID",null);
            String crew_id = settings.getString("crew_id",null);
            String sWebServicesURL = getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("member_key", memberKey));
            params1.add(new BasicNameValuePair("user_code", y_user_code));
            params1.add(new BasicNameValuePair("survey_inspection_id", y_survey_inspection_id));
            params1.add(new BasicNameValuePair("asset_id", y_asset_id));
            params1.add(new BasicNameValuePair("module", module));
            params1.add(new BasicNameValuePair("crew_id", crew_id));

            // With module "CHILD" the body carries member_key, user_code, survey_inspection_id,
            // asset_id, module, crew_id, wo_rec_id and answer_id_array. ASSET drops wo_rec_id, and
            // every other module also adds task_id.
            if(!"ASSET".equals(module)){
                // ASSET module does not send wo_rec_id
                params1.add(new BasicNameValuePair("wo_rec_id", y_wo_rec_id));
                // CHILD module does not send task_id
                if(!"CHILD".equals(module)){
                    params1.add(new BasicNameValuePair("task_id", y_task_id));
                }
            }


            // Sent unchanged in the caret-separated form built by storeAnswer, for example
            // "101,^205,ok".
            params1.add(new BasicNameValuePair("answer_id_array", y_answer_id_array));

            HttpClient client = new DefaultHttpClient();
            final HttpParams httpParams = client.getParams();
            // Only the connect timeout, 15 seconds, is set here; no read timeout is set.
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000 );
            JSONObject postdatai = new JSONObject();

            try {
                HttpPost httppost = new HttpPost(sWebServicesURL + "hwServices/CISService.svc/saveInspectionResults");
                // The pairs become a JSON object. JSONObject.put with a null value removes the
                // key, so a missing preference such as crew_id is left out of the body.
                for (NameValuePair nvp : params1) {
                    postdatai.put(nvp.getName(), nvp.getValue());
                }
                StringEntity se = new StringEntity(postdatai.toString());
                httppost.setEntity(se);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(httppost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                    result = RestClient.convertStreamToString(inputStream);
                }

            } catch (JSONException | IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The reply is expected to be a JSON array and is wrapped in an object so that it
                // can be read as one. For example,
                // [{"results_id":"57","return_message":"SUCCESS"}] yields results_id "57".
                JSONObject jObject = new JSONObject("{'SaveInspectionResults':" + result + "}");
                JSONArray jArray = jObject.getJSONArray("SaveInspectionResults");
                String results_id = jArray.getJSONObject(0).getString("results_id");
                String return_message = jArray.getJSONObject(0).getString("return_message");

                if ("SUCCESS".equals(return_message) && results_id != null) {
                    // Saved: back and up navigation are released.
                    blnDidYouSaveInspection = true;
                    DatabaseHandler databasehandlerq = new DatabaseHandler(mContext);
                    SQLiteDatabase dbq = databasehandlerq.getWritableDatabase();
                    // Deletes the row that was sent: the last queued one with the y_ keys.
                    databasehandlerq.deleteInspectionResultsRow(dbq, y_member_id, y_survey_inspection_id, y_wo_rec_id);
                    dbq.close();
                    databasehandlerq.close();

                    // Photos are uploaded only after the results row exists on the server, because
                    // each upload is tagged with its results_id and the "survey_results_master"
                    // module.
                    if(!"".equals(stringfilearray)) {
                        String[] filearray = stringfilearray.split("\\~");
                        int filecount = 0;
                        for (String eachFile : filearray) {
                            String fileName = "";
                            String fileFullPath = "";
                            if (!"".equals(eachFile)) {
                                String[] split = eachFile.split("\\$");
                                fileName = split[0];
                                fileFullPath = split[1];
                                // filecount counts only non-empty entries, so the n-th recorded
                                // file name is paired with the n-th temp file in arrFiles; both
                                // lists are filled together in the camera click handler.
                                File tempFile = arrFiles.get(filecount);

                                UploadPhotoTask mUploadPhotoTask = new UploadPhotoTask(InspectionForm.this, tempFile, fileFullPath, fileName, "survey_results_master", results_id, "", new UploadPhotoTask.GetPhotoUploadDone() {
                                    @Override
                                    public void onPhotoUploadDone(String photoUploadResultsString) {

                                    }
                                });
                                mUploadPhotoTask.execute();
                                filecount++;
                            }
                        }
                    }

                    SharedPreferences.Editor settings = getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
                    // "PRE" sets the PRE flag; any other action, including null, sets POST. commit
                    // writes the change synchronously.
                    if("PRE".equals(action)){
                        settings.putString("PRE", "YES");
                    }else{
                        settings.putString("POST", "YES");
                    }
                    settings.commit();
                    String syncSuccess = "Inspection #" + results_id + " Saved Successfully.";
                    // The success dialog finishes the activity, first logging out when action is
                    // "POST".
                    alertDialogSuccess("Success", syncSuccess, true,results_id);
                } else {
                    // The server's message is shown, the form stays open and the local row stays
                    // queued.
                    alertDialogInvalidCredentials("Oops!", return_message, false);
                }
            } catch (JSONException e) {

            }
            // Runs after both success and failure, including the silent parse failure.
            progressDialog.dismiss();
        }
    }
    private class UploadPhotoTask2 extends AsyncTask<String, Void, String> {

        Context context;

        String sFullFileName, sFileName,sModule, sJobID;


        public UploadPhotoTask2(Context context, String sFullFileName,String sModule, String sJobID) {
            this.context = context;
            this.sFullFileName = sFullFileName;
            this.sModule = sModule;
            this.sJobID = sJobID;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream = null;
            String result = null;
            final HttpParams httpParams = new DefaultHttpClient().getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000 );

            JSONObject postdata = new JSONObject();
            try {

                String sWebServicesURL = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE).getString("member_url_web_services", null);

                SharedPreferences settings = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String memberKey = settings.getString("memberKey", null);
                String user_code = settings.getString("userCode",null);
                String employee_name = settings.getString("userName",null);

                String[] filearray = stringfilearray.split("\\~");
                for (String eachFile: filearray) {
                    String fileName = "";
                    String fileFullPath = "";
                    if(!"".equals(eachFile)) {
                        String[] split = eachFile.split("\\$");
                        fileName = split[0];
                        fileFullPath = split[1];
                        String imageUrl = sWebServicesURL + "hwServices/WSUploadForm.aspx/?memberkey="+memberKey+"&empcode="+user_code+"&type="+"SO"+"&id="+sJobID+"&filename=image001.jpg";
                        Bitmap bi = resizeBitMapImage1(fileFullPath, 1000, 800);
                        int orientation = ImageProcessor.getCameraPhotoOrientation(context,fileFullPath);
                        Matrix matrix = new Matrix(); matrix.postRotate(orientation);
                        Bitmap rotated = Bitmap.createBitmap(bi, 0, 0, bi.getWidth(), bi.getHeight(), matrix, true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        rotated.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);

                        List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                        byte[] data1 = baos.toByteArray();
                        String image_str = Base64.encodeBytes(data1);
                        params1.add(new BasicNameValuePair("image_data", image_str));
                        if("".equals(sModule) || sModule == null) {
                            sModule = "CM";
                        }

                        if("".equals(sJobID) || sJobID == null) {
                            sJobID = "";
                        }

                        baos.flush();
                        baos.close();
                        rotated.recycle();
                        params1.add(new BasicNameValuePair("FileName", fileName));
                        params1.add(new BasicNameValuePair("memberkey", memberKey));
                        params1.add(new BasicNameValuePair("empcode", user_code));
                        params1.add(new BasicNameValuePair("modulecode", "survey_results_master"));
                        params1.add(new BasicNameValuePair("recid", sJobID));

                        HttpClient client = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(imageUrl);
                        httppost.setEntity(new UrlEncodedFormEntity(params1));
                        HttpResponse response = client.execute(httppost);

                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            inputStream = entity.getContent();
                            result = RestClient.convertStreamToString(inputStream);
                        }
                    }

                }

            } catch (IOException e) {
            }
            return result;
        }

        private Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
            Bitmap bitMapImage = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                double sampleSize = 0;
                Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth
                        - targetWidth);
                if (options.outHeight * options.outWidth * 2 >= 1638) {
                    sampleSize = scaleByHeight ? options.outHeight / targetHeight
                            : options.outWidth / targetWidth;
                    sampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize)
                            / Math.log(2d)));
                }

                options.inJustDecodeBounds = false;
                options.inTempStorage = new byte[128];
                while (true) {
                    try {
                        options.inSampleSize = (int) sampleSize;
                        bitMapImage = BitmapFactory.decodeFile(filePath, options);
                        break;
                    } catch (Exception ex) {
                        try {
                            sampleSize = sampleSize * 2;
                        } catch (Exception ex1) {

                        }
                    }
                }
            } catch (Exception ex) {

            }
            return bitMapImage;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
