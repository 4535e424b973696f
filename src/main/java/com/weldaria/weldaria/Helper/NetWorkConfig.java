/*
 * Checks through the ConnectivityManager whether a network is active and connected, and can show a
 * plain alert asking the user to turn networking on. MainActivityTest shows this dialog appearing
 * when no network is active.
 */
package com.weldaria.weldaria.Helper;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkConfig {
    private final Context mContext;

    public NetWorkConfig(Context context) {
        mContext = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so null counts as offline
        // just as a network that is not connected does.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void createNetErrorDialog() {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("No Internet Connection")
                .setMessage("You need a network connection to use this application. Please turn on mobile network or Wi-Fi.")
                .setPositiveButton("OK", null)
                .show();
    }
}
