/*
 * Lets the user pick a route from a list loaded from the server, or skip the choice, and then
 * opens the main routing screen. onCreate clears CURRENT_DASHBOARD, reads the member fields and
 * DEF_DASHBOARD, wires the views and starts GetRouteList. The request's callback parses the reply
 * into RouteItem objects and sets the adapter and mRoutes fields. The list's click handler reads
 * the chosen item back from that adapter. Both the list click and Skip write to login_data and
 * then start RoutingMainActivity with route_id and crew_id extras.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.gold.task.GetMemberData;
import com.caltelor.streetsweeper.main.RoutingMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists the routes fetched from the server. Picking one saves the crew in login_data
 * and opens RoutingMainActivity. Back and Up only show a dialog, so a route has to be chosen to
 * leave, or Skip pressed when the list could not be loaded.
 */
@SuppressWarnings("unused")
public class RouteSelection extends AppCompatActivity {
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
    private String parent_asset_code, lCrewName;
    private String parent_id;
    private int noofchildsinspected;
    private String qand = "";
    AlertDialog alertDialog;
    SubMenu subMenu1;
    private String nMemberID,employeeid,memberKey,DEF_DASHBOARD;
    private String publicWOID, lWOID, lTaskID;
    private String lRecID;
    private String publicAssetID;
    private String action;
    private Uri imageUri;
    private RouteAdapter adapter;
    private ArrayList<RouteItem> mRoutes;
    private Button btnSkip;

    public String tempTasks;
    ArrayList<String> stringArrayList;
    ArrayList<String> stringClassArrayList;
    ArrayList<String> stringLocationArrayList;
    ArrayList<String> stringTownsCodeArrayList;

    /**
     * No call to super, so the system never finishes this activity on Back; only the dialog
     * appears.
     */
    public void onBackPressed() {
        alertNotification(this, "Route", "Please select a route first.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_list);

        SharedPreferences prefs1 = getSharedPreferences(
                "login_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs1.edit();
        // Reset each time the screen is created. Only the Skip path writes a value back, so
        // choosing a route leaves CURRENT_DASHBOARD empty.
        editor.putString("CURRENT_DASHBOARD", "");
        editor.commit();
        // Asks for the options menu to be rebuilt, since the dashboard value it may depend on was
        // just cleared.
        ActivityCompat.invalidateOptionsMenu(this);

        SharedPreferences prefs = getSharedPreferences(
                "login_data", Context.MODE_PRIVATE);
        nMemberID = prefs.getString("memberID", null);
        memberKey = prefs.getString("memberKey", null);
        employeeid = prefs.getString("employeeID", null);

        SharedPreferences prefs_MEMBERSHIP = getSharedPreferences(
                "membership_data", Context.MODE_PRIVATE);

        // Defaults to an empty string, which matches none of the Skip branches, so
        // CURRENT_DASHBOARD then stays empty.
        DEF_DASHBOARD = prefs_MEMBERSHIP.getString("DEF_MOBILEDASHBOARD","");

        actionBar = getSupportActionBar();
        // The Up arrow is shown, but onOptionsItemSelected turns its press into the same dialog as
        // Back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle("Select your Route");

        // The reply is handled by the callback inside GetRouteList, which uses lv and btnSkip,
        // both assigned just below.
        GetRouteList();

        lv = (ListView)this.findViewById(android.R.id.list);
        btnSkip = (Button) this.findViewById(R.id.btnSkip);
        // Hidden here, so its click handler below runs only if the button is made visible, as it
        // is when the route list cannot be loaded.
        btnSkip.setVisibility(View.GONE);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long lngPos) {
                // Reads from the adapter field set in the request callback. Rows exist only after
                // that callback has run, so a click always finds it assigned.
                String sRouteID = RouteSelection.this.adapter.getItem(position).assetid;
                String sRouteCode = RouteSelection.this.adapter.getItem(position).assetcode;
                String sRouteClassID = RouteSelection.this.adapter.getItem(position).assetclassid;
                String sRouteDesc = RouteSelection.this.adapter.getItem(position).assetdesc;
                SharedPreferences prefs1 = getSharedPreferences(
                        "login_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs1.edit();
                // The item's assetid and assetclassid both hold job_code. For an entry with
                // job_code "17" and return_code "R5", crew_id and the route_id extra are both
                // "17", and crew_code is "R5".
                editor.putString("crew_id", sRouteID);
                editor.putString("crew_code", sRouteCode);
                editor.commit();
                Intent intent = new Intent(RouteSelection.this, RoutingMainActivity.class);
                // Pass all data ID
                Bundle basket = new Bundle();
                basket.putString("route_id", sRouteClassID);
                basket.putString("crew_id", sRouteID);
                // put bundle in Intent
                intent.putExtras(basket);
                startActivity(intent);
                // Removes this screen from the back stack, so Back in the main screen does not
                // return here.
                finish();
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "0" is passed for both extras to mean that no route was chosen.
                String sRouteID = "0";
                String sRouteClassID = "0";
                SharedPreferences prefs1 = getSharedPreferences(
                        "login_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs1.edit();
                // NB maps to PICKUP, and NC and NR both map to DELIVERY. Any other value writes
                // nothing, and the empty value set in onCreate remains.
                if ("NB".equals(DEF_DASHBOARD)) {
                    editor.putString("CURRENT_DASHBOARD", "PICKUP");
                } else if ("NC".equals(DEF_DASHBOARD)) {
                    editor.putString("CURRENT_DASHBOARD", "DELIVERY");
                } else if ("NR".equals(DEF_DASHBOARD)) {
                    editor.putString("CURRENT_DASHBOARD", "DELIVERY");
                }
                editor.commit();
                Intent intent = new Intent(RouteSelection.this, RoutingMainActivity.class);
                // Pass all data ID
                Bundle basket = new Bundle();
                basket.putString("route_id", sRouteClassID);
                basket.putString("crew_id", sRouteID);
                // put bundle in Intent
                intent.putExtras(basket);
                startActivity(intent);
                finish();
            }

        });
    }

    /**
     * Requests "street_sweeper_routes_list" with the "NW" argument through GetMemberData and
     * handles the reply in onTaskDone.
     */
    private void GetRouteList() {
        new GetMemberData(RouteSelection.this, "street_sweeper_routes_list", "NW", new GetMemberData.FragmentCallback() {

            @Override
            public void onTaskDone(String string_returnData) {
                JSONObject json_data = null;

                try {
                    // Wraps the returned array text in an object under RouteStopDetail so that
                    // JSONObject can parse it; org.json accepts the single-quoted key. For
                    // example, [{"return_code":"R1",...}] becomes
                    // {'RouteStopDetail':[{"return_code":"R1",...}]}. A reply that is not an array
                    // makes getJSONArray throw, which leads to the catch block.
                    string_returnData = "{'RouteStopDetail':" + string_returnData + "}";
                    json_data = new JSONObject(string_returnData);

                    JSONArray jArray = json_data.getJSONArray("RouteStopDetail");

                    // A new list is built on every reply. An empty array yields an empty list, and
                    // Skip stays hidden because it is only shown from the catch block.
                    mRoutes = new ArrayList<RouteItem>();

                    if (jArray.length()>0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            // getString throws JSONException when a key is missing, so a single
                            // incomplete entry sends the whole reply to the catch block and no
                            // list is shown. Numeric values are returned as their text form.
                            String strAssetNo = jArray.getJSONObject(i).getString("return_code").toString();
                            String strAssetDesc = jArray.getJSONObject(i).getString("return_description").toString();
                            String strAssetClassID = jArray.getJSONObject(i).getString("job_code").toString();

                            RouteItem routeItem = new RouteItem();
                            // assetid and assetclassid are both filled from job_code.
                            routeItem.assetid = strAssetClassID;
                            routeItem.assetcode = strAssetNo;
                            routeItem.assetdesc = strAssetDesc;
                            routeItem.assetclassid = strAssetClassID;

                            mRoutes.add(routeItem);
                        }
                    }

                    adapter = new RouteAdapter(mRoutes);

                    lv.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without a route list Back and Up cannot leave, so Skip is offered instead.
                    btnSkip.setVisibility(View.VISIBLE);
                    alertNotification(mContext, "Route", "The route list could not be loaded.");
                }
            }
        }).execute();
    }

