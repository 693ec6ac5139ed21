/*
 * Launch screen that immediately starts LoginActivity and then checks Google Play services,
 * closing itself only when they are available.
 */
package com.caltelor.streetsweeper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class SplashActivity extends AppCompatActivity{

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login screen is started before the check, so it opens whatever the result; the
        // splash stays in the back stack when Play services are missing.
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);

        //check google play services
        if(checkPlayServices(this)){
            finish();
        }
    }
    private boolean checkPlayServices(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();

        // Checking availability of Google Play service
        // If an update is required - will prompt the user to install it
        int resultCode = api.isGooglePlayServicesAvailable(context);
        // Any result other than success returns false, but only SERVICE_VERSION_UPDATE_REQUIRED
        // shows the resolution dialog; other errors keep the splash open with no prompt.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                api.showErrorDialogFragment(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
            }

            return false;
        }

        return true;
    }
}
