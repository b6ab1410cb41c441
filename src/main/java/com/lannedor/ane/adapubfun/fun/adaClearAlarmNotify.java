/*
 * Cancels a pending alarm created by adaAlarmNotify, given the same id as its first argument.
 * AlarmManager matches by PendingIntent, and that match compares the target component and request
 * code but not the extras. An intent with no extras and the same id therefore finds the scheduled
 * alarm. A notification the alarm has already posted is not removed, and failures are only logged.
 */
package com.lannedor.ane.adapubfun.fun;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class adaClearAlarmNotify implements FREFunction 
{

	public String TAG = "little";
	public String ERRORTAG = "little-error";
	
	public FREContext context;
	
	@Override
	public FREObject call(FREContext specifiedContext, FREObject[] args) 
	{
		context = specifiedContext;
		
		
		Log.i(TAG, "adaClearAlarmNotify");
		
		try
		{
			FREObject o = args[0];
		    int notifyId = o.getAsInt();
		    
		    Intent intent = new Intent(context.getActivity(), adaAlarmReceiver.class);
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getActivity(), notifyId, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getActivity().getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
	          
			Log.i(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5220\u951f\u65a4\u62f7\u6652\u951f\u65a4\u62f7\u951f");
		}
		catch(Exception e)
		{
		    Log.i(ERRORTAG, "" + e.getMessage());
		}
		
		return null;
	}
}
