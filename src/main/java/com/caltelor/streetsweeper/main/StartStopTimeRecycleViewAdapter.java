/*
 * Binds RowItemGeneral items to RecyclerView rows with the same colour, label, checkbox and
 * server-update rules as the ListView adapter. Views are looked up once per holder in
 * rowItemHolder, and onBindViewHolder applies an item to them. Unlike the ListView version, the
 * Start/Stop label is chosen from the text already on the holder, not from the item's labor
 * status. The item's labor status is instead kept by position in arrLaborStatus. Every position
 * gets its own view type, so a holder is only ever rebound to the position it was created for.
 */
package com.caltelor.streetsweeper.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelor.streetsweeper.R;
import com.caltelor.streetsweeper.gold.task.UpdateGpsTrackerOnOffFlag;
import com.caltelor.streetsweeper.gold.utils.RowItemGeneral;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartStopTimeRecycleViewAdapter extends RecyclerView.Adapter<StartStopTimeRecycleViewAdapter.rowItemHolder> {
    private List<RowItemGeneral> filteredRowItems;
	private List<RowItemGeneral> rowItem;
	ViewGroup parentGroup;
	Context context;
	double[] totalValue;
	String[] etValArr;
	String[] arrLaborStatus;
	String[] arrCountedQty;
	String[] arrBinLocation;
	String[] filteredEtValArr;
	String[] arrWhsID;
	String sPostSTATUS;
	hwStreetSweeperFragment fragment;
	/**
	 * The arrays are sized once from the list given here. Because arrLaborStatus is written by
	 * position during binding, a list passed later to setRowItems must be no longer than this one.
	 */
	public StartStopTimeRecycleViewAdapter(Context context, List<RowItemGeneral> rowItem, hwStreetSweeperFragment fragment) {
		this.context = context;  
        this.fragment=fragment;
        this.rowItem = rowItem;
        this.filteredRowItems = rowItem;
        etValArr = new String[rowItem.size()];
        arrLaborStatus = new String[filteredRowItems.size()];
        arrCountedQty = new String[filteredRowItems.size()];
        arrBinLocation = new String[filteredRowItems.size()];
        filteredEtValArr = new String[filteredRowItems.size()]; 
	}

    @Override
	public StartStopTimeRecycleViewAdapter.rowItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		parentGroup = parent;
		// Inflating with parent and attachToRoot false gives the row the parent's layout params
		// while leaving attachment to the RecyclerView.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group_a, parent, false);
    	return new rowItemHolder(itemView);
	}
	
    /**
     * Holds each row's views so binding does not repeat the findViewById lookups.
     */
    public class rowItemHolder extends RecyclerView.ViewHolder {
        public FrameLayout frameLayout;
    	public TextView txtTitle;
    	public CheckBox check;
    	public TextView txtStatusCode,txtStatus; 
    	public LinearLayout llPriority;
    	public LinearLayout llContent;
    	public LinearLayout llStatusBar;
        public rowItemHolder(View view) {
            super(view);
            check = (CheckBox) view.findViewById(R.id.cbComplete);
    		txtTitle = (TextView) view.findViewById(R.id.title); 
    		llPriority = (LinearLayout) view.findViewById(R.id.llPriority);
    		llContent = (LinearLayout) view.findViewById(R.id.llContent);
    		frameLayout = (FrameLayout) view.findViewById(R.id.flMain);
    		
    		llStatusBar = (LinearLayout) view.findViewById(R.id.llStatusBar);
    		txtStatusCode = (TextView) view.findViewById(R.id.txtstatuscode); 
    		txtStatus = (TextView) view.findViewById(R.id.txtstatus); 
            frameLayout = (FrameLayout) view.findViewById(R.id.flMain);
            llContent = (LinearLayout) view.findViewById(R.id.llContent);
        }
    }
	
	@Override
	public int getItemCount() {
		return filteredRowItems.size();
	}
	
	@Override
	public long getItemId(int position) {
		return filteredRowItems.indexOf(position);
	}
	/**
	 * Only the displayed list changes and no notify call is made, so the caller must trigger the
	 * refresh.
	 */
	public void setRowItems(List<RowItemGeneral> rowItem) {
		filteredRowItems = rowItem;
	}
	boolean blnJustChecked = false;
	@Override
	public void onBindViewHolder(final rowItemHolder viewHolder, final int position) {
		final RowItemGeneral rowItem = filteredRowItems.get(position);
		String txt5=rowItem.getTxt5();
		String txt2=rowItem.getTxt2();
		String txt4=rowItem.getTxt4();
		String status=rowItem.getStatus();
		String lLaborStatus=rowItem.getTxt3();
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
		viewHolder.check.setTag(position);
		viewHolder.txtStatusCode.setTag(position);
		viewHolder.llContent.setTag(position);
		if(!"".equals(sOwner) && !"null".equals(sOwner)){
			// Records the item's labor status for this position. The no-jobs branch stores ""
			// instead.
			arrLaborStatus[position]=lLaborStatus;
				if("E".equals(priority)){
					viewHolder.llPriority.setBackgroundColor(Color.RED);
					viewHolder.txtTitle.setTextColor(Color.RED); 
				} else if("P".equals(priority)){
					viewHolder.llPriority.setBackgroundColor(Color.argb(255, 255, 204, 51));
					viewHolder.txtTitle.setTextColor(Color.argb(255, 255, 204, 51)); 
				} else if("R".equals(priority)){
					viewHolder.llPriority.setBackgroundColor(Color.argb(255, 0, 61, 245));
					viewHolder.txtTitle.setTextColor(Color.argb(255, 0, 61, 245)); 
				}

				if("C".equals(txt5)){
					viewHolder.llStatusBar.setVisibility(View.GONE);
					viewHolder.txtStatus.setVisibility(View.VISIBLE);
		        } else {
		        	if("1".equals(txt4)){
		        		viewHolder.llPriority.setBackgroundColor(Color.GREEN);
		        		viewHolder.txtStatus.setVisibility(View.VISIBLE);
		        	}else{
		        		viewHolder.txtStatus.setVisibility(View.GONE);
		        	}
					viewHolder.llStatusBar.setVisibility(View.VISIBLE);
					viewHolder.llContent.setClickable(true);
				    viewHolder.llContent.setFocusable(true);
				    viewHolder.llContent.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	    			        SharedPreferences pref_membership_data = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
	    			        String member_url = pref_membership_data.getString("member_url", null);
	    			        SharedPreferences pref_login_data = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
	                    }
	                });
			    	
		        	sPostSTATUS="";
		        	// A new holder has empty text and so gets "Start". "Start" stays "Start". Any
		        	// other text, including "Stop" or the no-jobs message left from an earlier
		        	// binding, gives "Stop". Because holders are never shared across positions, a
		        	// label the user toggled survives a rebind of the same row.
		        	String currentLabel=viewHolder.txtStatusCode.getText().toString();
					if("".equals(currentLabel)){
						viewHolder.txtStatusCode.setText("Start");
					} else if("Start".equals(currentLabel)){
						viewHolder.txtStatusCode.setText("Start");
					} else {
						viewHolder.txtStatusCode.setText("Stop");
					}
		        	viewHolder.txtStatusCode.setClickable(true);
		        	viewHolder.txtStatusCode.setFocusable(true);
		        	// "Start" calls STARTGPS and becomes "Stop". Empty text becomes "Stop" without
		        	// a GPS call. Any other text calls STOPGPS and becomes "Start". The cast
		        	// requires context to be a RoutingMainActivity.
		        	viewHolder.txtStatusCode.setOnClickListener(new View.OnClickListener() {  
	                    @Override
	                    public void onClick(View v) { 
	                    	sPostSTATUS=viewHolder.txtStatusCode.getText().toString();
	                    	if("".equals(sPostSTATUS)){
	                    		sPostSTATUS="Stop";
	                    	} else if("Start".equals(sPostSTATUS)){
	                    		sPostSTATUS="Stop";
	                    		((RoutingMainActivity)context).STARTGPS(lAssetID);
	                    	} else {
	                    		sPostSTATUS="Start";
	                    		((RoutingMainActivity)context).STOPGPS(lAssetID);
	                    	}
	                    	viewHolder.txtStatusCode.setText(sPostSTATUS);
	                    }
	                }); 
		        }
			// Only "True" checks the box; any other value, including null, unchecks it.
			if("True".equals(serviceType)){
				viewHolder.check.setChecked(true);
			} else {
				viewHolder.check.setChecked(false); 
			}
			// Sends the new on/off flag to the server; a failed update unchecks the box again
			viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			    @Override
			    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
			    	// The failure path sets this flag just before it unchecks a checked box, so that
			    	// programmatic change does not post a second update. One flag is shared by
			    	// every row of this adapter.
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
	    						// Non-JSON results or a missing return_message end in the catch
	    						// block. No dialog is shown, no reload happens, and the checkbox
	    						// keeps its state.
	    						JSONObject resultJson = new JSONObject(results); 
	    						String jsReturnMessageString = resultJson.getString("return_message");  
	    						if(!("SUCCESS".equals(jsReturnMessageString))){
	    							// A box already unchecked fires no change to clear the flag.
	    							blnJustChecked = buttonView.isChecked();
	    							buttonView.setChecked(false);
	    						}
	    						// The return message is shown whether or not the update succeeded,
	    						// and the route reload follows either way.
	    						alertNotification(context,"Results",jsReturnMessageString);
	    						fragment.getParentRoute();
	    					} catch (JSONException e) { 
	    						e.printStackTrace();
	    					}  
	                    }
	                }).execute(); 
			    }
			});
				
			viewHolder.txtTitle.setText(name); 
			} else { 
				// Rows whose title is "" or "null" end up here and show only the no-jobs message.
				// The title text and priority colour are left as they were.
				viewHolder.llStatusBar.setVisibility(View.VISIBLE);
				viewHolder.txtStatus.setVisibility(View.GONE);
				viewHolder.txtStatusCode.setText("You have no assigned jobs");
				arrLaborStatus[position]="";
			}
	}
	/**
	 * Builds a dialog that cannot be cancelled, so only the OK button closes it.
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
	/**
	 * Returning the position makes each row its own view type. The RecyclerView pool is keyed by
	 * type, so a holder is reused only for the same position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}
}