    /**
     * Consumes the Up press by returning true after the dialog, so the parent activity is not
     * opened.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Boolean value = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                    alertNotification(this, "Route", "Please select a route first.");
                    return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dialog cannot be cancelled with Back or by touching outside it; it closes only through
     * OK. Callers pass the context, and the request callback passes mContext, which is this
     * activity.
     */
    public void alertNotification(Context mContext, String title,
                                  String message) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(mContext);
        localBuilder.setTitle(title);
        localBuilder.setMessage(message)
                .setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = localBuilder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The super constructor fills txtCrewName with each item's toString, which is assetdesc.
     * getView then sets both text views itself.
     */
    public class RouteAdapter extends ArrayAdapter<RouteItem> {

        public RouteAdapter(List<RouteItem> routes) {
            super(RouteSelection.this, R.layout.route_selection_list_item, R.id.txtCrewName, routes);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            String strAssetNo = this.getItem(position).assetcode;
            String strAssetID = this.getItem(position).assetid;
            String strAssetClassID = this.getItem(position).assetclassid;
            String strAssetName = this.getItem(position).assetdesc;

            // ArrayAdapter returns convertView when it is given one, so a different view means a
            // fresh inflation that still lacks a holder. Recycled views keep the holder attached
            // the first time.
            if (v != convertView && v != null) {
                ViewHolder holder = new ViewHolder();
                holder.crewCodeView = (TextView) v.findViewById(R.id.txtCrewCode);
                holder.crewNameView = (TextView) v.findViewById(R.id.txtCrewName);
                v.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) v.getTag();
            // The route code goes in the first text view and the description in the second.
            holder.crewCodeView.setText(strAssetNo);
            holder.crewNameView.setText(strAssetName);

            return v;
        }

    }

    /**
     * Caches the two TextView lookups for each row view, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView crewCodeView;
        public TextView crewNameView;
    }

    /**
     * GetRouteList fills only assetid, assetcode, assetdesc and assetclassid. toString returns
     * assetdesc, which ArrayAdapter uses as the row's default text.
     */
    public class RouteItem {
        public String assetid;
        public String assetcode;
        public String assetdesc;
        public String assetclassid;
        public String assetclass;
        public String parentassetid;
        public String parentassetdesc;
        public String lastinspecteddate;

        @Override
        public String toString() {
            return assetdesc;
        }

    }
}
