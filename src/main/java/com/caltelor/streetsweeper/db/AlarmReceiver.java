package com.caltelor.streetsweeper.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the repeating alarm that RoutingMainActivity.setRecurringAlarm schedules. Nothing in
 * the app asks it to do any work, so a broadcast is received and ignored.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
