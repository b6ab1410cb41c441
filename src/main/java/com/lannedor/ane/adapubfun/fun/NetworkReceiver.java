/*
 * Reacts to connectivity broadcasts by pushing two status events through the static freContext.
 * The first carries the fixed level "onReceive"; the second is a three-line summary of mobile and
 * Wi-Fi connection state plus the active network's type name. Every exception is swallowed, both
 * in onReceive and in dispatchStatusEvent. A null NetworkInfo for mobile or Wi-Fi therefore ends
 * the handler after the first event.
 */
package com.lannedor.ane.adapubfun.fun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.fre.FREContext;

/**
 * Logs connectivity changes to the runtime as status events once freContext has been set.
 */
public class NetworkReceiver extends BroadcastReceiver 
{
	public static String TAG = "NetworkReceiver";
	/**
	 * Static, so every receiver instance shares this one context, and events are dropped while it
	 * is null.
	 */
	public static FREContext freContext;
    protected Context mContext;  
  
    @Override  
    public void onReceive(Context context, Intent intent) 
    {  

		try 
		{
			dispatchStatusEvent(TAG,"onReceive");
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			final NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
			final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
			// With no network at all, active is null and is reported as "active:null".
			final NetworkInfo active = connectivityManager.getActiveNetworkInfo();

			// Example level text: "mobile:false\nwifi:true\nactive:WIFI".
			dispatchStatusEvent(TAG,"mobile:" + gprs.isConnected() + 
						"\n" + "wifi:" + wifi.isConnected() + 
						"\n" + "active:" + (active == null ? null : active.getTypeName()));
		}
		catch (Exception ee) 
		{
			
		}
    }  

    private void dispatchStatusEvent(String TAG,String data) 
	{
		if(freContext != null)
		{
			try
			{
				freContext.dispatchStatusEventAsync(TAG, data);
			}
			catch(Exception e)
			{
				
			}
		}
    }
}
