/*
 * Handles the alarm broadcast scheduled by adaShowGame by launching another AIR app as a new task.
 * It reads the "appId" extra and builds a MAIN/LAUNCHER intent aimed at an explicit component
 * derived from that id. Any failure is logged and nothing starts.
 */
package com.lannedor.ane.adapubfun.fun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class showGameReceiver extends BroadcastReceiver {
    public Context context;
    public String ERRORTAG = "little-error";
    public String TAG = "little";

    @Override
    public void onReceive(Context receivecontext, Intent intent) {
        try {
            Log.i(TAG, "showGameReceiver");
            context = receivecontext;
            String appId = intent.getStringExtra("appId");
            Intent notificationIntent = new Intent();
            notificationIntent.addCategory("android.intent.category.LAUNCHER");
            notificationIntent.setAction("android.intent.action.MAIN");
            // A receiver's context is not an activity, so startActivity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With appId "com.example.game" the package is air.com.example.game and the class is
            // air.com.example.game.AppEntry; a missing extra gives "air.null".
            String appPackage = "air."+appId;
            String appGameId =appPackage+".AppEntry";
            Log.i(TAG, "notify" + "  " + appPackage+ "  " + appGameId);
             notificationIntent.setClassName(appPackage, appGameId);
            Log.i(TAG, "startActivity");
            // Failures such as a missing package are logged, and nothing launches.
            context.startActivity(notificationIntent);
            Log.i(TAG, "END");
        } catch (Exception e) {
            Log.i(ERRORTAG, "" + e.getMessage());
        }

    }
}
