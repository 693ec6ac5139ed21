/*
 * Builds the rows of a job list, each with priority colouring, a start/stop status label and a
 * checkbox. getView takes each RowItemGeneral from filteredRowItems, colours the priority strip
 * and picks the status label from txt5 and txt3, then wires the row's listeners. Tapping the
 * status label flips its text and calls STARTGPS or STOPGPS on the host activity. Ticking the
 * checkbox runs UpdateGpsTrackerOnOffFlag, whose callback shows the server's return_message,
 * unchecks the box on failure and asks the activity for getParentRoute. The host context must be a
 * hwmSweeperMapActivity, and sPostSTATUS, lLaborStatus and blnJustChecked are shared by every row.
 */
package com.caltelor.streetsweeper.gold;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.gold.task.UpdateGpsTrackerOnOffFlag;
import com.caltelor.streetsweeper.gold.utils.RowItemGeneral;
import com.caltelor.streetsweeper.hwmSweeperMapActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartStopTimeAdapter extends BaseAdapter {
    private FragmentActivity context;
    private List<RowItemGeneral> rowItems;
    private Dialog dialog;
    private EditText inputSearch;
    public static String newline = System.getProperty("line.separator");
    private String return_code;
    private ArrayList<String> stringTaskArrayList;
    private ArrayList<String> stringJobTypeArrayList;
    private ArrayList<String> stringMarkerStatusArrayList;
    private ArrayList<String> stringCrewArrayList;

    /**
     * rowItems and filteredRowItems start as the same list. Count, item and view lookups read only
     * filteredRowItems, so setRowItems changes what is shown while rowItems stays as given.
     */
    public StartStopTimeAdapter(FragmentActivity context, List<RowItemGeneral> rowItems){
        this.context = context;
        this.rowItems = rowItems;
        filteredRowItems = rowItems;
    }

    /**
     * Cleared on every bind and set by status-label taps; one value shared by all rows.
     */
    private String sPostSTATUS = "";
    /**
     * When true, the next checkbox change event is swallowed and the flag reset; the failure path
     * sets it before a programmatic uncheck so the revert does not post another update.
     */
    boolean blnJustChecked = false;
    /**
     * Overwritten with txt3 on each getView call, so it holds the status of whichever row was
     * bound last, not of a particular row.
     */
    private String lLaborStatus = "";

    /**
     * Caches only the checkbox of a recycled row view; the other views are looked up again on
     * every bind.
     */
    static class Holder {
        CheckBox check;
    }

    @Override
    public int getCount() {
        // Follows filteredRowItems, so the count tracks the last list given to setRowItems.
        return filteredRowItems.size();
    }

    private List<RowItemGeneral> filteredRowItems;

    @Override
    public Object getItem(int position) {
        return filteredRowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position in filteredRowItems.
        return position;
    }

    public void setRowItems(List<RowItemGeneral> tempRowItems) {
        // Swaps the displayed list by reference; nothing here notifies the list view, so a caller
        // must call notifyDataSetChanged for the change to show.
        this.filteredRowItems=tempRowItems;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View rowView = convertView;

        SharedPreferences agile_key_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        final String access_barcode = agile_key_data.getString("access_barcode", null);

        final Holder holder;
        // A view is inflated only when the list view offers none to recycle; its holder goes into
        // the view's tag for later reuse.
        if (rowView == null) {

            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_group_a, null);

            holder = new Holder();
            holder.check = (CheckBox) rowView.findViewById(R.id.cbComplete);

            rowView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            // Clears the previous row's listener before setChecked below; otherwise setting a
            // recycled box's state would fire the old listener and post an update for the wrong
            // record.
            holder.check.setOnCheckedChangeListener(null);

        }

        final RowItemGeneral rowItem = filteredRowItems.get(position);
        final TextView txttitle;
        final LinearLayout llPriority;
        final LinearLayout llContent;
        final FrameLayout flMain;
        final LinearLayout llStatusBar;
        final TextView txtstatuscode;
        final TextView txtstatus;


        txttitle = (TextView) rowView.findViewById(R.id.title);
        llPriority = (LinearLayout) rowView.findViewById(R.id.llPriority);
        llContent = (LinearLayout) rowView.findViewById(R.id.llContent);
        flMain = (FrameLayout) rowView.findViewById(R.id.flMain);
        llStatusBar = (LinearLayout) rowView.findViewById(R.id.llStatusBar);
        txtstatuscode = (TextView) rowView.findViewById(R.id.txtstatuscode);
        txtstatus = (TextView) rowView.findViewById(R.id.txtstatus);


        //get structure data
        final String txt1 = rowItem.getTxt1();
        final String txt2 = rowItem.getTxt2();
        final String txt3 = rowItem.getTxt3();
        final String txt4 = rowItem.getTxt4();
        final String txt5 = rowItem.getTxt5();
        final String priority = rowItem.getPriority();
        final String title = rowItem.getTitle();
        final String recID = rowItem.getRecID();
        final String serviceTypeCode = rowItem.getServiceTypeCode();
        final String moduleCode = rowItem.getModuleCode();
        final String statusMessage = rowItem.getRec_status();

        final String txt6 = rowItem.getTxt6();
        final String txt7 = rowItem.getTxt7();
        final String txt8 = rowItem.getTxt8();

        // txt3 holds the current labor status of the row
        lLaborStatus = txt3;

        final String type = rowItem.getAssetType();

        String JobNumber_string = "";
        if ("SR".equals(moduleCode)) {
            JobNumber_string = "(SR#" + rowItem.getTitle() + ") ";
        } else if ("SO".equals(moduleCode)) {
            JobNumber_string = "(SO#" + rowItem.getTitle() + ") ";
        } else if ("WO".equals(moduleCode)) {
            JobNumber_string = "(WO#" + rowItem.getTitle() + ") ";
        } else if ("WR".equals(moduleCode)) {
            JobNumber_string = "(WR#" + rowItem.getTitle() + ") ";
        } else {
            JobNumber_string = "(WO#" + rowItem.getTitle() + ") ";
        }


        // A row whose title is empty or the text "null" is a placeholder and shows "You have no
        // assigned jobs" instead.
        if (!"".equals(title) && !"null".equals(title)) {
            //insert data
            if ("E".equals(priority)) {
                llPriority.setBackgroundColor(Color.RED);
                txttitle.setTextColor(Color.RED);
            } else if ("P".equals(priority)) {
                llPriority.setBackgroundColor(Color.argb(255, 255, 204, 51));
                txttitle.setTextColor(Color.argb(255, 255, 204, 51));
            } else if ("R".equals(priority)) {
                llPriority.setBackgroundColor(Color.argb(255, 0, 61, 245));
                txttitle.setTextColor(Color.argb(255, 0, 61, 245));
            }

            // For example, txt5 "C" hides the status bar; otherwise txt4 "1" turns the priority
            // strip green, replacing the priority colour set above.
            if ("C".equals(txt5)) {
                llStatusBar.setVisibility(View.GONE);
                txtstatus.setVisibility(View.VISIBLE);
            } else {
                if ("1".equals(txt4)) {
                    llPriority.setBackgroundColor(Color.GREEN);
                    txtstatus.setVisibility(View.VISIBLE);
                } else {
                    txtstatus.setVisibility(View.GONE);
                }


                llStatusBar.setVisibility(View.VISIBLE);

                llContent.setTag(rowItem);
                llContent.setClickable(true);
                llContent.setFocusable(true);
                llContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences member_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                        final String member_url = member_data.getString("member_url", null);
                        SharedPreferences agile_key_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                    }
                });

                sPostSTATUS = "";
                // Label choice: txt5 "H" gives ON HOLD; otherwise an empty txt3 gives START,
                // "START" gives RESTART and any other value, such as "STOP", gives STOP.
                if ("H".equals(txt5)) {
                    txtstatuscode.setText("ON HOLD");
                } else {
                    if ("".equals(lLaborStatus)) {
                        txtstatuscode.setText("START");
                    } else if ("START".equals(lLaborStatus)){
                        txtstatuscode.setText("RESTART");
                    } else {
                        txtstatuscode.setText("STOP");
                    }
                }

                txtstatuscode.setTag(rowItem);
                txtstatuscode.setClickable(true);
                txtstatuscode.setFocusable(true);
                txtstatuscode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap reads the label currently shown: "START" becomes STOP and starts
                        // GPS for recID, while any other text (STOP, RESTART, ON HOLD) becomes
                        // START and stops GPS. Only the view changes, not txt3, so a rebind
                        // restores the label derived from txt3.
                        sPostSTATUS =txtstatuscode.getText().toString();

                        if("".equals(sPostSTATUS)){
                            sPostSTATUS = "STOP";
                        }else if("START".equals(sPostSTATUS)){
                            sPostSTATUS = "STOP";
                            ((hwmSweeperMapActivity) context).STARTGPS(recID);
                        }else{
                            sPostSTATUS = "START";
                            ((hwmSweeperMapActivity) context).STOPGPS(recID);
                        }
                        txtstatuscode.setText(sPostSTATUS);

                    }
                });
            }

            //Update Checkbox status
            if ("True".equals(serviceTypeCode)) {
                // Only the exact text "True" checks the box; "true" or null leaves it unchecked.
                holder.check.setChecked(true);
            } else {
                holder.check.setChecked(false);
            }

            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    if (blnJustChecked == true) {
                        blnJustChecked = false;
                    } else {
                        // The server flag is "1" for checked and "0" for unchecked.
                        final String status = isChecked ? "1" : "0";

                        SharedPreferences login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                        final String batch_no = login_data.getString("batch_no", null);

                        // A missing or empty batch number is sent as "0".
                        String recsourcereference = "0";
                        if ((batch_no != null) && (!"".equals(batch_no))) {
                            recsourcereference = batch_no;
                        }

                        new UpdateGpsTrackerOnOffFlag(buttonView, context, "SWEEPER", recsourcereference, recID, status, new UpdateGpsTrackerOnOffFlag.FragmentCallback() {
                            @Override
                            public void onTaskDone(String results, CompoundButton buttonView) {

                                try {
                                    SharedPreferences agile_key_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
                                    final SharedPreferences.Editor login_data_editor = agile_key_data.edit();
                                    // The task hands back "" when its request fails, and parsing
                                    // "" throws, so a failed request ends in the catch below with
                                    // no dialog and no revert.
                                    JSONObject jObject = new JSONObject(results);

                                    final String return_message = jObject.getString("return_message");
                                    // On SUCCESS the box keeps the state the user gave it.
                                    if ("SUCCESS".equals(return_message)) {

                                    } else{
                                        // revert the checkbox without triggering another update;
                                        // a box already unchecked fires no change to clear the flag
                                        blnJustChecked = buttonView.isChecked();
                                        buttonView.setChecked(false);
                                    }

                                    // The message is shown for success and failure alike, and the
                                    // route is then reloaded.
                                    alertNotification(context, "Results", return_message);

                                    ((hwmSweeperMapActivity) context).getParentRoute();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).execute();

                    }

                }
            });

            // The visible title is txt1, not the title field tested above.
            txttitle.setText(txt1);

        } else {
            // The status label is reused for the placeholder message; this branch sets no checkbox
            // listener.
            llStatusBar.setVisibility(View.VISIBLE);
            txtstatus.setVisibility(View.GONE);
            txtstatuscode.setText("You have no assigned jobs"); //default message

        }
        return rowView;
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside taps, so OK is the only way to
     * close it; it is called from the task callback, which runs on the main thread.
     */
    public void alertNotification(Context context, String message_title, String message_string) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set title
        alertDialogBuilder.setTitle(message_title);
        // set dialog message
        alertDialogBuilder.setMessage(message_string)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

}
