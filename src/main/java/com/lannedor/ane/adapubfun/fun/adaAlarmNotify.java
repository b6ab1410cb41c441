/*
 * Schedules a one-shot notification for later. It reads eight arguments (delay, ticker text,
 * title, content, id, app id, clear mode, icon) and stores them all as strings in the extras of an
 * explicit broadcast intent for adaAlarmReceiver. That intent is then registered with
 * AlarmManager. When the alarm fires, adaAlarmReceiver turns those extras into the notification,
 * so the Bundle keys here and the getStringExtra keys there must match. Any failure is only logged
 * and leaves no alarm set; the call still returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class adaAlarmNotify implements FREFunction 
{

	public String TAG = "little";
	public String ERRORTAG = "little-error";
	
	public FREContext context;
	
	@Override
	public FREObject call(FREContext specifiedContext, FREObject[] args) 
	{
		Log.i(TAG, "adaAlarmNotify");
		
		context = specifiedContext;
		
		// Placeholders only: a missing or wrong-typed argument throws before the intent is built,
		// so no alarm is ever scheduled with these values.
		int _time = 20;
		String _notify = "message";
		String _notifyId = "3";
	    String _autoCancle = "FLAG_AUTO_CANCEL";
	    int _icon = 0;
		
	    Log.i(TAG, "context");
		try
		{
	        FREObject o = args[0];
	        // Milliseconds, since the value is added to currentTimeMillis: 60000 fires about one
	        // minute after the call.
	        _time = o.getAsInt();
	        Log.i("time", ""+_time);
	        
		    o = args[1];
		    _notify = o.getAsString();
	        Log.i("notify", ""+_notify);
		    
		    o = args[2];
		    String _title = o.getAsString();
	        Log.i("title", ""+_title);
		    
		    o = args[3];
		    String _content = o.getAsString();
	        Log.i("content", ""+_content);
		    
		    o = args[4];
		    // The id also serves as the PendingIntent request code, so each id gets its own alarm
		    // and a repeat id replaces the earlier one, texts included.
		    int _notifyId_t = o.getAsInt(); 
		    _notifyId = ""+_notifyId_t;
	        Log.i("notifyId", ""+_notifyId);
	        
	        o = args[5];
	        String _appId = o.getAsString();
	        Log.i("appId", ""+_appId);
		    
		    o = args[6];
		    _autoCancle = o.getAsString();
		    
		    o = args[7];
		    _icon = o.getAsInt();
		    
		    Log.i(TAG, _time + " " + _notify + "  " + _title + "  " +_notifyId + "  " +_autoCancle + "  " +_icon);
		    
		    Intent intent = new Intent(context.getActivity(), adaAlarmReceiver.class);
		    
		    // notifyId and icon are stored as decimal strings because the receiver parses them
		    // back with Integer.parseInt.
		    Bundle mBundle = new Bundle();
		    mBundle.putString("notify", _notify);
		    mBundle.putString("title", _title);
		    mBundle.putString("content", _content);
		    mBundle.putString("notifyId", _notifyId);
		    mBundle.putString("auto_cancle", _autoCancle);
		    mBundle.putString("icon", String.valueOf(_icon));
		    mBundle.putString("appId", _appId);
		    
		    intent.putExtras(mBundle);
		    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getActivity(), _notifyId_t, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getActivity().getSystemService(Context.ALARM_SERVICE);
			// set schedules a single delivery; RTC_WAKEUP uses wall-clock time and wakes the
			// device if it is asleep.
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + _time, pendingIntent);
	          
			Log.i(TAG, "setRepeating");
		}
		catch(Exception e)
		{
		    Log.i(ERRORTAG, "" + e.getMessage());
		}
		
		return null;
	}
}
