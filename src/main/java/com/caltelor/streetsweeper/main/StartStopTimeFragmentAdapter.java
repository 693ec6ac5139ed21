/*
 * Binds RowItemGeneral items to rows of a ListView and wires each row's two controls. getView
 * colours the row by priority, picks the status-bar label, and attaches listeners. Tapping the
 * label swaps its text between START and STOP and calls STARTGPS or STOPGPS on the hosting
 * RoutingMainActivity with the row's record ID. Toggling the checkbox posts an on/off flag through
 * UpdateGpsTrackerOnOffFlag, shows the server's return message, and asks the fragment to reload
 * its route. The blnJustChecked flag is shared between the checkbox listener and the task
 * callback. Rows whose title is empty or the text "null" show only a no-jobs message.
 */
package com.caltelor.streetsweeper.main;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartStopTimeFragmentAdapter extends BaseAdapter {
    public static String newline = System.getProperty("line.separator");
    private FragmentActivity context;
	private List<RowItemGeneral> filteredRowItems;
	    private List<RowItemGeneral> rowItem;
    private Dialog dialog;
	private EditText inputSearch;
	private String return_code;
	private ArrayList<String> stringMarkerStatusArrayList;
	private ArrayList<String> stringJobTypeArrayList;
	private ArrayList<String> stringCrewArrayList;
	private ArrayList<String> stringTaskArrayList;
	private String sPostSTATUS="";
	private String lLaborStatus="";
	static class Holder {
        FrameLayout frameLayout;
		TextView txtStatusCode,txtStatus;
		TextView txtTitle;
		CheckBox check;
		LinearLayout llPriority;
		LinearLayout llContent; 
		LinearLayout llStatusBar; 
    }
    boolean blnJustChecked = false;
    private Holder holder = null;
	hwStreetSweeperFragment fragment;
	   /**
	    * The label listener casts context to RoutingMainActivity, so any other FragmentActivity
	    * passed here throws ClassCastException on the first label tap. fragment.getParentRoute
	    * runs after every parsed checkbox update.
	    */
	   public StartStopTimeFragmentAdapter(FragmentActivity context, List<RowItemGeneral> rowItem, hwStreetSweeperFragment fragment) {
	        this.context = context;
	        this.rowItem = rowItem;
	        // filteredRowItems starts as the same list object as rowItem. setRowItems replaces only
	        // filteredRowItems, and every count and lookup reads that field.
	        this.filteredRowItems = rowItem;
	        this.fragment=fragment;
	    }

	    @Override
	    public int getCount() {
	        return filteredRowItems.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return filteredRowItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // Rows are not recycled from one position to another.
	        return IGNORE_ITEM_VIEW_TYPE;
	    }

	    @Override
	    public int getViewTypeCount() {
	        return 1;
	    }

	    /**
	     * Each ID equals the row's position, so an ID belongs to a slot in the list rather than to
	     * a particular item.
	     */
	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }

	    /**
	     * Only the displayed list is swapped here and nothing is notified, so the caller must call
	     * notifyDataSetChanged for the ListView to redraw.
	     */
	    public void setRowItems(List<RowItemGeneral> rowItem) {
	        filteredRowItems = rowItem;
	    }
 
	    /**
	     * A recycled convertView is reused as is, so every view property that this method does not
	     * set keeps the value from the row it last showed. Fresh rows are inflated from
	     * list_group_a without a parent.
	     */
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
			SharedPreferences pref_login = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
			pref_login.getString("access_barcode", null); 
	    	View v = convertView;
	    	if (v == null) {
	    		    LayoutInflater vi;
		            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            v = vi.inflate(R.layout.list_group_a, null);
	        }
    		CheckBox check = (CheckBox) v.findViewById(R.id.cbComplete);
    		TextView txtTitle = (TextView) v.findViewById(R.id.title); 
    		LinearLayout llPriority = (LinearLayout) v.findViewById(R.id.llPriority);
    		LinearLayout llContent = (LinearLayout) v.findViewById(R.id.llContent);
    		FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.flMain);
    		
    		LinearLayout llStatusBar = (LinearLayout) v.findViewById(R.id.llStatusBar);
    		final TextView txtStatusCode = (TextView) v.findViewById(R.id.txtstatuscode); 
    		TextView txtStatus = (TextView) v.findViewById(R.id.txtstatus); 
			// Clears the listener left by the row this view last showed before setChecked runs
			// below. Otherwise setting the box for this item would post an update under the old
			// row's record ID.
			check.setOnCheckedChangeListener(null);
	    	
	    	RowItemGeneral rowItem = (RowItemGeneral) getItem(position);
			String txt5=rowItem.getTxt5();
			String txt2=rowItem.getTxt2();
			String txt4=rowItem.getTxt4();
			String status=rowItem.getStatus();
			// The field is overwritten for each row bound and read only by the label choice below,
			// so it holds the status of the row bound most recently.
			lLaborStatus="";
			lLaborStatus=rowItem.getTxt3();
	        String name=rowItem.getTxt1();
	        String sOwner=rowItem.getTitle(); 
			final String lAssetID=rowItem.getRecID(); 
			String serviceType=rowItem.getServiceTypeCode();
			String lModule=rowItem.getModuleCode();
			String recStatus=rowItem.getRec_status();
			String assetType=rowItem.getAssetType();
			if("SR".equals(lModule)) {
				sOwner=rowItem.getTitle();
			} else if("SO".equals(lModule)) {
				sOwner=rowItem.getTitle();
			} else if("WO".equals(lModule)) {
				sOwner=rowItem.getTitle();
			} else if("WR".equals(lModule)) {
				sOwner=rowItem.getTitle();
			} else {
				sOwner=rowItem.getTitle();
			}
			String side=rowItem.getTxt6();
			String laborHour=rowItem.getTxt7();
			String servicecategory=rowItem.getTxt8();
			String priority=rowItem.getPriority();
			 
			// A null title passes this test, because neither equals call matches null, so it is
			// drawn as a job row. Only the exact strings "" and "null" lead to the no-jobs branch.
			if(!"".equals(sOwner) && !"null".equals(sOwner)){
			// The codes are E for red, P for amber (255,204,51) and R for blue (0,61,245). Any
			// other code leaves the colours the recycled view already had.
			if("E".equals(priority)){
				llPriority.setBackgroundColor(Color.RED);
				txtTitle.setTextColor(Color.RED); 
			} else if("P".equals(priority)){
				llPriority.setBackgroundColor(Color.argb(255, 255, 204, 51));
				txtTitle.setTextColor(Color.argb(255, 255, 204, 51)); 
			} else if("R".equals(priority)){
				llPriority.setBackgroundColor(Color.argb(255, 0, 61, 245));
				txtTitle.setTextColor(Color.argb(255, 0, 61, 245)); 
			}

			// A txt5 of "C" hides the whole status bar, so no label text or label listener is set
			// for that row.
			if("C".equals(txt5)){
				llStatusBar.setVisibility(View.GONE);
				txtStatus.setVisibility(View.VISIBLE);
	        } else {
	        	// A txt4 of "1" overrides the priority colour with green and shows the status
	        	// text.
	        	if("1".equals(txt4)){
	        		llPriority.setBackgroundColor(Color.GREEN);
	        		txtStatus.setVisibility(View.VISIBLE);
	        	}else{
	        		txtStatus.setVisibility(View.GONE);
	        	}
				llStatusBar.setVisibility(View.VISIBLE);
				llContent.setTag(rowItem);
				llContent.setClickable(true);
				llContent.setFocusable(true);
				llContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				        SharedPreferences pref_membership_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
				        String member_url = pref_membership_data.getString("member_url", null);
				        SharedPreferences pref_login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
					}
				});

	        	sPostSTATUS="";
				// "H" takes precedence over labor status. Otherwise an empty status gives START,
				// "START" gives RESTART, and any other value, including null, gives STOP.
				if("H".equals(txt5)){
					txtStatusCode.setText("ON HOLD");
				} else {
					if("".equals(lLaborStatus)){
						txtStatusCode.setText("START");
					} else if("START".equals(lLaborStatus)){
						txtStatusCode.setText("RESTART");
					} else {
						txtStatusCode.setText("STOP");
					}
				}
	        	txtStatusCode.setTag(rowItem);
	        	txtStatusCode.setClickable(true);
	        	txtStatusCode.setFocusable(true);
	        	// The label's current text decides the action. START calls STARTGPS and becomes
	        	// STOP. Empty text becomes STOP with no GPS call. Any other text, such as STOP,
	        	// RESTART or ON HOLD, calls STOPGPS and becomes START. For example, tapping
	        	// RESTART stops GPS and shows START.
	        	txtStatusCode.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) { 
						sPostSTATUS=txtStatusCode.getText().toString();
						if("".equals(sPostSTATUS)){
							sPostSTATUS="STOP";
						} else if("START".equals(sPostSTATUS)){
							sPostSTATUS="STOP";
							((RoutingMainActivity)context).STARTGPS(lAssetID);
						} else {
							sPostSTATUS="START";
							((RoutingMainActivity)context).STOPGPS(lAssetID);
						}
						txtStatusCode.setText(sPostSTATUS);
					}
				}); 
	        }
			// The listener is still null at this point, so setting the initial state posts
			// nothing. Only "True" checks the box; any other value, including null, unchecks it.
			if("True".equals(serviceType)){
				check.setChecked(true);
			} else {
				check.setChecked(false); 
			}
			// Sends the new on/off flag to the server; a failed update unchecks the box again
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			    @Override
			    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
			    	// The failure path sets this flag just before it unchecks a checked box, so that
			    	// programmatic change is swallowed instead of sending a second update. One
			    	// flag is shared by all rows.
			    	if(blnJustChecked){
			    		blnJustChecked = false;
			    		return;
			    	}
			    	String onOffFlag = isChecked? "1" : "0";
			    	SharedPreferences pref_login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
	     			String batch_no = pref_login_data.getString("batch_no", null); 
	     			// A missing or empty batch number is sent as "0".
	     			if(batch_no!=null && !"".equals(batch_no)) {
	     				batch_no=batch_no;
	     			} else {
	     				batch_no="0";
	     			}
	        		new UpdateGpsTrackerOnOffFlag(buttonView,context, "SWEEPER", batch_no,lAssetID, onOffFlag, new UpdateGpsTrackerOnOffFlag.FragmentCallback() {
	                    @Override
	                    public void onTaskDone(String results, final CompoundButton buttonView) {
	    					try {
	    						context.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
	    						// If the results are not JSON or lack return_message, the
	    						// JSONException is caught. No dialog is shown, the route is not
	    						// reloaded, and the box keeps the state the user gave it.
	    						JSONObject resultJson = new JSONObject(results); 
	    						String jsReturnMessageString = resultJson.getString("return_message");  
	    						if(!("SUCCESS".equals(jsReturnMessageString))){
	    							// A box already unchecked fires no change to clear the flag.
	    							blnJustChecked = buttonView.isChecked();
	    							buttonView.setChecked(false);
	    						}
	    						// The dialog is shown for success and failure alike, and the route
	    						// reload follows either way.
	    						alertNotification(context,"Results",jsReturnMessageString);
	    						fragment.getParentRoute();
	    					} catch (JSONException e) { 
	    						e.printStackTrace();
	    					}  
	                    }
	                }).execute(); 
			    }
			});
			txtTitle.setText(name); 
			} else { 
				llStatusBar.setVisibility(View.VISIBLE);
				txtStatus.setVisibility(View.GONE);
				txtStatusCode.setText("You have no assigned jobs");
			}
	        return v; 
		}
		/**
		 * Because the dialog cannot be cancelled, only the OK button dismisses it.
		 */
		public void alertNotification(Context context,String title, String msg) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    	builder.setTitle(title);
	        builder.setMessage(msg)
	        .setCancelable(false)
	        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	            }
	        });  
	        builder.create().show();
		}

	}
