/*
 * Asks for a typed truck number, looks it up with GetAssetData, stores the matching asset in
 * login_data, and then opens the next screen. The "action" extra is checked first: PRE or POST
 * opens InspectionForm for the truck. Otherwise, DEF_MOBILEDASHBOARD from membership_data decides
 * between RouteSelection and RoutingMainActivity. The Up button logs out by clearing login_data
 * and membership_data and returning to LoginActivity, while Back simply closes the screen. Lookup
 * failures and rejected IDs are reported through the static alertNotification dialog.
 */
package com.caltelor.streetsweeper.Routes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.caltelor.streetsweeper.LoginActivity;
import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.inspection.InspectionForm;
import com.caltelor.streetsweeper.main.RoutingMainActivity;
import com.caltelor.streetsweeper.tasks.GetAssetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the fields, this code reads and writes only mContext, the member values, actionBar,
 * txtTruckID and sInspectionAction.
 */
@SuppressWarnings("unused")
public class TruckSelection extends AppCompatActivity {
    private static final int TAKE_IMAGE = 1;
    private static final int LOG_INSPECTION = 2;
    private static final String TAG = "HiperWeb";
    Context mContext = this;
    ListView listView;
    LinearLayout llStatusBar;
    TextView stextstatus;
    ListView lv;
    ActionBar actionBar;
    private String conditions_list = "";
    private String parent_asset_code;
    private String parent_id;
    private int noofchildsinspected;
    private String qand = "";
    AlertDialog alertDialog;
    SubMenu subMenu1;
    private String nMemberID,employeeid,memberKey;
    private String publicWOID, lWOID, lTaskID;
    private String lRecID;
    private String publicAssetID;
    private String action;
    private Uri imageUri;
    private EditText txtTruckID;
    private String sInspectionAction;
    private String lCrewName;

    public String tempTasks;
    ArrayList<String> stringArrayList;
    ArrayList<String> stringClassArrayList;
    ArrayList<String> stringLocationArrayList;
    ArrayList<String> stringTownsCodeArrayList;

