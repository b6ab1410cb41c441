/*
 * Schedules a one-shot wake-up alarm that, after a delay, broadcasts to showGameReceiver with an
 * app id, and the receiver then launches that app. args[0] is the delay in milliseconds and
 * args[1] the app id, carried in the intent extras under "appId". Any failure in reading the
 * arguments or scheduling is logged, and call always returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 游戏通知
 * 
 */
public class adaShowGame implements FREFunction {

	public FREContext context;
	public String ERRORTAG = "little-error";
	public String TAG = "little";

	@Override
	public FREObject call(FREContext mContext, FREObject[] args) {

		Log.i(TAG, "adaShowGame");

		context = mContext;
		try {
			// The delay is added to the wall clock, so 60000 fires about one minute after this
			// call.
			int time = args[0].getAsInt();
			Log.i(TAG + "time", time + "");
			String appId = args[1].getAsString();
			Log.i(TAG + "appId", appId);
			Intent intent = new Intent(context.getActivity(),
					showGameReceiver.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("appId",
					appId);
			Log.i(TAG, "adaceshigamecenter");
			intent.putExtras(mBundle);
			// Request code 0 means each call reuses the same PendingIntent, with this call's app
			// id, and rescheduling replaces the earlier alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					context.getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getActivity()
					.getSystemService(Activity.ALARM_SERVICE);
			// RTC_WAKEUP wakes the device when the time arrives; set schedules a single delivery,
			// not a repeating one.
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
			+ time, pendingIntent);
			Log.i(TAG, "setRepeating");
		} catch (Exception e) {
			Log.i(ERRORTAG, "" + e.getMessage());
		}

		return null;
	}
}