    @Override
    public void onBackPressed() {

        // Unlike the route screen, Back closes this screen directly, with no confirmation.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.truck_selection);

        ActivityCompat.invalidateOptionsMenu(this);

        // The extra is optional. Without it, sInspectionAction stays null, no inspection is
        // opened, and the choice falls to the dashboard branches.
        Bundle b = this.getIntent().getExtras();
        if (b != null)
        {
            sInspectionAction = b.getString("action");
        }

        SharedPreferences prefs = getSharedPreferences(
                "login_data", Context.MODE_PRIVATE);
        nMemberID = prefs.getString("memberID", null);
        memberKey = prefs.getString("memberKey", null);
        employeeid = prefs.getString("employeeID", null);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle("Select your Route");

        Button btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
        txtTruckID = (EditText) this.findViewById(R.id.txtTruckID);

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is not trimmed, so input made only of spaces passes the empty check and
                // is sent to the lookup.
                final String sTruckID = txtTruckID.getText().toString();
                if ("".equals(sTruckID))
                {
                    alertNotification( "Error", "You must enter a truck #", TruckSelection.this);
                }
                else
                {
                    new GetAssetData(TruckSelection.this, sTruckID, new GetAssetData.FragmentCallback() {

                        @Override
                        public void onTaskDone(String string_returnData) {
                            JSONObject json_data = null;

                            try {
                                // Uses the same wrapping as the route list, here under 'Asset'. An
                                // empty reply array makes getJSONObject(0) throw, which is
                                // reported as an invalid truck number. Only the first match is
                                // used.
                                string_returnData = "{'Asset':" + string_returnData + "}";
                                json_data = new JSONObject(string_returnData);
                                JSONArray jArray = json_data.getJSONArray("Asset");
                                String sAssetID = jArray.getJSONObject(0).getString("asset_id");
                                String sAssetCode = jArray.getJSONObject(0).getString("asset_code");
                                // Also read from asset_code, so truck_asset_desc and the
                                // asset_desc extra carry the code rather than a description.
                                String sAssetDesc = jArray.getJSONObject(0).getString("asset_code");

                                // Android's org.json returns JSON null from getString as the text
                                // "null", so that text is rejected along with "" and "0".
                                if ("null".equals(sAssetID) || "".equals(sAssetID) || "0".equals(sAssetID) || null == sAssetID) {
                                    alertNotification("Error", "Invalid truck #. Please check with an administrator on the correct Truck # in the system.", TruckSelection.this);
                                } else {
                                    SharedPreferences prefs1 = getSharedPreferences(
                                            "login_data", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs1.edit();
                                    // PRE is reset to empty for every truck chosen.
                                    editor.putString("PRE", "");
                                    editor.putString("truck_asset_id", sAssetID);
                                    editor.putString("truck_asset_code", sAssetCode);
                                    editor.putString("truck_asset_desc", sAssetDesc);
                                    editor.commit();

                                    SharedPreferences prefs_MEMBERSHIP = getSharedPreferences(
                                            "membership_data", Context.MODE_PRIVATE);
                                    String DEF_DASHBOARD = prefs_MEMBERSHIP.getString("DEF_MOBILEDASHBOARD","");

                                    // Worked cases: action "POST" opens InspectionForm whatever
                                    // the dashboard is; no action with DEF_MOBILEDASHBOARD "NB"
                                    // opens RouteSelection; no action with "NP" or an empty value
                                    // opens the main screen with route_id "0".
                                    if ("POST".equals(sInspectionAction) || "PRE".equals(sInspectionAction)) {
                                        Intent i = new Intent(getApplicationContext(), InspectionForm.class);
                                        Bundle basket = new Bundle();
                                        basket.putString("module", "ASSET");
                                        basket.putString("action", sInspectionAction);
                                        basket.putString("task_id", "");
                                        basket.putString("wo_rec_id", "");
                                        basket.putString("wo_id", "");
                                        basket.putString("asset_id", sAssetID);
                                        basket.putString("asset_code", sAssetCode);
                                        basket.putString("asset_desc", sAssetDesc);
                                        basket.putString("asset_class_id", "");
                                        // The truck's asset code is also sent as crew_name.
                                        basket.putString("crew_name", sAssetCode);
                                        i.putExtras(basket);
                                        startActivityForResult(i, 4321);
                                        finish();
                                    }
                                    else if (!"NP".equals(DEF_DASHBOARD) && !"".equals(DEF_DASHBOARD)) {
                                        Intent intent = new Intent(TruckSelection.this, RouteSelection.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else {
                                        Intent intent = new Intent(TruckSelection.this, RoutingMainActivity.class);
                                        // Pass all data ID
                                        Bundle basket = new Bundle();
                                        // Only route_id is sent on this path. No crew_id extra is
                                        // added, unlike the RouteSelection exits.
                                        basket.putString("route_id", "0");
                                        // put bundle in Intent
                                        intent.putExtras(basket);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                // Any parsing error, including a reply that is not an array or
                                // lacks asset_id, is shown with the same invalid-truck message.
                                alertNotification("Error", "Invalid truck #. Please check with an administrator on the correct Truck # in the system.", TruckSelection.this);
                            }
                        }
                    }).execute();
                }
            }

        });
    }

    /**
     * Up signs the user out here instead of going to a parent screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Boolean value = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                SharedPreferences prefs1 = getSharedPreferences(
                        "login_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs1.edit();
                editor.remove("member_key");
                editor.remove("user_rec_id");
                editor.remove("first_name");
                editor.remove("last_name");
                editor.remove("phone_no");
                editor.remove("e_mail");
                editor.remove("confirmation_id");
                editor.remove("request_status");
                editor.remove("SYSTEM_SETTINGS_LOADED");
                editor.remove("USER_SETTINGS_LOADED");
                editor.remove("global_trip_id");
                editor.remove("JSA_VERIFICATION");
                // Editor.clear empties every key in login_data when committed, including those
                // removed above and any others in the file.
                editor.clear();
                editor.commit();
                SharedPreferences prefs2 = getSharedPreferences(
                        "membership_data", Context.MODE_PRIVATE);
                editor = prefs2.edit();
                editor.remove("member_url");
                editor.remove("member_url_inspections");
                editor.remove("member_url_executive");
                editor.remove("member_url_web_services");
                editor.remove("DEF_INV_MOBILE_MENU");
                editor.remove("userName");
                editor.remove("membershipValid");
                // membership_data is emptied the same way, which also removes DEF_MOBILEDASHBOARD,
                // the value that RouteSelection and the branch above read.
                editor.clear();
                editor.commit();
                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TOP removes any activities above an existing LoginActivity in its task, so
                // the login screen is shown fresh after sign-out.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static, so it needs a context argument, which is passed last. The OK handler is empty
     * because AlertDialog closes itself when a button is pressed. setCancelable(false) makes OK
     * the only way to close it.
     */
    public static void alertNotification(String title, String message, Context context) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setTitle(title);
        localBuilder.setMessage(message)
                .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        AlertDialog alert = localBuilder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

}
